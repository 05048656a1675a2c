// Stand-in for the host server's ReleaseInfo: the version and build of this stand-in host.
package com.lanteza.wms.server;

public class ReleaseInfo
{
	public static final String VERSION = "1.0.0";
	public static final int BUILD_NUMBER = 1;

	public static String getVersion()
	{
		return VERSION;
	}

	public static int getBuildNumber()
	{
		return BUILD_NUMBER;
	}
}
