package com.lanteza.wms.rest.server.logs;

import com.lanteza.wms.rest.ConfigBase;

/** Base of the server log resources: the log files live in the install folder's logs folder **/
public abstract class ServerLogFilesConfigAbstractBase extends ConfigBase
{
	public ServerLogFilesConfigAbstractBase()
	{
	}

	protected String getLogsDir()
	{
		return ConfigBase.wowzaBasePath + "logs";
	}
}
