// Stand-in for the host server's stats manager interface.
package com.lanteza.wms.stats;

public interface IStatsManager
{
	public void setDebugLogging(boolean debugLogging);

	public void stopManager();
}
