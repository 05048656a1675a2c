package com.lanteza.wms.rest.server;

import com.lanteza.wms.stream.MediaStreamBase;

/** The licences of the running server, as the server's licence information names them **/
public class ServerLicensesConfig
{
	private static final String SINFO_LICENSE_TYPE = "licenseType";

	public static String getServerLicenseType()
	{
		Object licenseType = MediaStreamBase.sinfo.get(SINFO_LICENSE_TYPE);
		if (licenseType == null)
			return null;
		return licenseType.toString();
	}
}
