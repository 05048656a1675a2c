/*
 * Sets up tests against a throwaway install. newInstall copies the working directory's conf and
 * logs folders into a temporary folder and points the static ConfigBase.wowzaBasePath at it, so
 * every config read after that uses the copy. startServer must follow newInstall: it writes a free
 * port into the copy's Server.xml, starts the server and registers any given resources.
 */
package com.lanteza.wms.rest;

import com.lanteza.wms.rest.restserver.RESTServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test helper: a temporary copy of the shipped install folder and a REST interface started on it.
 */
public class RestTestSupport
{
	private static final HttpClient client = HttpClient.newHttpClient();

	public static File newInstall() throws IOException
	{
		Path install = Files.createTempDirectory("install");
		for (String folder : new String[] { "conf", "logs" })
		{
			Path source = Paths.get(folder).toAbsolutePath();
			try (Stream<Path> paths = Files.walk(source))
			{
				// Files.walk lists each folder before what it holds, and copying a folder creates
				// it empty, so each parent exists before its files are copied.
				for (Path path : (Iterable<Path>)paths::iterator)
					Files.copy(path, install.resolve(folder).resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// Ends in a slash because paths are built by appending to it, as getVHostDir appends a
		// relative config folder.
		ConfigBase.wowzaBasePath = install.toString() + "/";
		return install.toFile();
	}

	public static RESTServer startServer(File install, Class<?>... resources) throws Exception
	{
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		Path serverXML = install.toPath().resolve("conf/Server.xml");
		// The port comes from a socket that was closed again so the server can bind it. Only the
		// first <Port> element is rewritten.
		Files.writeString(serverXML, Files.readString(serverXML).replaceFirst("<Port>\\d+</Port>", "<Port>" + port + "</Port>"));

		RESTServer server = new RESTServer(install.getPath() + "/");
		server.start();
		for (Class<?> cls : resources)
			server.getRestletApplication().addAuthorizedRESTAPI(cls);
		return server;
	}

	public static String url(RESTServer server, String path)
	{
		return "http://127.0.0.1:" + server.getRESTConfig().getPort() + path;
	}

	public static HttpResponse<String> send(String method, String url, String body, String contentType) throws Exception
	{
		// A null type means JSON. The same type serves as Accept and, when there is a body, as
		// Content-Type.
		String type = contentType == null ? "application/json" : contentType;
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Accept", type);
		if (body == null)
			request.method(method, HttpRequest.BodyPublishers.noBody());
		else
			request.header("Content-Type", type).method(method, HttpRequest.BodyPublishers.ofString(body));
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
