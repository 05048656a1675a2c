package com.lanteza.wms.rest.vhosts.applications;

import com.lanteza.wms.rest.ShortObject;

/**
 * A short entry of an application of a vhost: its name and whether DVR, DRM and the transcoder
 * are enabled in its settings.
 */
public class AppShortObject extends ShortObject
{
	protected boolean dvrEnabled;
	protected boolean drmEnabled;
	protected boolean transcoderEnabled;

	public AppShortObject(String name, boolean dvrEnabled, boolean drmEnabled, boolean transcoderEnabled)
	{
		super(name, null);
		this.dvrEnabled = dvrEnabled;
		this.drmEnabled = drmEnabled;
		this.transcoderEnabled = transcoderEnabled;
	}

	public boolean getDvrEnabled()
	{
		return dvrEnabled;
	}

	public boolean getDrmEnabled()
	{
		return drmEnabled;
	}

	public boolean getTranscoderEnabled()
	{
		return transcoderEnabled;
	}
}
