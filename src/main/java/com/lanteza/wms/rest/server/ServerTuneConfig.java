/*
 * Tuning settings holder whose annotation gives an empty REST location and verbs; the heap size is
 * its only value.
 */
package com.lanteza.wms.rest.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;

/** The server's tuning settings, from conf/Tune.xml of the install folder **/
@WMSConfig(restLocation = "", restVerbs = "", xmlFilename = "Tune.xml", releaseBuild = 15089L)
public class ServerTuneConfig extends ConfigBase
{
	/**
	 * Kept as the raw text, with no parsing and no setter.
	 */
	@WMSXMLVariable(xpath = "/Root/Tune/HeapSize/text()")
	protected String heapSize;

	public ServerTuneConfig()
	{
	}

	public String getHeapSize()
	{
		return heapSize;
	}
}
