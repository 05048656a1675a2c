// Stand-in for the host server's stats database manager: keeps its debug flag.
package com.lanteza.wms.stats.database;

public class StatsDatabaseManager
{
	private static final StatsDatabaseManager instance = new StatsDatabaseManager();

	private boolean debugLogging = false;

	public static StatsDatabaseManager getInstance()
	{
		return instance;
	}

	public void setDebugLogging(boolean debugLogging)
	{
		this.debugLogging = debugLogging;
	}
}
