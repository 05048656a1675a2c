// Stand-in for the host server's IVHost: a running virtual host.
package com.lanteza.wms.vhost;

public interface IVHost
{
	// the home folder of the running vhost
	public String getHomePath();
}
