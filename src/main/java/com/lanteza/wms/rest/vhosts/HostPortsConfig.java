package com.lanteza.wms.rest.vhosts;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The host ports of a vhost, by name, as its VHost.xml lists them.
 */
@WMSConfig(restLocation = "", restVerbs = "", xmlFilename = "VHost.xml", releaseBuild = 15089L)
public class HostPortsConfig extends ConfigBase
{
	protected String vhostName;

	protected List<String> hostports = new ArrayList<String>();

	public HostPortsConfig(String vhostName)
	{
		this.vhostName = vhostName;
	}

	/**
	 * The names of the vhost's host ports, read from its VHost.xml; none when it has no such file.
	 */
	public List<String> getHostports()
	{
		hostports.clear();
		loadObject();
		return hostports;
	}

	@Override
	public String getFilename()
	{
		String vhostDir = VHostsConfig.getVHostDir(vhostName);
		return vhostDir == null ? null : new File(vhostDir, getXMLFilename()).getPath();
	}

	@Override
	protected boolean loadXMLDocument(Document doc, String filename)
	{
		try
		{
			NodeList names = (NodeList)XPathFactory.newInstance().newXPath().evaluate("/Root/VHost/HostPortList/HostPort/Name/text()", doc, XPathConstants.NODESET);
			for (int i = 0; i < names.getLength(); i++)
				hostports.add(names.item(i).getNodeValue().trim());
			return true;
		}
		catch (XPathExpressionException e)
		{
			logException("Could not read " + filename, e);
			return false;
		}
	}
}
