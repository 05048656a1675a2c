/*
 * Serves one virtual host's configuration as a REST resource read with GET and written with PUT,
 * mapping its fields to JSON, XStream XML and XPath locations in the vhost's XML file through
 * annotations. loadObject first lets ConfigBase read the file, then adds live state from the
 * running Server, copies name, config directory and connection limit from the vhost's entry in the
 * vhosts list, and fills in details on each host port. It then picks an IP address, port and SSL
 * flag from those ports and uses them to expand placeholders in the three test player fields.
 * saveObject reverses the split: ConfigBase writes the file, and the three list-owned fields go
 * back to the vhosts list entry only if that first save succeeds.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.util.StringUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSPathVariable;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.restlet.resource.ResourceException;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@WMSDescription(text="Server VHost", get = "Retrieves the specified VHost configuration", put = "Updates the specified VHost configuration")
@WMSConfig(restLocation="/v2/servers/{serverName}/vhosts/{vhostName}", restVerbs="GET,PUT", xmlFilename="VHost.xml", releaseBuild=15089L)
@XStreamAlias(value = "VHost")
public class VHostConfig extends ConfigBase {

	/**
	 * Bound to the vhostName path variable; loadObject overwrites it with the name from the vhosts
	 * list entry.
	 */
	@JsonProperty(value = "name")
	@XStreamAlias(value = "Name")
	@WMSPathVariable(name="vhostName", description = "The vhost name")
	protected String name;
	
	@JsonProperty(value = "description")
	@XStreamAlias(value = "Description")
	@WMSXMLVariable(xpath = "/Root/VHost/Description/text()")
	protected String description;
	
	/**
	 * Not stored in the XML file; loadObject sets it from Server.isVHostRunning when the server is
	 * reachable.
	 */
	@JsonProperty(value = "running")
	@XStreamAlias(value = "Running")
	protected boolean running;
	
	/**
	 * Like connectionLimit and name, this comes from the vhosts list entry in loadObject and is
	 * written back there by saveObject.
	 */
	@JsonProperty(value = "configurationDir")
	@XStreamAlias(value = "ConfigurationDir")
	protected String configDir;
	
	@JsonProperty(value = "connectionLimit")
	@XStreamAlias(value = "ConnectionLimit")
	protected int connectionLimit;
	
	/**
	 * May hold environment-variable placeholders or keys from the map built in loadObject; after
	 * loading it holds the expanded text.
	 */
	@JsonProperty(value = "testPlayerIPAddress")
	@XStreamAlias(value = "TestPlayerIPAddress")
	@WMSXMLVariable(xpath = "/Root/VHost/Manager/TestPlayer/IpAddress/text()")
	protected String testPlayerIPAddress;
	
	@JsonProperty(value = "testPlayerPort")
	@XStreamAlias(value = "TestPlayerPort")
	@WMSXMLVariable(xpath = "/Root/VHost/Manager/TestPlayer/Port/text()")
	protected String testPlayerPort;
	
	/**
	 * Kept as a String, but after loadObject it is always "true" or "false".
	 */
	@JsonProperty(value = "testPlayerSSLEnable")
	@XStreamAlias(value = "TestPlayerSSLEnable")
	@WMSXMLVariable(xpath = "/Root/VHost/Manager/TestPlayer/SSLEnable/text()")
	protected String testPlayerSSLEnable;

	@JsonProperty(value = "maximumConcurrentTranscodes")
	@XStreamAlias(value = "MaximumConcurrentTranscodes")
	@WMSXMLVariable(xpath = "/Root/VHost/LiveStreamTranscoders/MaximumConcurrentTranscodes/text()")
	protected int maximumConcurrentTranscodes;
	
	/**
	 * When the XML property is absent, the annotation's defaultValue supplies the encoder list.
	 */
	@JsonProperty(value = "securityPublishValidEncoders")
	@XStreamAlias(value = "SecurityPublishValidEncoders")
	@WMSXMLProperty(root = "/Root/VHost", name = "securityPublishValidEncoders", defaultValue="Wirecast/|FME/|FMLE/|Wowza GoCoder*|Lavf/|UA Teradek/|KulaByte/|HaivisionKB/|VidBlaster/|XSplit/|PESA|makitoX/|Elemental Live/")
	protected String securityPublishValidEncoders;
	
	/**
	 * Each list entry is keyed by its HostPort/Name element; loadObject iterates this list without
	 * a null check, so it must be filled by the base load.
	 */
	@JsonProperty(value = "HostPorts")
	@XStreamAlias(value = "HostPorts")
	@WMSXMLList(xpath="/Root/VHost/HostPortList", keyxpath="/HostPort/Name", keyName="portname")
	protected List<HostPortConfig> hostPorts;
	
	public VHostConfig()
	{
	}
	
	/**
	 * Besides setting the field, registers the name in the string key map so later
	 * getStringVariable lookups can find it.
	 */
	public VHostConfig(String vhostName)
	{
		name = vhostName;
		addToStringKeyMap(ActionBase$1.lastIndexOf("", 25 + 60), vhostName);
	}
		
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public String getConfigDir() {
		return configDir;
	}

	public void setConfigDir(String configDir) {
		this.configDir = configDir;
	}

	public int getConnectionLimit() {
		return connectionLimit;
	}

	public void setConnectionLimit(int connectionLimit) {
		this.connectionLimit = connectionLimit;
	}

	public String getTestPlayerIPAddress() {
		return testPlayerIPAddress;
	}

	public void setTestPlayerIPAddress(String testPlayerIPAddress) {
		this.testPlayerIPAddress = testPlayerIPAddress;
	}

	public String getTestPlayerPort() {
		return testPlayerPort;
	}

	public void setTestPlayerPort(String testPlayerPort) {
		this.testPlayerPort = testPlayerPort;
	}

	public List<HostPortConfig> getHostPorts() {
		return hostPorts;
	}

	public void setHostPorts(List<HostPortConfig> hostPorts) {
		this.hostPorts = hostPorts;
	}

	public String getTestPlayerSSLEnable() {
		return testPlayerSSLEnable;
	}

	public void setTestPlayerSSLEnable(String testPlayerSSLEnable) {
		this.testPlayerSSLEnable = testPlayerSSLEnable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMaximumConcurrentTranscodes() {
		return maximumConcurrentTranscodes;
	}

	public void setMaximumConcurrentTranscodes(int maximumConcurrentTranscodes) {
		this.maximumConcurrentTranscodes = maximumConcurrentTranscodes;
	}

	public String getSecurityPublishValidEncoders() {
		// Never returns null: a missing value is replaced by a fixed string from
		// ActionBase$1.lastIndexOf.
		return securityPublishValidEncoders != null ? securityPublishValidEncoders : ActionBase$1.lastIndexOf("", 51 * 29);
	}
	
	public void setSecurityPublishValidEncoders(String securityPublishValidEncoders) {
		this.securityPublishValidEncoders = securityPublishValidEncoders;
	}

	protected void doInit() throws ResourceException 
	{
		// Base initialisation runs first; the request value is added to the string key map only
		// after it.
		super.doInit();
		addToStringKeyMapFromRequest(ActionBase$1.lastIndexOf("", 98 + 94));
	}
	
	public String getFilename()
	{
		String rVal = null;
		// A null result from any of the three lookups makes the method return null rather than a
		// partial path.
		String vhostName = getStringVariable(ActionBase$1.lastIndexOf("",  77 + 84));
		String vhostConfigDir = VHostsConfig.getVHostDir(vhostName);
		String f = getXMLFilename();
		if(vhostName != null && vhostConfigDir != null && f != null)
		{
			// The path is the vhost directory, a separator string and the XML file name joined in
			// that order.
			rVal = vhostConfigDir + ActionBase$1.lastIndexOf("", 19 * 39) + f;
		}
		return rVal;
	}
	
	@Override
	public boolean loadObject()
	{
		// Every extra step below is skipped when the base load fails, and its false result is
		// returned unchanged.
		boolean rVal = super.loadObject();
		String homePath = "";
		
		if(rVal)
		{
			try
			{
				// If this class cannot be loaded, the server block is skipped: running keeps its
				// loaded value and homePath stays empty.
				Class.forName(ActionBase$1.lastIndexOf("", 13 * 11));
				Server server = Server.getInstance();
				if(server != null)
				{
					String vhostName = getStringVariable(AdvancedSetting$1.copyValueOf(41 * 55, ""));
					running = server.isVHostRunning(vhostName);
					IVHost vhost = VHostSingleton.getInstance(vhostName);
					if (vhost != null) {
						homePath = vhost.getHomePath();
					}
				}
			}
			catch(ClassNotFoundException e) {}
			
			String vhostName = getStringVariable(AdvancedSetting$1.copyValueOf(125 - 104, ""));
			// A separate object reads the vhost's entry in the vhosts list, the source of name,
			// configDir and connectionLimit.
			VHostsConfig.VHostInVHosts vhostInfo = new VHostsConfig.VHostInVHosts(vhostName);
			vhostInfo.loadObject();
			name = vhostInfo.name;
			configDir = vhostInfo.configDir;
			connectionLimit = vhostInfo.connectionLimit;
			
			/*
			 * Resolve client facing host ports and test link based off them
			 */
			
			String localAddress = getLocalAddress();
			String testPlayerFoundIPAddress = null;
			String foundIPAddress = null;
			String testPlayerFoundPort = null;
			String foundPort = null;
			String testPlayerFoundSSLEnable = null;
			String foundSSLEnable = null;
			
			
			for(HostPortConfig port : hostPorts)
			{
				// A port entry keeps a vhost name of its own; only a missing one is filled in.
				if(port.vhostName == null)port.vhostName = vhostInfo.name;
			
				// Ports use the live vhost home path when one was found, and otherwise the
				// directory from VHostsConfig.
				if (StringUtils.isEmpty(homePath))
				{
					port.vhostPath = VHostsConfig.getVHostDir(vhostName);
				} else {
					port.vhostPath = homePath;
				}
				
				if (port.isSslEnable()) {
					port.loadSSLDomains();
				}
				
				// A port qualifies for the test player when its text contains testPlayerPort; a
				// null testPlayerPort is concatenated as "null".
				if (("" + port.getPort() + "").contains("" + testPlayerPort + ""))
				{
					// split("") yields one element per character, and resolveEncoderParts feeds
					// each character in turn through resolveEncoderPart.
					String[] parts = port.getPort().split("");
					String s = testPlayerFoundPort;
					testPlayerFoundPort = resolveEncoderParts(testPlayerFoundPort, parts);
					// The SSL flag is taken from the first matching port, and later only from a
					// match that changes the resolved port; a later null result leaves it
					// unchanged.
					if ((s != null && testPlayerFoundPort != null && !s.equals(testPlayerFoundPort)) || s == null) {
						testPlayerFoundSSLEnable = port.sslEnable + "";	
					}
					// An empty port IP address is replaced by the local address; the last matching
					// port decides the IP address.
					if(port.ipAddress.equals(""))
						testPlayerFoundIPAddress = localAddress;
					else
						testPlayerFoundIPAddress = port.ipAddress;
				}
				
				// Same resolution as the test player branch, but for ports whose type equals a
				// fixed string, giving the fallback values.
				if(port.getType().equals(AdvancedSetting$1.copyValueOf(63 * 7, "")))
				{
					String[] parts = port.getPort().split("");
					String s = foundPort;
					foundPort = resolveEncoderParts(foundPort, parts);
					if ((s != null && foundPort != null && !s.equals(foundPort)) || s == null) {
						foundSSLEnable = port.sslEnable + "";	
					}
				
					if(port.ipAddress.equals(""))
						foundIPAddress = localAddress;
					else
						foundIPAddress = port.ipAddress;
				}
			}
			
			// Each of the three values falls back in turn: test player match, then typed-port
			// match, then the local address or a fixed default.
			String usedIPAddress = testPlayerFoundIPAddress;
			if(usedIPAddress == null)
				usedIPAddress = foundIPAddress;
			if(usedIPAddress == null)
				usedIPAddress = localAddress;

			String usedPort = testPlayerFoundPort;
			if(usedPort == null)
				usedPort = foundPort;
			if(usedPort == null)
				usedPort = ActionBase$1.lastIndexOf("", 299 / 63);

			String usedSSLEnable = testPlayerFoundSSLEnable;
			if(usedSSLEnable == null)
				usedSSLEnable = foundSSLEnable;
			if(usedSSLEnable == null)
				usedSSLEnable = AdvancedSetting$1.copyValueOf(35 - 46, "");

			// These three entries supply values for the second expansion pass of each test player
			// field.
			Map<String, Object> newValuesMap = new HashMap<>();
			newValuesMap.put(AdvancedSetting$1.copyValueOf(968 / 225, ""), usedIPAddress);
			newValuesMap.put(ActionBase$1.lastIndexOf("", -22 - 38), usedPort);
			newValuesMap.put(ActionBase$1.lastIndexOf("", 40 - 8), usedSSLEnable);
			
			// Environment variables are expanded before map keys, so a variable's value can itself
			// contain a key from newValuesMap.
			testPlayerIPAddress = SystemUtils.expandEnvironmentVariables(testPlayerIPAddress);
			testPlayerIPAddress = SystemUtils.expandEnvironmentVariables(testPlayerIPAddress, newValuesMap);
			testPlayerPort = SystemUtils.expandEnvironmentVariables(testPlayerPort);
			testPlayerPort = SystemUtils.expandEnvironmentVariables(testPlayerPort, newValuesMap);
			testPlayerSSLEnable = SystemUtils.expandEnvironmentVariables(testPlayerSSLEnable);
			testPlayerSSLEnable = SystemUtils.expandEnvironmentVariables(testPlayerSSLEnable, newValuesMap);
			// Boolean.parseBoolean gives true only for "true" in any case; null or any other text
			// becomes "false".
			testPlayerSSLEnable = Boolean.parseBoolean(testPlayerSSLEnable) + "";			
			
		}
		return rVal;
	}
	
	/**
	 * Threads the result through the parts in order: each call gets the previous result as found,
	 * so a special value from one part can change later steps.
	 */
	private final String resolveEncoderParts(String found, String[] parts)
	{
		String rVal = found;
		int i = 0;
		while(i < parts.length)
		{
			rVal = resolveEncoderPart(rVal, parts[i]);
			i++;
		}
		return rVal;
	}
	
	private final String resolveEncoderPart(String found, String part)
	{
		// Two fixed outcomes are checked in order, each triggered by the previous result or the
		// current part matching a fixed string; otherwise the current part itself is returned.
		if((found != null && found.trim().equals(ActionBase$1.lastIndexOf("", 35 * 47))) || part.trim().equals(ActionBase$1.lastIndexOf("", -12 - -41)))
			return AdvancedSetting$1.copyValueOf(124 - 43, "");
		else if((found != null && found.trim().equals(ActionBase$1.lastIndexOf("", 29 * 61))) || part.trim().equals(AdvancedSetting$1.copyValueOf(302 / 76, "")))
			return AdvancedSetting$1.copyValueOf(9 * 21, "");
		return part;
	}
	
	/**
	 * Returns the first IPv4, non-loopback address on an interface that is up, not loopback and
	 * not virtual; later matches are ignored.
	 */
	private final String getLocalAddress()
	{
		String rVal = null;
		
		try 
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) 
			{
				NetworkInterface current = interfaces.nextElement();
				if (!current.isUp() || current.isLoopback() || current.isVirtual()) continue;
				Enumeration<InetAddress> addresses = current.getInetAddresses();
				while (addresses.hasMoreElements()) 
				{
					InetAddress current_addr = addresses.nextElement();
					if (current_addr.isLoopbackAddress()) continue;
					if (current_addr instanceof Inet4Address)
					{
						if(rVal == null)
						{
							rVal = current_addr.getHostAddress();	
						}
					}
				}
			}
		} 
		catch (SocketException e) 
		{
			// An interface lookup failure is only logged; the method still returns the fallback
			// string below.
			log.warn(ActionBase$1.lastIndexOf("", 51 - 13), e);
		}
		
		// Never returns null: with no address found a fixed fallback string is used.
		if(rVal == null)
			rVal = AdvancedSetting$1.copyValueOf(549 / 179, "");
		
		return rVal;
	}
	
	public WMSResponse saveObject() throws ConfigBaseException
	{
		// A field equal to this fixed string is saved as an empty string instead.
		if(securityPublishValidEncoders != null && securityPublishValidEncoders.equals(ActionBase$1.lastIndexOf("", 35 - 36)))
			securityPublishValidEncoders = "";
		WMSResponse rVal = super.saveObject();
		if(rVal.isSuccess())
		{
			// Reloads the vhosts list entry before changing only its three fields, so its other
			// values are kept when it is rewritten.
			VHostsConfig.VHostInVHosts vhostInfo = new VHostsConfig.VHostInVHosts(getStringVariable(ActionBase$1.lastIndexOf("", 52 - 47)));
			vhostInfo.loadObject();
			vhostInfo.name = name;
			vhostInfo.configDir = configDir;
			vhostInfo.connectionLimit = connectionLimit;
			// The list save's response replaces the file save's, so a failure here is reported
			// even though the XML file was already written.
			rVal = vhostInfo.saveObject();
		}
		return rVal;
	}
	
	/**
	 * Retrieves the vhost configuration over REST.
	 */
	public static VHostConfig getObjectFromREST(String name, WMSClientSecurity security)
	{
		// Builds the resource URL from a path string, the vhost name and this class, then casts
		// the base class's result.
		return (VHostConfig)getObjectFromREST(getUrl(ActionBase$1.lastIndexOf("", 186 / 38), name, VHostConfig.class), VHostConfig.class, security);
	} 
	
  	@Override
	public boolean hasWarnings() {
  		// Adds no vhost-specific warnings; the result is entirely ConfigBase's.
  		return super.hasWarnings();
	}
		
	@Override
	public boolean isValid(ConstraintValidatorContext validatorContext) {
		return super.isValid(validatorContext);
	}


}
