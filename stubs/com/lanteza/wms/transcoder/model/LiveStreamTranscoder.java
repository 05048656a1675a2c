// Stand-in for the host server's live stream transcoder: not available without a licence.
package com.lanteza.wms.transcoder.model;

public class LiveStreamTranscoder
{
	public static boolean isTranscoderAvailable(boolean logErrors)
	{
		return false;
	}
}
