// Stand-in for the host server's VHostSingleton: the registry of running vhosts by name.
package com.lanteza.wms.vhost;

public class VHostSingleton
{
	// the running vhost of that name; no vhost runs inside this stand-in of the host, so there is none
	public static IVHost getInstance(String vhostName)
	{
		return null;
	}
}
