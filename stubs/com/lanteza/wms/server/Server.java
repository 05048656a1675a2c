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
	private Set<String> runningVHosts = new HashSet<String>();

	public static synchronized Server getInstance()
	{
		if (instance == null)
			instance = new Server();
		return instance;
	}

	private Server()
	{
		// the vhosts that conf/VHosts.xml lists run from the start
		try
		{
			File vhostsFile = new File(ConfigBase.wowzaBasePath + "conf/VHosts.xml");
			if (vhostsFile.exists())
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(vhostsFile);
				NodeList names = (NodeList) XPathFactory.newInstance().newXPath().evaluate("/Root/VHostList/VHost/Name", doc, XPathConstants.NODESET);
				for (int i = 0; i < names.getLength(); i++)
					runningVHosts.add(names.item(i).getTextContent().trim());
			}
		}
		catch (Exception e)
		{
		}
	}

	public RESTUsageTracker getRESTUsageTracker()
	{
		return restUsageTracker;
	}

	public synchronized void startVHost(String vhostName)
	{
		runningVHosts.add(vhostName);
	}

	public synchronized void stopVHost(String vhostName)
	{
		runningVHosts.remove(vhostName);
	}

	public synchronized boolean isVHostRunning(String vhostName)
	{
		return runningVHosts.contains(vhostName);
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
