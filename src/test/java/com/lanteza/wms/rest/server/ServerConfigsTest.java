package com.lanteza.wms.rest.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RestTestSupport;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.restserver.RESTServer;
import com.lanteza.wms.rest.server.logs.ServerLogFileConfig;
import com.lanteza.wms.rest.server.monitoring.MonitoringConfig;
import com.lanteza.wms.rest.vhosts.VHostConfig;

import java.io.File;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Server status, monitoring and log files over HTTP, the REST fetch of the server settings that the start's preload makes,
 * and the log file reader's rules. Every hidden string of the first commit is "" here, and the
 * expected values are what the code computes with that.
 */
public class ServerConfigsTest
{
	private static final ObjectMapper mapper = new ObjectMapper();

	private static File install;
	private static RESTServer server;

	@BeforeAll
	static void start() throws Exception
	{
		install = RestTestSupport.newInstall();
		server = RestTestSupport.startServer(install, ServerStatusConfig.class, MonitoringConfig.class, ServerLogFileConfig.class, ServerConfig.class);
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
	}

	private static HttpResponse<String> send(String method, String path, String body) throws Exception
	{
		return RestTestSupport.send(method, RestTestSupport.url(server, path), body, null);
	}

	private static File shippedLog()
	{
		return new File(install, "logs").listFiles()[0];
	}

	@Test
	void statusAnswersWhatTheCodeComputes() throws Exception
	{
		HttpResponse<String> response = send("GET", "/v2/servers/_defaultServer_/status", null);
		assertEquals(200, response.statusCode(), response.body());
		JsonNode status = mapper.readTree(response.body());
		// the host is looked up by a hidden class name: nothing past Class.forName is read
		assertEquals("", status.get("serverVersion").asText());
		assertTrue(status.get("serverMode").isNull());
		assertEquals(0, status.get("processorCores").asInt());
	}

	@Test
	void monitoringIsReadAndChangedInServerXML() throws Exception
	{
		String path = "/v2/servers/_defaultServer_/monitoring";
		JsonNode monitoring = mapper.readTree(send("GET", path, null).body());
		assertTrue(monitoring.get("enable").asBoolean());
		assertFalse(monitoring.get("debugEnable").asBoolean());
		String xml = RestTestSupport.send("GET", RestTestSupport.url(server, path), null, "application/xml").body();
		assertTrue(xml.contains("<Monitoring>") && xml.contains("<Enable>true</Enable>"), xml);

		HttpResponse<String> put = send("PUT", path, "{\"enable\":false,\"debugEnable\":true}");
		assertEquals(200, put.statusCode(), put.body());
		assertTrue(mapper.readTree(put.body()).get("success").asBoolean());

		String serverXML = Files.readString(new File(install, "conf/Server.xml").toPath());
		assertTrue(serverXML.contains("<Enable>false</Enable>"), serverXML);
		assertTrue(serverXML.contains("statsManagerDebugEnable"), serverXML);
		monitoring = mapper.readTree(send("GET", path, null).body());
		assertFalse(monitoring.get("enable").asBoolean());
		assertTrue(monitoring.get("debugEnable").asBoolean());
		assertFalse(monitoring.get("databaseDebugEnable").asBoolean());
	}

	@Test
	void logFileOverHTTP() throws Exception
	{
		String path = "/v2/servers/_defaultServer_/logfiles/" + shippedLog().getName();
		HttpResponse<String> response = send("GET", path, null);
		assertEquals(200, response.statusCode(), response.body());
		assertEquals(shippedLog().length(), mapper.readTree(response.body()).get("fileLength").asLong(), response.body());
		assertEquals(200, send("GET", path + "?lineCount=5&tail=2", null).statusCode());
		assertEquals(404, send("GET", "/v2/servers/_defaultServer_/logfiles/missing.log", null).statusCode());
	}

	@Test
	void logFileReaderRules() throws Exception
	{
		File log = shippedLog();
		ServerLogFileConfig config = new ServerLogFileConfig();
		config.setLogName(log.getName());
		assertTrue(config.exists());
		assertTrue(config.loadObject());
		assertEquals(log.length(), config.getFileLength());
		// the file is opened with a hidden mode, and the hidden filter names match every line away
		assertEquals(0, config.getRetLineCount());
		assertTrue(config.getLogLines().isEmpty());
		// a page shorter than asked for ends where its last reader ended, not a file length further
		assertEquals(0, config.getEndOffset());

		// a name outside the logs folder is refused even though the file exists
		config = new ServerLogFileConfig();
		config.setLogName(".." + File.separator + "conf" + File.separator + "Server.xml");
		assertFalse(config.exists());
		assertFalse(config.loadObject());

		// a missing file is not found
		config = new ServerLogFileConfig();
		config.setLogName("missing.log");
		assertFalse(config.exists());
	}

	@Test
	void serverSettingsFetchedQuietly() throws Exception
	{
		WMSClientSecurity security = new WMSClientSecurity();
		security.setServerURL(RestTestSupport.url(server, ""));
		ServerConfig config = ServerConfig.getObjectFromRESTQuietly(security);
		assertEquals("Media Server", config.name);
		// a client URL names the default server, and no vhost but the one that is given
		assertEquals("/v2/servers/_defaultServer_/vhosts/{vhostName}", ConfigBase.getUrl(VHostConfig.class));

		int freePort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			freePort = socket.getLocalPort();
		}
		security.setServerURL("http://127.0.0.1:" + freePort);
		assertNull(ServerConfig.getObjectFromRESTQuietly(security));
	}
}
