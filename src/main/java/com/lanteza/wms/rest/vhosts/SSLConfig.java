/*
 * Holds the SSL settings of one host port of one vhost, which are read and written through REST.
 * Each setting maps to a JSON name, an XML alias and an XPath under the HostPort element whose
 * Name matches {portname} in VHost.xml. The port and vhost names go into the string key map either
 * through the two-argument constructor or from the request in doInit. Loading and saving are left
 * wholly to ConfigBase, and getFilename puts the XML file under the vhost's directory.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSPathVariable;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.List;

import org.restlet.resource.ResourceException;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XStreamAlias("SSL")
@WMSDescription(text = "VHost SSL", get = "Retrieves the SSL configuration for the specified vhost and port", put = "Updates the SSL configuration for the specified vhost and port")
@WMSConfig(restLocation = "/v2/servers/{serverName}/vhosts/{vhostName}/hostports/{portname}/ssl", restVerbs = "GET,PUT", xmlFilename = "VHost.xml", releaseBuild = 15089)
public class SSLConfig extends ConfigBase
{
	/**
	 * Left out of both XStream and JSON output and taken from the constructor only.
	 */
	@XStreamOmitField
	protected String vhostName = null;

	
	/**
	 * Bound to the portname path variable, which is the {portname} placeholder in every XPath
	 * below.
	 */
	@XStreamOmitField
	@WMSPathVariable(name="portname", description="The port name")
	public String name = null;

	/**
	 * The only mapped setting without an XPath, and it stays false until set.
	 */
	@JsonProperty("sslEnable")
	@XStreamAlias("SSLEnable")
	protected boolean sslEnable = false;
	
	@JsonProperty("sslKeyStorePath")
	@XStreamAlias("SSLKeyStorePath")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePath/text()")
	protected String sslKeyStorePath;

	@JsonProperty("sslKeyStorePassword")
	@XStreamAlias("SSLKeyStorePassword")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePassword/text()")
	protected String sslKeyStorePassword;
	
	@JsonProperty("sslKeyStoreType")
	@XStreamAlias("SSLKeyStoreType")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStoreType/text()")
	protected String sslKeyStoreType;

	@JsonProperty("sslDomainToKeyStoreMapPath")
	@XStreamAlias("SSLDomainToKeyStoreMapPath")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/DomainToKeyStoreMapPath/text()")
	protected String sslDomainToKeyStoreMapPath;

	@JsonProperty("sslProtocol")
	@XStreamAlias("SSLProtocol")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/SSLProtocol/text()")
	protected String sslProtocol;

	@JsonProperty("sslAlgorithm")
	@XStreamAlias("SSLAlgorithm")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Algorithm/text()")
	protected String sslAlgorithm;

	/**
	 * Bound to the CipherSuites node, and reached through getSsl and setSsl rather than accessors
	 * named after it.
	 */
	@JsonProperty("sslCipherSuites")
	@XStreamAlias("SSLCipherSuites")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/CipherSuites/text()")
	protected List<String> sslCipherSuites;
	
	@JsonProperty("sslProtocols")
	@XStreamAlias("SSLProtocols")
	@WMSXMLVariable (xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Protocols/text()")
	protected List<String> sslProtocols;
	
	/**
	 * Leaves the key map empty, so doInit has to fill it from the request before any load or save.
	 */
	public SSLConfig()
	{
	}
	
	public SSLConfig(String vhostName, String name)
	{
		this.vhostName = vhostName;
		this.name = name;
		// Both the port and the vhost names are registered, one key each from the decoding
		// helpers.
		this.addToStringKeyMap(ActionBase$1.lastIndexOf("", 1286 / 240), name);
		this.addToStringKeyMap(AdvancedSetting$1.copyValueOf(123 + 123, ""), vhostName);
	}
	
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Runs after the base init so the request is ready, and adds one key map entry from the
		// request per call.
		this.addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(118 + 68, ""));
		this.addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(334 / 79, ""));
	}
	
	public boolean isSslEnable()
	{
		return sslEnable;
	}
	public void setSslEnable(boolean sslEnable)
	{
		this.sslEnable = sslEnable;
	}
	public String getSslKeyStorePath()
	{
		return sslKeyStorePath;
	}
	public void setSslKeyStorePath(String sslKeyStorePath)
	{
		this.sslKeyStorePath = sslKeyStorePath;
	}
	public String getSslKeyStorePassword()
	{
		return sslKeyStorePassword;
	}
	public void setSslKeyStorePassword(String sslKeyStorePassword)
	{
		this.sslKeyStorePassword = sslKeyStorePassword;
	}
	public String getSslKeyStoreType()
	{
		return sslKeyStoreType;
	}
	public void setSslKeyStoreType(String sslKeyStoreType)
	{
		this.sslKeyStoreType = sslKeyStoreType;
	}
	public String getSslDomainToKeyStoreMapPath()
	{
		return sslDomainToKeyStoreMapPath;
	}
	public void setSslDomainToKeyStoreMapPath(String sslDomainToKeyStoreMapPath)
	{
		this.sslDomainToKeyStoreMapPath = sslDomainToKeyStoreMapPath;
	}
	
	public String getSslProtocol()
	{
		return sslProtocol;
	}
	public void setSslProtocol(String sslProtocol)
	{
		this.sslProtocol = sslProtocol;
	}

	public String getSslAlgorithm()
	{
		return sslAlgorithm;
	}
	public void setSslAlgorithm(String sslAlgorithm)
	{
		this.sslAlgorithm = sslAlgorithm;
	}
	
	/**
	 * Returns the cipher suite list, despite the shorter accessor name.
	 */
	public List<String> getSsl()
	{
				return sslCipherSuites;
	}
	public void setSsl(List<String> sslCipherSuites)
	{
		this.sslCipherSuites = sslCipherSuites;
	}
	
	public List<String> getSslProtocols()
	{
		return sslProtocols;
	}
	public void setSslProtocols(List<String> sslProtocols)
	{
		this.sslProtocols = sslProtocols;
	}

	@Override
	public String getFilename()
	{
		String ret = null;
		// Resolves the directory from the request's vhost variable, not from the vhostName field.
		String pFilename = VHostsConfig.getVHostDir(getStringVariable(ActionBase$1.lastIndexOf("", 35 * 19)));
		String xFilename = getXMLFilename();

		// Returns null unless both the directory and the XML file name resolve.
		if (pFilename != null && xFilename != null)
			ret = pFilename  + AdvancedSetting$1.copyValueOf(57 - -42, "") + xFilename;
		
		return ret;
	}

	/**
	 * Only delegates: the base class loads every annotated field.
	 */
	@Override
	public boolean loadObject()
	{
		return super.loadObject();
	}

	/**
	 * Only delegates, so saving follows the annotated XPaths with no extra checks.
	 */
	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		return super.saveObject();
	}
}
