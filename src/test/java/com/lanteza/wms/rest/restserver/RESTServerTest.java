/*
 * Starts the REST interface in one of two ways and probes it over HTTP: startServer reads
 * Server.xml from a fresh install, and startWith takes a RESTConfig built in code. The server
 * field holds the running instance, and stopServer stops it after each test. Tests that start
 * several instances stop each one themselves and clear the field, so no instance is stopped twice.
 * adminUsers repoints wowzaBasePath at a users file, so it must run before the server starts.
 */
package com.lanteza.wms.rest.restserver;

import static com.lanteza.wms.rest.RestTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.server.ReleaseInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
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
		// The user is null when no authenticator ran for the route, which gives "user none".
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

	/**
	 * Asks for text/plain. The error-document checks call send directly to ask for JSON or XML
	 * instead.
	 */
	private HttpResponse<String> get(String path) throws Exception
	{
		return send("GET", url(server, path), null, "text/plain");
	}

	// a REST interface on 127.0.0.1 with the given settings (as the host passes a RESTConfig)
	private RESTServer startWith(RESTConfig cfg) throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			// Reads a free port and releases it so the interface can bind it.
			cfg.port = socket.getLocalPort();
		}
		cfg.enable = true;
		cfg.ipAddress = "127.0.0.1";
		// Takes its base path from whichever of newInstall or adminUsers ran last.
		server = new RESTServer(ConfigBase.wowzaBasePath, cfg);
		server.start();
		return server;
	}

	private static File installWith(String from, String to) throws Exception
	{
		File install = newInstall();
		Path serverXML = install.toPath().resolve("conf/Server.xml");
		// String.replace changes every occurrence; when from is absent, the file stays as it was.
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
			// A null type sends Accept: application/json.
			resp = send("GET", url(server, path), null, null);
			assertEquals(404, resp.statusCode());
			assertEquals("application/json", resp.headers().firstValue("Content-Type").orElse(null));
			// The body carries the code as a string, while the HTTP status is the number 404.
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
		// The property value lists headers separated by "|", each written as name, colon and
		// value, so X-Two carries "two words" with its space.
		server = startServer(installWith("</RESTInterface>", "<Properties><Property><Name>restUserHTTPHeaders</Name>"
				+ "<Value>X-One: 1|X-Two: two words</Value></Property></Properties></RESTInterface>"));

		for (String method : new String[] { "GET", "OPTIONS" })
		{
			HttpResponse<String> resp = send(method, url(server, "/v2/nothing"), null, null);
			// OPTIONS on the same unknown path answers 204, and both answers carry the added
			// headers.
			assertEquals(method.equals("GET") ? 404 : 204, resp.statusCode());
			assertEquals("1", resp.headers().firstValue("X-One").orElse(null));
			assertEquals("two words", resp.headers().firstValue("X-Two").orElse(null));
		}

		// the CORS header names and values are hidden (""): each answer carries one header line with an empty name
		try (Socket socket = new Socket("127.0.0.1", server.getRESTConfig().getPort()))
		{
			// A raw HTTP/1.0 request is used because the server closes the connection after
			// answering, so readAllBytes returns and the header lines can be searched as text.
			socket.getOutputStream().write("GET /v2/nothing HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			assertTrue(new String(socket.getInputStream().readAllBytes(), StandardCharsets.US_ASCII).contains("\r\n: \r\n"));
		}
	}

	@Test
	void whiteListAndBlackListRefuseWith403() throws Exception
	{
		newInstall();
		// Each row gives white list, black list and expected status. A client outside the white
		// list is refused, and a listed client that is also on the black list is refused. A client
		// that passes both lists reaches routing and gets 404 for the unknown path.
		String[][] cases = { { "10.0.0.1", null, "403" }, { "127.0.0.1", "127.0.0.1", "403" }, { "127.0.0.1", "10.0.0.1", "404" } };
		for (String[] c : cases)
		{
			RESTConfig cfg = new RESTConfig();
			cfg.ipWhiteList = List.of(c[0]);
			cfg.ipBlackList = c[1] == null ? null : List.of(c[1]);
			// Digest is switched off so that the address lists alone decide the status.
			cfg.digestEnabled = false;
			startWith(cfg);
			assertEquals(Integer.parseInt(c[2]), get("/v2/nothing").statusCode(), String.join(" ", c[0], c[1]));
			server.stop();
			// Cleared so that stopServer does not stop this instance a second time.
			server = null;
		}
	}

	// UsersConfig reads the admin users from wowzaBasePath + a hidden file name (""): the users file is wowzaBasePath itself
	private static void adminUsers(String line) throws Exception
	{
		File users = new File(newInstall(), "admin.password");
		// One line per user: a name, a password and a third field, separated by spaces.
		Files.writeString(users.toPath(), line + "\n");
		ConfigBase.wowzaBasePath = users.getPath();
	}

	@Test
	void basicAuthenticationChecksTheAdminUsers() throws Exception
	{
		adminUsers("admin secret admin");
		RESTConfig cfg = new RESTConfig();
		cfg.ipWhiteList = List.of("127.0.0.1");
		cfg.digestEnabled = false;
		// Basic only: the right password reaches the resource as user admin, and a wrong one gets
		// 401.
		cfg.basicAuthEnabled = true;
		startWith(cfg);
		server.getRestletApplication().addAuthorizedRESTAPI(UserNameResource.class);
		// The same resource is also routed without authorization at /open/user, which answers
		// without credentials.
		server.getRestletApplication().addUnAuthorizedRESTAPI(UserNameResource.class, "/open/user");

		HttpClient client = HttpClient.newHttpClient();
		for (String password : new String[] { "secret", "wrong" })
		{
			// The credentials are the Base64 of "admin:" followed by the password.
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
	void basicAndDigestTogetherBothGuardAndReloadNeedsAStartedInterface() throws Exception
	{
		adminUsers("admin secret admin");
		RESTConfig disabled = new RESTConfig();
		disabled.enable = false;
		// This interface is disabled and never started, and reloading its authentication gives
		// null.
		assertNull(new RESTServer(ConfigBase.wowzaBasePath, disabled).reloadAuthentication());

		RESTConfig cfg = new RESTConfig();
		cfg.ipWhiteList = List.of("127.0.0.1");
		cfg.basicAuthEnabled = true;
		startWith(cfg);
		server.getRestletApplication().addAuthorizedRESTAPI(UserNameResource.class);
		server.getRestletApplication().addUnAuthorizedRESTAPI(UserNameResource.class, "/open/user");
		HttpResponse<String> challenge = get("/test/user");
		assertEquals(401, challenge.statusCode());
		// firstValue reads only the first WWW-Authenticate header, which must carry the Basic
		// challenge.
		assertTrue(challenge.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic"));
		assertEquals(200, get("/open/user").statusCode());
		// Once the interface has started, reloading its authentication reports true.
		assertTrue(server.reloadAuthentication());
	}

	private static String md5(String s)
	{
		try
		{
			// Signum 1 reads the digest as a positive number, and %032x pads it to 32 hex digits,
			// so a digest starting with byte 0x0a still begins "0a".
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this line is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	// answers the digest challenge of GET /test/user as user admin; the realm is hidden (""), so the user's hash is md5("admin::<password>")
	private int digestStatus(String password) throws Exception
	{
		HttpResponse<String> challenge = get("/test/user");
		assertEquals(401, challenge.statusCode());
		Matcher nonce = Pattern.compile("nonce=\"([^\"]+)\"").matcher(challenge.headers().firstValue("WWW-Authenticate").orElse(""));
		assertTrue(nonce.find());

		// The digest response for qop auth is the MD5 of the user's hash, nonce, count, client
		// nonce, qop and the MD5 of method and URI, joined by colons. The count 00000001 and the
		// client nonce c1 must match the header built below.
		String response = md5(md5("admin::" + password) + ":" + nonce.group(1) + ":00000001:c1:auth:" + md5("GET:/test/user"));
		HttpRequest request = HttpRequest.newBuilder(URI.create(url(server, "/test/user"))).header("Authorization", "Digest username=\"admin\", realm=\"\", nonce=\""
				+ nonce.group(1) + "\", uri=\"/test/user\", qop=auth, nc=00000001, cnonce=\"c1\", response=\"" + response + "\"").build();
		HttpResponse<String> resp = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		if (resp.statusCode() == 200)
			assertEquals("user admin", resp.body());
		return resp.statusCode();
	}

	@Test
	void digestVerifiersCheckTheirUsers() throws Exception
	{
		// the authentication server answers the hash of user admin to identity id1 with shared secret s1
		HttpServer authServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		authServer.createContext("/auth", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] hash = md5("admin::secret").getBytes(StandardCharsets.UTF_8);
			boolean known = form.contains("identity=id1") && form.contains("sharedSecret=s1") && form.contains("user=admin");
			// A length of -1 sends the 403 with no body.
			exchange.sendResponseHeaders(known ? 200 : 403, known ? hash.length : -1);
			if (known)
				exchange.getResponseBody().write(hash);
			exchange.close();
		});
		authServer.start();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			// The port is freed at once, so nothing listens there and the remote call of mode 3
			// fails, leaving the backup file to decide.
			closedPort = socket.getLocalPort();
		}

		try
		{
			// digest, digest file, remote HTTP, remote HTTP unreachable with the backup file
			for (int mode = 0; mode < 4; mode++)
			{
				// Mode 1 stores the user's hash instead of the password. Mode 2 leaves the users
				// file empty, so only the authentication server knows admin. Modes 0 and 3 keep
				// the plain password.
				adminUsers(mode == 1 ? "admin " + md5("admin::secret") + " admin" : mode == 2 ? "" : "admin secret admin");
				RESTConfig cfg = new RESTConfig();
				cfg.ipWhiteList = List.of("127.0.0.1");
				cfg.digestEnabled = mode == 0;
				cfg.digestFileEnabled = mode == 1;
				cfg.remoteAuthEnabled = mode >= 2;
				// Only mode 2 points at the running server. The closed port matters only in mode
				// 3, where remote authentication is on.
				cfg.authenticationURL = "http://127.0.0.1:" + (mode == 2 ? authServer.getAddress().getPort() : closedPort) + "/auth";
				cfg.authenticationURLIdentity = "id1";
				cfg.authenticationURLSharedSecret = "s1";
				cfg.authenticationURLBackupFile = true;
				startWith(cfg);
				server.getRestletApplication().addAuthorizedRESTAPI(UserNameResource.class);

				assertEquals(200, digestStatus("secret"), "mode " + mode);
				// Each mode must accept the right password and refuse a wrong one.
				assertEquals(401, digestStatus("wrong"), "mode " + mode);
				server.stop();
				server = null;
			}
		}
		finally
		{
			// Stops at once, without waiting for open exchanges.
			authServer.stop(0);
		}
	}

	@Test
	void xmlFileViewComputesItsPathFromHiddenPieces() throws Exception
	{
		// The XML file view is switched on in Server.xml before the server starts.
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
			// The message comes from the JDK itself, so the test does not depend on its exact
			// wording.
			expected = e.getMessage();
		}
		HttpResponse<String> resp = send("POST", url(server, "/conf/Server.xml"), "<Root/>", "text/html");
		// The decoder's failure still answers 200, with the message as the body, and Server.xml is
		// left unchanged.
		assertEquals(200, resp.statusCode());
		assertEquals(expected, resp.body());
		assertEquals(serverXML, Files.readString(install.toPath().resolve("conf/Server.xml")));
	}
}
