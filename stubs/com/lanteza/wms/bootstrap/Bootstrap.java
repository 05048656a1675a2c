// Stand-in for the host server's Bootstrap class: starts the REST interface on an install folder.
package com.lanteza.wms.bootstrap;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.restserver.RESTServer;

public class Bootstrap
{
	// system property naming the server URL the configuration comes from
	public static final String SERVER_URL_PROPERTY = "com.lanteza.wms.ServerURL";

	public static void main(String[] args) throws Exception
	{
		String folder = args.length > 0 ? args[0] : ".";
		if (!folder.endsWith("/"))
			folder += "/";

		RESTServer restServer = new RESTServer(folder);
		restServer.start();
	}

	public static boolean isServerURLConfig()
	{
		String serverURL = System.getProperty(SERVER_URL_PROPERTY);
		return serverURL != null && serverURL.length() > 0;
	}

	public static String getServerHome(int index)
	{
		return ConfigBase.wowzaBasePath;
	}
}
