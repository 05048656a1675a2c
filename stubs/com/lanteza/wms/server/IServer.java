// Stand-in for the host server's IServer interface.
package com.lanteza.wms.server;

public interface IServer
{
	public void startVHost(String vhostName);

	public void stopVHost(String vhostName);
}
