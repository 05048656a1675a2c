package com.lanteza.wms.rest.restserver;

import static com.lanteza.wms.rest.RestTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.server.ReleaseInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.ClientResource;
import org.restlet.resource.Get;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;
import org.restlet.security.User;

/**
	The REST interface as the host starts it: routes, filters, authentication, error documents.
 */
public class RESTServerTest
{
	/**
		A resource that extensions would add: answers the name of the request's user.
	 */
	@WMSConfig(restLocation = "/test/user", restVerbs = { "GET" }, xmlFilename = "", releaseBuild = 0)
	public static class UserNameResource extends ServerResource
	{
		@Get
		public Representation userName()
		{
			User user = getClientInfo().getUser();
			return new StringRepresentation("user " + (user == null ? "none" : user.getName()));
		}
	}

	private RESTServer server;

	@AfterEach
	void stopServer() throws Exception
	{
		if (server != null)
			server.stop();
	}

	private HttpResponse<String> get(String path) throws Exception
	{
		return send("GET", url(server, path), null, "text/plain");
	}

	// a REST interface on 127.0.0.1 with the given settings (as the host passes a RESTConfig)
	private RESTServer startWith(RESTConfig cfg, boolean digest) throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			cfg.port = socket.getLocalPort();
		}
		cfg.enable = true;
		cfg.ipAddress = "127.0.0.1";
		cfg.digestEnabled = digest;
		server = new RESTServer(ConfigBase.wowzaBasePath, cfg);
		server.start();
		return server;
	}

	private static File installWith(String from, String to) throws Exception
	{
		File install = newInstall();
		Path serverXML = install.toPath().resolve("conf/Server.xml");
		Files.writeString(serverXML, Files.readString(serverXML).replace(from, to));
		return install;
	}

	@Test
	void startsAndAnswersJSONErrorDocuments() throws Exception
	{
		server = startServer(newInstall(), UserNameResource.class);

		// an added resource is reached at its restLocation (no authentication: AuthenticationMethod matches none of the hidden names)
		HttpResponse<String> resp = get("/test/user");
		assertEquals(200, resp.statusCode());
		assertEquals("user none", resp.body());

		// unknown paths, and the diagnostic root whose route path is hidden (""), answer the JSON error document
		for (String path : new String[] { "/v2/nothing", "/" })
		{
			resp = send("GET", url(server, path), null, null);
			assertEquals(404, resp.statusCode());
			assertEquals("application/json", resp.headers().firstValue("Content-Type").orElse(null));
			assertEquals("{\"success\":false,\"wowzaServer\":\"" + ReleaseInfo.getVersion() + "\",\"code\":\"404\","
					+ "\"message\":\"The server has not found anything matching the request URI\"}", resp.body());
		}

		// the XML error document's element names are hidden (""), so XML clients get Restlet's own status document
		resp = send("GET", url(server, "/v2/nothing"), null, "application/xml");
		assertEquals(404, resp.statusCode());
		assertTrue(resp.body().startsWith("<StatusInfo><code>404</code>"), resp.body());
	}

	@Test
	void addsUserHeadersAndAnswersOptions() throws Exception
	{
		server = startServer(installWith("</RESTInterface>", "<Properties><Property><Name>restUserHTTPHeaders</Name>"
				+ "<Value>X-One: 1|X-Two: two words</Value></Property></Properties></RESTInterface>"));

		for (String method : new String[] { "GET", "OPTIONS" })
		{
			HttpResponse<String> resp = send(method, url(server, "/v2/nothing"), null, null);
			assertEquals(method.equals("GET") ? 404 : 204, resp.statusCode());
			assertEquals("1", resp.headers().firstValue("X-One").orElse(null));
			assertEquals("two words", resp.headers().firstValue("X-Two").orElse(null));
		}
	}

	@Test
	void whiteListAndBlackListRefuseWith403() throws Exception
	{
		newInstall();
		String[][] cases = { { "10.0.0.1", null, "403" }, { "127.0.0.1", "127.0.0.1", "403" }, { "127.0.0.1", "10.0.0.1", "404" } };
		for (String[] c : cases)
		{
			RESTConfig cfg = new RESTConfig();
			cfg.ipWhiteList = List.of(c[0]);
			cfg.ipBlackList = c[1] == null ? null : List.of(c[1]);
			startWith(cfg, false);
			assertEquals(Integer.parseInt(c[2]), get("/v2/nothing").statusCode(), String.join(" ", c[0], c[1]));
			server.stop();
			server = null;
		}
	}

	// UsersConfig reads the admin users from wowzaBasePath + a hidden file name (""): the users file is wowzaBasePath itself
	private static void adminUsers(String line) throws Exception
	{
		File users = new File(newInstall(), "admin.password");
		Files.writeString(users.toPath(), line + "\n");
		ConfigBase.wowzaBasePath = users.getPath();
	}

	@Test
	void basicAuthenticationChecksTheAdminUsers() throws Exception
	{
		adminUsers("admin secret admin");
		RESTConfig cfg = new RESTConfig();
		cfg.ipWhiteList = List.of("127.0.0.1");
		cfg.basicAuthEnabled = true;
		startWith(cfg, false);
		server.getRestletApplication().addAuthorizedRESTAPI(UserNameResource.class);
		server.getRestletApplication().addUnAuthorizedRESTAPI(UserNameResource.class, "/open/user");

		HttpClient client = HttpClient.newHttpClient();
		for (String password : new String[] { "secret", "wrong" })
		{
			HttpRequest request = HttpRequest.newBuilder(URI.create(url(server, "/test/user")))
					.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(("admin:" + password).getBytes())).build();
			HttpResponse<String> resp = client.send(request, HttpResponse.BodyHandlers.ofString());
			assertEquals(password.equals("secret") ? 200 : 401, resp.statusCode());
			if (resp.statusCode() == 200)
				assertEquals("user admin", resp.body());
		}
		assertEquals(401, get("/test/user").statusCode());
		assertEquals(200, get("/open/user").statusCode());
	}

	@Test
	void digestAuthenticationChecksTheAdminUsers() throws Exception
	{
		adminUsers("admin secret admin");
		RESTConfig cfg = new RESTConfig();
		cfg.ipWhiteList = List.of("127.0.0.1");
		startWith(cfg, true);
		server.getRestletApplication().addAuthorizedRESTAPI(UserNameResource.class);

		for (String password : new String[] { "secret", "wrong" })
		{
			ClientResource client = new ClientResource(url(server, "/test/user"));
			try
			{
				client.get();
			}
			catch (ResourceException e)
			{
			}
			assertEquals(401, client.getStatus().getCode());
			client.setChallengeResponse(new ChallengeResponse(client.getChallengeRequests().get(0), client.getResponse(), "admin", password.toCharArray()));
			try
			{
				assertEquals("user admin", client.get().getText());
			}
			catch (ResourceException e)
			{
			}
			assertEquals(password.equals("secret") ? 200 : 401, client.getStatus().getCode());
		}
	}

	@Test
	void xmlFileViewComputesItsPathFromHiddenPieces() throws Exception
	{
		File install = installWith("<EnableXMLFile>false</EnableXMLFile>", "<EnableXMLFile>true</EnableXMLFile>");
		server = startServer(install);
		String serverXML = Files.readString(install.toPath().resolve("conf/Server.xml"));

		// the hidden path pieces put the install folder between every character of the path: no such file
		assertEquals(404, send("GET", url(server, "/conf/Server.xml"), null, null).statusCode());

		// the posted XML is decoded with a hidden (empty) charset name: the answer is the decoder's error, nothing is written
		String expected = null;
		try
		{
			URLDecoder.decode("x", "");
		}
		catch (UnsupportedEncodingException e)
		{
			expected = e.getMessage();
		}
		HttpResponse<String> resp = send("POST", url(server, "/conf/Server.xml"), "<Root/>", "text/html");
		assertEquals(200, resp.statusCode());
		assertEquals(expected, resp.body());
		assertEquals(serverXML, Files.readString(install.toPath().resolve("conf/Server.xml")));
	}
}
