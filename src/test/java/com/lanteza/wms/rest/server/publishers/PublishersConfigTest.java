package com.lanteza.wms.rest.server.publishers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RestTestSupport;
import com.lanteza.wms.rest.restserver.RESTServer;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class PublishersConfigTest
{
	private static PublisherConfig publisher(String name, String password)
	{
		PublisherConfig publisher = new PublisherConfig(name);
		publisher.setPassword(password);
		publisher.setPrivatePassword(password);
		return publisher;
	}

	private static String call(RESTServer server, String method, String path, String body) throws Exception
	{
		HttpResponse<String> response = RestTestSupport.send(method, RestTestSupport.url(server, path), body, null);
		return response.statusCode() + " " + response.body();
	}

	// The publishers file is the base path with nothing added: the install folder itself. It holds no
	// publishers, so reads find none (404) and every write answers the error of opening a folder.
	@Test
	public void publishersOverHttp() throws Exception
	{
		File install = RestTestSupport.newInstall();
		RESTServer server = RestTestSupport.startServer(install, PublishersConfig.class, PublisherConfig.class, PublisherConfig3.class);
		try
		{
			String v2 = "/v2/servers/_defaultServer_/publishers";
			String v3 = "/v3/servers/_defaultServer_/publishers/pub";
			String folderError = "200 {\"success\":false,\"message\":\"" + install.getPath() + " (Is a directory)\"}";

			assertEquals("200 {\"publishers\":[]}", call(server, "GET", v2, null));
			assertEquals(folderError, call(server, "POST", v2, "{\"name\":\"pub\",\"password\":\"pw\"}"));
			assertTrue(call(server, "GET", v2 + "/pub", null).startsWith("404 "));
			assertEquals(folderError, call(server, "POST", v2 + "/pub", "{\"name\":\"pub\",\"password\":\"pw\"}"));
			assertTrue(call(server, "DELETE", v2 + "/pub", null).startsWith("404 "));

			assertTrue(call(server, "GET", v3, null).startsWith("404 "));
			assertEquals(folderError, call(server, "POST", v3, "{\"publisher\":\"pub\",\"password\":\"pw\"}"));
			// a new password answers what the update of the file answered; no password is refused
			assertEquals(folderError, call(server, "PUT", v3, "{\"password\":\"pw2\"}"));
			assertEquals("200 {\"success\":false,\"message\":\"\"}", call(server, "PUT", v3, "{\"description\":\"d\"}"));
			assertTrue(call(server, "DELETE", v3, null).startsWith("404 "));
		}
		finally
		{
			server.stop();
		}
	}

	// With a base path naming a file, that file is the publishers file. Every line starts with the comment
	// prefix, so no publisher is read back and update and remove rewrite the lines unchanged; add appends.
	@Test
	public void publishersFileAddUpdateRemove() throws Exception
	{
		Path file = Files.createTempFile("publish", ".password");
		Files.writeString(file, "alice secret\n");
		ConfigBase.wowzaBasePath = file.toString();
		try
		{
			assertTrue(PublishersConfig.addPublisher(publisher("bob", "pw")).success);
			assertEquals("alice secret\n\nbob pw", Files.readString(file));
			assertFalse(PublishersConfig.addPublisher(publisher("", "pw")).success);
			assertNull(PublishersConfig.getPublisher("bob"));

			assertTrue(PublishersConfig.updatePublisher(publisher("bob", "new")).success);
			assertTrue(PublishersConfig.removePublisher("alice").success);
			assertEquals("alice secret\n\nbob pw", Files.readString(file));

			ConfigBase.inTradeShowMode = true;
			assertTrue(PublishersConfig.addPublisher(publisher("carol", "pw")).success);
			assertTrue(PublishersConfig.removePublisher("bob").success);
			assertEquals("alice secret\n\nbob pw", Files.readString(file));
		}
		finally
		{
			ConfigBase.inTradeShowMode = false;
		}
	}
}
