package com.lanteza.wms.rest.restserver;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
	The REST interface's log4j logger.
 */
public class WMSRestLogger
{
	public static final String LOGGER_NAME = "com.lanteza.wms.rest";

	/**
		Sets up REST logging: when log4j has no appender configured, the REST logger writes to the console.
	 */
	public WMSRestLogger()
	{
		Logger logger = getLogger();
		if (!logger.getAllAppenders().hasMoreElements() && !Logger.getRootLogger().getAllAppenders().hasMoreElements())
			logger.addAppender(new ConsoleAppender(new PatternLayout("%d %-5p %c - %m%n")));
	}

	public static Logger getLogger()
	{
		return Logger.getLogger(LOGGER_NAME);
	}
}
