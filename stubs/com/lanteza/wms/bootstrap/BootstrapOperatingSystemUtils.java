// Stand-in for the host server's BootstrapOperatingSystemUtils: physical memory figures
// read through the platform MBean server.
package com.lanteza.wms.bootstrap;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Reads the OS physical memory attributes from the MBean server; any failure or non-number value
 * gives the default.
 */
public class BootstrapOperatingSystemUtils
{
	public static long getTotalPhysicalMemorySize(MBeanServer mBeanServer, long defaultValue)
	{
		return getOperatingSystemAttribute(mBeanServer, "TotalPhysicalMemorySize", defaultValue);
	}

	public static long getFreePhysicalMemorySize(MBeanServer mBeanServer, long defaultValue)
	{
		return getOperatingSystemAttribute(mBeanServer, "FreePhysicalMemorySize", defaultValue);
	}

	private static long getOperatingSystemAttribute(MBeanServer mBeanServer, String name, long defaultValue)
	{
		try
		{
			Object value = mBeanServer.getAttribute(new ObjectName("java.lang:type=OperatingSystem"), name);
			if (value instanceof Number)
				return ((Number) value).longValue();
		}
		catch (Exception e)
		{
		}
		return defaultValue;
	}
}
