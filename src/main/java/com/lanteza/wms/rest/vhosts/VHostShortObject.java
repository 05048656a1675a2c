/*
 * Compact summary of a vhost carrying the address, port and SSL flag a client connects with,
 * serialized as XML attributes or JSON properties. Two constructors accept the port as an int or
 * as text and convert the SSL flag from text.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.lanteza.wms.rest.ShortObject;

/**
 * Unknown JSON properties are dropped on read instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VHostShortObject extends ShortObject 
{
	@JsonProperty(value = "connectingIPAddress")
	@XStreamAlias(value = "connectingIPAddress")
	@XStreamAsAttribute
	protected String connectingIPAddress;

	
	@JsonProperty(value = "connectingPort")
	@XStreamAlias(value = "connectingPort")
	@XStreamAsAttribute
	protected int connectingPort;

	
	@JsonProperty(value = "connectingSSLEnable")
	@XStreamAlias(value = "connectingSSLEnable")
	@XStreamAsAttribute
	protected boolean connectingSSLEnable;
	
	
	public String getConnectingIPAddress() 
	{
		return connectingIPAddress;
	}

	public void setConnectingIPAddress(String connectingIPAddress) 
	{
		this.connectingIPAddress = connectingIPAddress;
	}

	public int getConnectingPort() 
	{
		return connectingPort;
	}

	public void setConnectingPort(int connectingPort) 
	{
		this.connectingPort = connectingPort;
	}

	public boolean isConnectingSSLEnable() 
	{
		return connectingSSLEnable;
	}

	public void setConnectingSSLEnable(boolean connectingSSLEnable) 
	{
		this.connectingSSLEnable = connectingSSLEnable;
	}

	public VHostShortObject()
	{
	}
	
	/**
	 * parseBoolean turns only "true" (any case) into true; a null or other value gives false.
	 */
	public VHostShortObject(String name, String ipaddress, int port, String sslEnable, String description)
	{
		super(name, description);
		this.connectingIPAddress = ipaddress;
		this.connectingPort = port;
		this.connectingSSLEnable = Boolean.parseBoolean(sslEnable);
	}
	
	/**
	 * A null port leaves connectingPort at 0; non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public VHostShortObject(String name, String ipaddress, String port, String sslEnable, String description)
	{
		super(name, description);
		this.connectingIPAddress = ipaddress;
		this.connectingSSLEnable = Boolean.parseBoolean(sslEnable);
		if(port != null)
		{
			this.connectingPort = Integer.parseInt(port);
		}
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Equality needs the base equality plus the same IP address (null-aware) and port;
		// connectingSSLEnable is not compared.
		return super.equals(o) && o instanceof VHostShortObject && java.util.Objects.equals(this.connectingIPAddress, ((VHostShortObject)o).connectingIPAddress) && this.connectingPort == ((VHostShortObject)o).connectingPort;
	}
}
