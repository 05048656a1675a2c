/*
 * Holds the advanced settings of one virtual host as typed fields and exposes them through plain
 * getters and setters. Annotations tie each field to an XPath in VHost.xml and to a named section.
 * doInit adds a key taken from the request to the string key map, while the one-argument
 * constructor adds a key from its argument instead. getFilename builds a path from the directory
 * VHostsConfig.getVHostDir returns and the XML file name. Loading, validation and warning checks
 * are delegated to ConfigBaseAdv, and the static getObjectFromREST overloads fetch an instance
 * through VHostConfig, with or without a query string.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;

import javax.validation.ConstraintValidatorContext;

import org.restlet.resource.ResourceException;

/**
 * Every Jackson auto-detection mode is NONE, so Jackson picks up no field, getter, setter or
 * creator of this class unless it is annotated explicitly.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@WMSConfig(restLocation = "/v2/servers/{serverName}/vhosts/{vhostName}/adv", restVerbs = "GET,PUT", xmlFilename = "VHost.xml", releaseBuild = 15089)
@WMSDescription(text = "Server VHost, Advanced settings", get = "Retrieves the specified advanced VHost configuration", put = "Updates the specified advanced VHost configuration")
@XStreamAlias("VHostAdv")

public class VHostConfigAdv extends ConfigBaseAdv
{
	/**
	 * Every field in this class carries XStreamOmitField, so XStream serialization of this type
	 * writes none of them. vhostName is set only by the one-argument constructor, and the
	 * no-argument constructor leaves it null.
	 */
	@XStreamOmitField
	protected String vhostName;

	/**
	 * WMSXMLAdvSetting declares a default of 250. The Java field itself still starts at 0 until
	 * something assigns it.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="idleFrequency", hasDefault=true, defaultInt=250)
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/IdleFrequency/text()")
	protected int idleFrequency;
	
	/**
	 * The three buffer sizes read from SocketConfiguration under NetConnections and, unlike
	 * idleFrequency, declare no default.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="receiveBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/ReceiveBufferSize/text()")
	protected int receiveBufferSize;
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="readBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/ReadBufferSize/text()")
	protected int readBufferSize;	
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="sendBufferSize")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/SendBufferSize/text()")
	protected int sendBufferSize;	
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="keepAlive")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/KeepAlive/text()")
	protected boolean keepAlive;	

	/**
	 * From trafficClass through acceptorBackLog, the NetConnections settings are marked
	 * canRemove=true; the ones above are not. trafficClass is also one of the three settings with
	 * a declared default.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="trafficClass", hasDefault=true, defaultInt=1234567890)
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/TrafficClass/text()", canRemove=true)
	protected int trafficClass;	
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="oobInline")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/OobInline/text()", canRemove=true)
	protected boolean oobInline;	
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="soLingerTime")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/SoLingerTime/text()", canRemove=true)
	protected int soLingerTime;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="tcpNoDelay")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/TcpNoDelay/text()", canRemove=true)
	protected boolean tcpNoDelay;
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="NetConnections", name="acceptorBackLog")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/SocketConfiguration/AcceptorBackLog/text()", canRemove=true)
	protected int acceptorBackLog;

	/**
	 * This is the only setting from the HTTPTunnel section.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="HTTPTunnel", name="keepAliveTimeout")
	@WMSXMLVariable(xpath="/Root/VHost/HTTPTunnel/KeepAliveTimeout/text()")
	protected int keepAliveTimeout;

	/**
	 * These are the Application section settings. Of these, only unidentifiedSessionTimeout
	 * declares a default.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="applicationTimeout")
	@WMSXMLVariable(xpath="/Root/VHost/Application/ApplicationTimeout/text()")
	protected int applicationTimeout;  	

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="pingTimeout")
	@WMSXMLVariable(xpath="/Root/VHost/Application/PingTimeout/text()")
	protected int pingTimeout;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="validationFrequency")
	@WMSXMLVariable(xpath="/Root/VHost/Application/ValidationFrequency/text()")
	protected int validationFrequency;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="maximumPendingWriteBytes")
	@WMSXMLVariable(xpath="/Root/VHost/Application/MaximumPendingWriteBytes/text()")
	protected int maximumPendingWriteBytes;

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="maximumSetBufferTime")
	@WMSXMLVariable(xpath="/Root/VHost/Application/MaximumSetBufferTime/text()")
	protected int maximumSetBufferTime;  

	/**
	 * The declared default is 30000, while the field starts at 0 like every other int here.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="Application", name="unidentifiedSessionTimeout", hasDefault=true, defaultInt=30000)
	@WMSXMLVariable(xpath="/Root/VHost/Application/UnidentifiedSessionTimeout/text()")
	protected int unidentifiedSessionTimeout;  
	
	/**
	 * The _in fields map to RTP/DatagramConfiguration/Incoming and the _out fields to the matching
	 * Outgoing paths. The two groups use the same element names, so the suffix is what tells their
	 * Java fields and setting names apart.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="reuseAddress_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/ReuseAddress/text()")
	protected boolean reuseAddress_in;   
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="receiveBufferSize_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/ReceiveBufferSize/text()")
	protected int receiveBufferSize_in;   

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="sendBufferSize_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/SendBufferSize/text()")
	protected int sendBufferSize_in;   
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="multicastTimeout_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/MulticastTimeout/text()")
	protected int multicastTimeout_in;   
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="datagramMaximumPacketSize_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/DatagramMaximumPacketSize/text()")
	protected int datagramMaximumPacketSize_in;   

	/**
	 * In each datagram group, the last three settings (bind flag, interface address, traffic
	 * class) are the ones marked canRemove.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="multicastBindToAddress_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/MulticastBindToAddress/text()", canRemove=true)
	protected boolean multicastBindToAddress_in;   
	
	
	/**
	 * The two multicast interface addresses are the only String settings, so they start null
	 * rather than 0 or false.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="multicastInterfaceAddress_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/MulticastInterfaceAddress/text()", canRemove=true)
	protected String multicastInterfaceAddress_in;   

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramIncoming", name="trafficClass_in")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Incoming/TrafficClass/text()", canRemove=true)
	protected int trafficClass_in;   

	/**
	 * This is the outgoing counterpart of the incoming group, with the same element names and the
	 * same canRemove pattern.
	 */
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="reuseAddress_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/ReuseAddress/text()")
	protected boolean reuseAddress_out;   
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="receiveBufferSize_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/ReceiveBufferSize/text()")
	protected int receiveBufferSize_out;   

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="sendBufferSize_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/SendBufferSize/text()")
	protected int sendBufferSize_out;   
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="multicastTimeout_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/MulticastTimeout/text()")
	protected int multicastTimeout_out;   
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="datagramMaximumPacketSize_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/DatagramMaximumPacketSize/text()")
	protected int datagramMaximumPacketSize_out;   

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="multicastBindToAddress_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/MulticastBindToAddress/text()", canRemove=true)
	protected boolean multicastBindToAddress_out;   
	
	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="multicastInterfaceAddress_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/MulticastInterfaceAddress/text()", canRemove=true)
	protected String multicastInterfaceAddress_out;   

	@XStreamOmitField @WMSXMLAdvSetting(sectionName="RTPDatagramOutgoing", name="trafficClass_out")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/DatagramConfiguration/Outgoing/TrafficClass/text()", canRemove=true)
	protected int trafficClass_out;   

	/**
	 * This constructor leaves vhostName null and adds no entry to the string key map.
	 */
	public VHostConfigAdv()
	{
	}

    /**
     * The name is stored in the field and also registered in the string key map under a fixed key.
     */
    public VHostConfigAdv(final String vhostName)
    {
        this.vhostName = vhostName;
        addToStringKeyMap(AdvancedSetting$1.copyValueOf(764/162, "rmit|Gkfi"), vhostName);
    }

	//sub instance
	@Override protected void subConstructor(final boolean isInit)
	{
	    // If the base step throws VHostConfigAdvNullPointerException, the list below is never
	    // replaced. Any other exception propagates.
	    try {
            // The base step must run first, because the assignment after it then replaces whatever
            // list the base left in pathsForUndocumentedProperties.
            super.subConstructor(isInit);
            // A fresh list is made on each call, so repeated calls do not accumulate entries.
            // After a normal return, the one path added below is the list's only entry.
            super.pathsForUndocumentedProperties = new ArrayList<>();
            super.pathsForUndocumentedProperties.add(AdvancedSetting$1.copyValueOf(79-30, ">@|{a9APvio"));
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	/**
	 * Getters return the stored field directly, and nothing is read from the XML file at that
	 * point.
	 */
	public int getApplicationTimeout() {
		return applicationTimeout;
	}
	/**
	 * Setters assign with no range check, so any int, including 0 and negatives, is kept as given.
	 */
	public void setApplicationTimeout(int applicationTimeout) {
		try {
            this.applicationTimeout = applicationTimeout;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getPingTimeout() {
		return pingTimeout;
	}
	public void setPingTimeout(int pingTimeout) {
		try {
            this.pingTimeout = pingTimeout;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getValidationFrequency() {
		return validationFrequency;
	}
	public void setValidationFrequency(int validationFrequency) {
		try {
            this.validationFrequency = validationFrequency;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getMaximumPendingWriteBytes() {
		return maximumPendingWriteBytes;
	}
	public void setMaximumPendingWriteBytes(int maximumPendingWriteBytes) {
		try {
            this.maximumPendingWriteBytes = maximumPendingWriteBytes;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getMaximumSetBufferTime() {
		return maximumSetBufferTime;
	}
	public void setMaximumSetBufferTime(int maximumSetBufferTime) {
		try {
            this.maximumSetBufferTime = maximumSetBufferTime;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	public int getIdleFrequency() {
		return idleFrequency;
	}
	/**
	 * Passing 0 stores 0, because this setter does not apply the declared default of 250.
	 */
	public void setIdleFrequency(int idleFrequency) {
		try {
            this.idleFrequency = idleFrequency;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	public int getReceiveBufferSize() {
		return receiveBufferSize;
	}
	public void setReceiveBufferSize(int receiveBufferSize) {
		try {
            this.receiveBufferSize = receiveBufferSize;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getReadBufferSize() {
		return readBufferSize;
	}
	public void setReadBufferSize(int readBufferSize) {
		try {
            this.readBufferSize = readBufferSize;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getSendBufferSize() {
		return sendBufferSize;
	}
	public void setSendBufferSize(int sendBufferSize) {
		try {
            this.sendBufferSize = sendBufferSize;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}
	public void setKeepAlive(boolean keepAlive) {
		try {
            this.keepAlive = keepAlive;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	/**
	 * An instance from either constructor returns 0 here until a value is assigned, not the
	 * default declared in the annotation.
	 */
	public int getTrafficClass() {
		return trafficClass;
	}
	public void setTrafficClass(int trafficClass) {
		try {
            this.trafficClass = trafficClass;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	public boolean isOobInline() {
		return oobInline;
	}
	public void setOobInline(boolean oobInline) {
		try {
            this.oobInline = oobInline;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getSoLingerTime() {
		return soLingerTime;
	}
	public void setSoLingerTime(int soLingerTime) {
		try {
            this.soLingerTime = soLingerTime;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}
	public void setTcpNoDelay(boolean tcpNoDelay) {
		try {
            this.tcpNoDelay = tcpNoDelay;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getAcceptorBackLog() {
		return acceptorBackLog;
	}
	public void setAcceptorBackLog(int acceptorBackLog) {
		try {
            this.acceptorBackLog = acceptorBackLog;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getKeepAliveTimeout() {
		return keepAliveTimeout;
	}
	public void setKeepAliveTimeout(int keepAliveTimeout) {
		try {
            this.keepAliveTimeout = keepAliveTimeout;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	
	public boolean isReuseAddress_in() {
		return reuseAddress_in;
	}
	public void setReuseAddress_in(boolean reuseAddress_in) {
		try {
            this.reuseAddress_in = reuseAddress_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getReceiveBufferSize_in() {
		return receiveBufferSize_in;
	}
	public void setReceiveBufferSize_in(int receiveBufferSize_in) {
		try {
            this.receiveBufferSize_in = receiveBufferSize_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getSendBufferSize_in() {
		return sendBufferSize_in;
	}
	public void setSendBufferSize_in(int sendBufferSize_in) {
		try {
            this.sendBufferSize_in = sendBufferSize_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public boolean isMulticastBindToAddress_in() {
		return multicastBindToAddress_in;
	}
	public void setMulticastBindToAddress_in(boolean multicastBindToAddress_in) {
		try {
            this.multicastBindToAddress_in = multicastBindToAddress_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public String getMulticastInterfaceAddress_in() {
		return multicastInterfaceAddress_in;
	}
	/**
	 * A null address is accepted and stored as null.
	 */
	public void setMulticastInterfaceAddress_in(String multicastInterfaceAddress_in) {
		try {
            this.multicastInterfaceAddress_in = multicastInterfaceAddress_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getTrafficClass_in() {
		return trafficClass_in;
	}
	public void setTrafficClass_in(int trafficClass_in) {
		try {
            this.trafficClass_in = trafficClass_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int isMulticastTimeout_in() {
		return multicastTimeout_in;
	}
	public void setMulticastTimeout_in(int multicastTimeout_in) {
		try {
            this.multicastTimeout_in = multicastTimeout_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getDatagramMaximumPacketSize_in() {
		return datagramMaximumPacketSize_in;
	}
	public void setDatagramMaximumPacketSize_in(int datagramMaximumPacketSize_in) {
		try {
            this.datagramMaximumPacketSize_in = datagramMaximumPacketSize_in;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}


	/**
	 * The outgoing accessors mirror the incoming ones above, one getter and setter pair per _out
	 * field.
	 */
	public boolean isReuseAddress_out() {
		return reuseAddress_out;
	}
	public void setReuseAddress_out(boolean reuseAddress_out) {
		try {
            this.reuseAddress_out = reuseAddress_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getReceiveBufferSize_out() {
		return receiveBufferSize_out;
	}
	public void setReceiveBufferSize_out(int receiveBufferSize_out) {
		try {
            this.receiveBufferSize_out = receiveBufferSize_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getSendBufferSize_out() {
		return sendBufferSize_out;
	}
	public void setSendBufferSize_out(int sendBufferSize_out) {
		try {
            this.sendBufferSize_out = sendBufferSize_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public boolean isMulticastBindToAddress_out() {
		return multicastBindToAddress_out;
	}
	public void setMulticastBindToAddress_out(boolean multicastBindToAddress_out) {
		try {
            this.multicastBindToAddress_out = multicastBindToAddress_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public String getMulticastInterfaceAddress_out() {
		return multicastInterfaceAddress_out;
	}
	public void setMulticastInterfaceAddress_out(String multicastInterfaceAddress_out) {
		try {
            this.multicastInterfaceAddress_out = multicastInterfaceAddress_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getTrafficClass_out() {
		return trafficClass_out;
	}
	public void setTrafficClass_out(int trafficClass_out) {
		try {
            this.trafficClass_out = trafficClass_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int isMulticastTimeout_out() {
		return multicastTimeout_out;
	}
	public void setMulticastTimeout_out(int multicastTimeout_out) {
		try {
            this.multicastTimeout_out = multicastTimeout_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	public int getDatagramMaximumPacketSize_out() {
		return datagramMaximumPacketSize_out;
	}
	public void setDatagramMaximumPacketSize_out(int datagramMaximumPacketSize_out) {
		try {
            this.datagramMaximumPacketSize_out = datagramMaximumPacketSize_out;
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////

	@Override protected void doInit() throws ResourceException
	{
		// The base initialisation runs first. The key taken from the request is then added,
		// overriding nothing set before it in this method. If the base throws
		// VHostConfigAdvNullPointerException, the key is never added.
		try {
            super.doInit();
            addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(659/206, "uljusFhgn"));
        } catch (VHostConfigAdvNullPointerException ex) {
        }
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override public String getFilename()
	{
        String fileName = null;
        // The directory comes from a string variable looked up by a fixed key and passed to
        // VHostsConfig.getVHostDir.
        final String vhostDir = VHostsConfig.getVHostDir(getStringVariable(AdvancedSetting$1.copyValueOf(108+95, "=$\"=;\u001e0?6")));
        final String configFile = getXMLFilename();
        // For example, if getVHostDir or getXMLFilename returns null, fileName stays null and null
        // is returned. Otherwise the result is the directory, a fixed string, then the file name,
        // concatenated in that order.
        if (vhostDir != null && configFile != null)
            fileName = vhostDir + AdvancedSetting$1.copyValueOf(522/80, ")dggl$")+configFile;
        return fileName;
	}

	/**
	 * This delegates to the base. Only VHostConfigAdvNullPointerException is turned into false;
	 * any other exception reaches the caller.
	 */
	@Override public boolean hasWarnings()
	{
	    try {
            return super.hasWarnings();
        } catch (VHostConfigAdvNullPointerException ex) {
        }
        // This line is reached only when the catch runs, since the try otherwise returns the base
        // result.
        return false;
	}
	
	/**
	 * Validation is left wholly to the base. Only VHostConfigAdvNullPointerException reports
	 * invalid through the false return.
	 */
	@Override public boolean isValid(ConstraintValidatorContext context)
	{
	    try {
            return super.isValid(context);
        } catch (VHostConfigAdvNullPointerException ex) {
        }
        // As above, this line runs only after the caught exception, so a normal base result is
        // never replaced.
        return false;
	}

	/**
	 * Loading is done by the base class. On VHostConfigAdvNullPointerException this returns
	 * false, the same as a failed load.
	 */
	@Override public boolean loadObject()
	{
	    try {
            return super.loadObject();
        } catch (VHostConfigAdvNullPointerException ex) {
        }
        // A false here cannot be told apart from a base load that returned false.
        return false;
	}
	
	// statics
	
	public static VHostConfigAdv getObjectFromREST(final String serverVHost, final WMSClientSecurity clientSecurity)
	{
	    // The URL is built from a fixed path plus serverVHost, and the REST fetch is left to
	    // VHostConfig. The result is null only when VHostConfigAdvNullPointerException is caught;
	    // other failures propagate.
	    try {
            // The cast is checked at run time, and a ClassCastException is not caught here, so it
            // reaches the caller.
            return (VHostConfigAdv)VHostConfig.getObjectFromREST(
                    getUrl(ActionBase$1.lastIndexOf("-42-+N`of", 45-50), serverVHost, VHostConfigAdv.class), 
                    VHostConfigAdv.class, 
                    clientSecurity);
        } catch (VHostConfigAdvNullPointerException ex) {
        }
        return null;
	}

	public static VHostConfigAdv getObjectFromREST(final String serverVHost, final String uriQueryOptions, final WMSClientSecurity clientSecurity)
	{
	    // Any failure other than VHostConfigAdvNullPointerException, whether in getUrl, the string
	    // append or the fetch, propagates to the caller.
	    try {
            String url = getUrl(AdvancedSetting$1.copyValueOf(89-83, "pogz~Em`k"), serverVHost, VHostConfigAdv.class);
            // For example, options "a=1" give url + "?a=1", while null or "" leaves the URL
            // unchanged, so no bare "?" is ever appended.
            if (uriQueryOptions != null && !uriQueryOptions.isEmpty())
                url = url + "?" + uriQueryOptions;
            return (VHostConfigAdv)VHostConfig.getObjectFromREST(url, VHostConfigAdv.class, clientSecurity);
        } catch (VHostConfigAdvNullPointerException ex) {
        }
        // A null result here means only that the caught exception occurred.
        return null;
	}
	
}
