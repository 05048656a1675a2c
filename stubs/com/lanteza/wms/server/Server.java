// Stand-in for the host server's Server singleton: which vhosts run, the REST usage tracker,
// and the licence/feature figures (all answered as unlicensed and unused).
package com.lanteza.wms.server;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.restserver.RESTUsageTracker;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Records vhost start and stop calls in two sets. A vhost that was neither started nor stopped
 * counts as running if conf/VHosts.xml under ConfigBase's base path names it; the file is reread
 * on each query, and a parse failure counts as no names. Licence and feature queries answer fixed
 * zero or false.
 */
public class Server implements IServer
{
	public static class ConnectionCounter
	{
		private long current = 0;

		public long getCurrent()
		{
			return current;
		}
	}

	private static Server instance = null;

	private RESTUsageTracker restUsageTracker = new RESTUsageTracker();
	private ConnectionCounter connectionCounter = new ConnectionCounter();
	private Set<String> startedVHosts = new HashSet<String>();
	private Set<String> stoppedVHosts = new HashSet<String>();

	public static synchronized Server getInstance()
	{
		if (instance == null)
			instance = new Server();
		return instance;
	}

	public RESTUsageTracker getRESTUsageTracker()
	{
		return restUsageTracker;
	}

	public synchronized void startVHost(String vhostName)
	{
		stoppedVHosts.remove(vhostName);
		startedVHosts.add(vhostName);
	}

	public synchronized void stopVHost(String vhostName)
	{
		startedVHosts.remove(vhostName);
		stoppedVHosts.add(vhostName);
	}

	// the vhosts that conf/VHosts.xml lists run from the start, until stopped
	public synchronized boolean isVHostRunning(String vhostName)
	{
		if (startedVHosts.contains(vhostName))
			return true;
		if (stoppedVHosts.contains(vhostName))
			return false;
		return getVHostNames().contains(vhostName);
	}

	private static Set<String> getVHostNames()
	{
		Set<String> vhostNames = new HashSet<String>();
		try
		{
			File vhostsFile = new File(ConfigBase.wowzaBasePath + "conf/VHosts.xml");
			if (vhostsFile.exists())
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vhostsFile);
				NodeList names = (NodeList) XPathFactory.newInstance().newXPath().evaluate("/Root/VHostList/VHost/Name", doc, XPathConstants.NODESET);
				for (int i = 0; i < names.getLength(); i++)
					vhostNames.add(names.item(i).getTextContent().trim());
			}
		}
		catch (Exception e)
		{
		}
		return vhostNames;
	}

	public ConnectionCounter getConnectionCounter()
	{
		return connectionCounter;
	}

	public long getConnectionsMaximum()
	{
		return 0;
	}

	public long getPublishersMaximum()
	{
		return 0;
	}

	public double getTimeRunningSeconds()
	{
		return ManagementFactory.getRuntimeMXBean().getUptime() / 1000.0;
	}

	public boolean isHTTPOriginAvailable()
	{
		return false;
	}

	public boolean isRESTAPIAvailable()
	{
		return false;
	}

	public boolean isTranscoderWatermark()
	{
		return false;
	}

	public int getTranscoderLicenseTotal()
	{
		return 0;
	}

	public int getTranscoderLicenseInUse()
	{
		return 0;
	}

	public boolean isDVRAvailable()
	{
		return false;
	}

	public boolean isDVRInUse()
	{
		return false;
	}

	public boolean isDRMAvailable()
	{
		return false;
	}

	public boolean isDRMInUse()
	{
		return false;
	}
}
