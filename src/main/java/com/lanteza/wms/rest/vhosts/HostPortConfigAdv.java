/*
 * Holds the socket tuning values of one named host port of a vhost and binds each value to an
 * element of that port's HostPort entry in the vhost's VHost.xml. The two-argument constructor
 * puts the vhost and port names into the string key map, and the port name there fills the
 * {portname} placeholder of each field's xpath. getFilename finds the file through
 * VHostsConfig.getVHostDir. With every Jackson auto-detection switched off, JSON carries only the
 * annotated name. XStream leaves out vhostName and the three settings and writes the name as Name.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.io.File;

/**
 * The advanced (tuning) settings of one host port of a vhost: the socket settings of its
 * HostPort entry in the vhost's VHost.xml.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@WMSConfig(restLocation = "", restVerbs = "", xmlFilename = "VHost.xml", releaseBuild = 15089L)
@XStreamAlias("HostPortAdv")
public class HostPortConfigAdv extends ConfigBaseAdv
{
	/**
	 * getFilename reads this to locate the file. XStream leaves it out of its output.
	 */
	@XStreamOmitField
	protected String vhostName;

	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String name;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="HostPort", name="receiveBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/ReceiveBufferSize/text()", canRemove=true)
	protected int receiveBufferSize;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="HostPort", name="sendBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/SendBufferSize/text()", canRemove=true)
	protected int sendBufferSize;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="HostPort", name="acceptorBackLog")
	@WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/AcceptorBackLog/text()", canRemove=true)
	protected int acceptorBackLog;

	/**
	 * Leaves the names and the key map entries unset, so the xpaths have no port name to fill
	 * until something else supplies one.
	 */
	public HostPortConfigAdv()
	{
	}

	public HostPortConfigAdv(String vhostName, String portName)
	{
		this.vhostName = vhostName;
		this.name = portName;
		addToStringKeyMap("vhostName", vhostName);
		addToStringKeyMap("portname", portName);
	}

	public String getVhostName()
	{
		return vhostName;
	}

	/**
	 * Changes only this field, not the vhostName entry that the constructor put in the key map.
	 * getFilename reads the field.
	 */
	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String getFilename()
	{
		// getVHostDir loads VHosts.xml anew on every call, so each getFilename call rereads that
		// file.
		String vhostDir = VHostsConfig.getVHostDir(vhostName);
		// Null when VHosts.xml has no entry of that name. Otherwise the result is getXMLFilename's
		// name inside that folder.
		return vhostDir == null ? null : new File(vhostDir, getXMLFilename()).getPath();
	}
}
