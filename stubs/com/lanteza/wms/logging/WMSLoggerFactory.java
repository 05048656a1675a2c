// Stand-in for the host server's WMSLoggerFactory: one log4j logger per class.
package com.lanteza.wms.logging;

import org.apache.log4j.Logger;

public class WMSLoggerFactory
{
	public static WMSLogger getLogger(Class<?> cls)
	{
		return new WMSLogger(Logger.getLogger(cls));
	}
}
