package com.lanteza.wms.rest.vhosts;

import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.applications.ApplicationsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The vhosts of the server, as conf/VHosts.xml lists them: each entry names the vhost, its
 * configuration folder and its connection limit.
 */
@WMSConfig(restLocation = "", restVerbs = "", xmlFilename = "VHosts.xml", releaseBuild = 15089L)
public class VHostsConfig extends ConfigBase
{
	protected List<VHostShortObject> vhosts2 = new ArrayList<VHostShortObject>();

	// vhost name -> configuration folder as the entry names it
	protected Map<String, String> configDirs = new HashMap<String, String>();

	public VHostsConfig()
	{
	}

	public List<VHostShortObject> getVhosts2()
	{
		return vhosts2;
	}

	@Override
	public boolean loadObject()
	{
		vhosts2.clear();
		configDirs.clear();
		return super.loadObject();
	}

	@Override
	protected boolean loadXMLDocument(Document doc, String filename)
	{
		try
		{
			NodeList entries = (NodeList)XPathFactory.newInstance().newXPath().evaluate("/Root/VHostList/VHost", doc, XPathConstants.NODESET);
			for (int i = 0; i < entries.getLength(); i++)
			{
				String name = childText((Element)entries.item(i), "Name");
				if (name == null)
					continue;
				vhosts2.add(new VHostShortObject(name, null, null, null, null));
				configDirs.put(name, childText((Element)entries.item(i), "ConfigDir"));
			}
			return true;
		}
		catch (XPathExpressionException e)
		{
			logException("Could not read " + filename, e);
			return false;
		}
	}

	private static String childText(Element parent, String name)
	{
		NodeList children = parent.getElementsByTagName(name);
		return children.getLength() == 0 ? null : children.item(0).getTextContent().trim();
	}

	/**
	 * The configuration folder of the vhost, as its VHosts.xml entry names it with ${...} expanded;
	 * a relative folder lies in the install folder. Null when no entry has that name.
	 */
	public static String getVHostDir(String vhostName)
	{
		VHostsConfig vhosts = new VHostsConfig();
		vhosts.loadObject();
		String configDir = SystemUtils.expandEnvironmentVariables(vhosts.configDirs.get(vhostName));
		if (configDir == null || new File(configDir).isAbsolute())
			return configDir;
		return wowzaBasePath + configDir;
	}

	/**
	 * Fills the application-info cache with the applications of every vhost.
	 */
	public static void initApplicationInfoCache()
	{
		VHostsConfig vhosts = new VHostsConfig();
		vhosts.loadObject();
		ApplicationsConfig.clearApplicationInfoCache();
		for (VHostShortObject vhost : vhosts.getVhosts2())
			new ApplicationsConfig(vhost.getId()).loadObject();
	}

	/**
	 * The entry of one vhost in VHosts.xml.
	 */
	@WMSConfig(restLocation = "", restVerbs = "", xmlFilename = "VHosts.xml", releaseBuild = 15089L)
	public static class VHostInVHosts extends ConfigBase
	{
		@WMSXMLVariable(xpath = "/Root/VHostList/VHost[Name='{vhostName}']/Name/text()")
		public String name;

		@WMSXMLVariable(xpath = "/Root/VHostList/VHost[Name='{vhostName}']/ConfigDir/text()")
		public String configDir;

		@WMSXMLVariable(xpath = "/Root/VHostList/VHost[Name='{vhostName}']/ConnectionLimit/text()")
		public int connectionLimit;

		public VHostInVHosts(String vhostName)
		{
			addToStringKeyMap("vhostName", vhostName);
		}
	}
}
