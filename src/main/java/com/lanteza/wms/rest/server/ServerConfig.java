/*
 * Server settings record with a name and a description, each bound to an XPath in the server XML,
 * whose annotation lists GET at /v2/servers/{serverName}, and which can be fetched from a running
 * server through ConfigBase.
 */
package com.lanteza.wms.rest.server;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSXMLVariable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XStreamAlias("Server")
@WMSConfig(restLocation = "/v2/servers/{serverName}", restVerbs = { "GET" }, xmlFilename = "Server.xml", releaseBuild = 15089L)
@WMSDescription(text = "Server", get = "Retrieves the server settings")
public class ServerConfig extends ConfigBase
{
	// Named name in JSON but Name in XML; the XPath takes the text of the Name element.
	@JsonProperty("name")
	@XStreamAlias("Name")
	@WMSXMLVariable(xpath = "/Root/Server/Name/text()")
	protected String name;

	@JsonProperty("description")
	@XStreamAlias("Description")
	@WMSXMLVariable(xpath = "/Root/Server/Description/text()")
	protected String description;

	public ServerConfig()
	{
	}

	/** Fetches the server settings from a running REST interface; a failure answers null, which ConfigBase logs as a warning **/
	public static ServerConfig getObjectFromRESTQuietly(WMSClientSecurity clientSecurity)
	{
		// The URL is derived from ServerConfig.class and the same class is the target type;
		// clientSecurity supplies the server URL and the credentials.
		return (ServerConfig) ConfigBase.getObjectFromREST(ConfigBase.getUrl(ServerConfig.class), ServerConfig.class, clientSecurity);
	}
}
