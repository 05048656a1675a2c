// Stand-in for the host server's WMSLogger: hands on to a log4j logger.
package com.lanteza.wms.logging;

import org.apache.log4j.Logger;

public class WMSLogger
{
	private Logger logger;

	public WMSLogger(Logger logger)
	{
		this.logger = logger;
	}

	public void warn(String message, Throwable throwable)
	{
		logger.warn(message, throwable);
	}
}
