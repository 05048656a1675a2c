// Stand-in for the host server's stats manager: keeps its debug and running flags.
package com.lanteza.wms.stats;

public class StatsManager implements IStatsManager
{
	private static final StatsManager instance = new StatsManager();

	private boolean debugLogging = false;
	private boolean running = true;

	public static IStatsManager getInstance()
	{
		return instance;
	}

	public void setDebugLogging(boolean debugLogging)
	{
		this.debugLogging = debugLogging;
	}

	public void stopManager()
	{
		this.running = false;
	}
}
