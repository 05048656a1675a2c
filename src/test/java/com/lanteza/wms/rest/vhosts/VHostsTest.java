/*
 * Tests the virtual host settings on an install from RestTestSupport.newInstall, which every test
 * calls first. They cover the vhost, host port, SSL, tuning and DRM resources over HTTP, and the
 * same config classes called directly. Application.xml is edited before and after the server
 * starts, so that the application listing, which serves what the start cached, can be told apart
 * from the file. Both tests that start a RESTServer stop it in a finally block.
 */
package com.lanteza.wms.rest.vhosts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.RestTestSupport;
import com.lanteza.wms.rest.restserver.RESTServer;
import com.lanteza.wms.rest.vhosts.applications.AppShortObject;
import com.lanteza.wms.rest.vhosts.applications.ApplicationsConfig;
import com.lanteza.wms.rest.vhosts.applications.drm.DRMConfig;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

public class VHostsTest
{
	/**
	 * The default virtual host's name, used in every URL, constructor and cache key below.
	 */
	private static final String VHOST = "_defaultVHost_";

	@Test
	public void vhostResourcesOverHttp() throws Exception
	{
		File install = RestTestSupport.newInstall();
		Path appXML = install.toPath().resolve("conf/live/Application.xml");
		// Turning every false Value to true before the start makes the cached entry report DRM
		// enabled; after the start the file is turned back to false.
		Files.writeString(appXML, Files.readString(appXML).replace("<Value>false</Value>", "<Value>true</Value>"));
		RESTServer server = RestTestSupport.startServer(install, VHostConfig.class, VHostConfigAdv.class, HostPortConfig.class, SSLConfig.class, HostportsTuneConfig.class, DRMConfig.class);
		try
		{
			// the start filled the application-info cache: the listing keeps what the file held then
			Files.writeString(appXML, Files.readString(appXML).replace("<Value>true</Value>", "<Value>false</Value>"));
			assertTrue(appInfo().getDrmEnabled());

			// the vhost resources read the vhost name under a hidden key that the request does not fill: no file
			String vhost = RestTestSupport.url(server, "/v2/servers/_defaultServer_/vhosts/" + VHOST);
			// The space in the host port name is sent as %20, so the path variable decodes to
			// Default Streaming.
			for (String path : new String[] { "", "/adv", "/hostports/Default%20Streaming", "/hostports/Default%20Streaming/ssl", "/tunehostports" })
				assertEquals(404, RestTestSupport.send("GET", vhost + path, null, null).statusCode(), path);
			// The host port path without /ssl is left out of the PUT loop; every path that is sent
			// the same one-hostport body answers 500.
			for (String path : new String[] { "", "/adv", "/hostports/Default%20Streaming/ssl", "/tunehostports" })
			{
				HttpResponse<String> put = RestTestSupport.send("PUT", vhost + path, "{\"hostports\":[{\"name\":\"Default Streaming\"}]}", null);
				assertEquals(500, put.statusCode(), path);
				assertTrue(put.body().contains("\"success\":false"), put.body());
			}

			// the DRM settings find Application.xml through the path variables
			String drm = vhost + "/applications/live/drm";
			HttpResponse<String> get = RestTestSupport.send("GET", drm, null, null);
			assertEquals(200, get.statusCode());
			// inUse false matches the file as rewritten after the start, while the cached listing
			// still reports DRM enabled.
			assertTrue(get.body().contains("\"inUse\":false"), get.body());
			String before = Files.readString(appXML);
			HttpResponse<String> put = RestTestSupport.send("PUT", drm, "{\"cupertinoEncryptionAPIBased\":true}", null);
			assertTrue(put.body().contains("\"success\":true"), put.body());
			// the save writes the same document back under the serializer's own XML declaration
			String after = Files.readString(appXML);
			// Only the part from <Root onward is compared, and surrounding whitespace is stripped,
			// so a different declaration or trailing newline does not fail the test.
			assertEquals(before.substring(before.indexOf("<Root")).strip(), after.substring(after.indexOf("<Root")).strip());

			// the DRM save over HTTP reads the names under hidden keys and leaves the cache; with the names it updates it
			assertTrue(appInfo().getDrmEnabled());
			ApplicationsConfig.updateAppplicationInfoCache(VHOST, "live", new DRMConfig(VHOST, "live"));
			// After the direct update, the listing reports DRM disabled, matching the file.
			assertFalse(appInfo().getDrmEnabled());
		}
		finally
		{
			server.stop();
		}
	}

	/**
	 * Asserts that the default vhost lists exactly one application, live, and returns that entry;
	 * every caller relies on the install shipping that one application.
	 */
	private static AppShortObject appInfo()
	{
		ApplicationsConfig apps = new ApplicationsConfig(VHOST);
		assertTrue(apps.loadObject());
		assertEquals(1, apps.getApplicationsList().size());
		assertEquals("live", apps.getApplicationsList().get(0).getId());
		return apps.getApplicationsList().get(0);
	}

	@Test
	public void vhostLoadsItsHostPortsWithSSLDomainsAndSavesItsVHostsEntry() throws Exception
	{
		File install = RestTestSupport.newInstall();
		Path keyStore = install.toPath().resolve("conf/ssl.p12");
		// Uses the running JVM's keytool to make a PKCS12 keystore holding one EC key pair whose
		// subject is CN=media.example; the test stops unless keytool exits with 0.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "a", "-keyalg", "EC",
			"-dname", "CN=media.example", "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "secret").start();
		assertEquals(0, keytool.waitFor());
		Path vhostXML = install.toPath().resolve("conf/VHost.xml");
		// The SSLConfig goes right after the only host port's Type element, naming the keystore by
		// its absolute path.
		Files.writeString(vhostXML, Files.readString(vhostXML).replace("<Type>Streaming</Type>",
			"<Type>Streaming</Type><SSLConfig><KeyStorePath>" + keyStore + "</KeyStorePath><KeyStorePassword>secret</KeyStorePassword></SSLConfig>"));

		VHostConfig vhost = new VHostConfig(VHOST);
		assertTrue(vhost.loadObject());
		assertEquals("conf/", vhost.getConfigDir());
		assertEquals(1, vhost.getHostPorts().size());
		HostPortConfig port = vhost.getHostPorts().get(0);
		assertEquals("Default Streaming", port.getName());
		// The expected domain is the certificate's common name joined directly to the port:
		// media.example + 1935.
		assertEquals(List.of("media.example1935"), port.getSslDomains());

		vhost.setConnectionLimit(25);
		// Saving the vhost also writes its connection limit and config directory into its
		// VHosts.xml entry, which a separately loaded entry reads back.
		assertTrue(vhost.saveObject().isSuccess());
		VHostsConfig.VHostInVHosts entry = new VHostsConfig.VHostInVHosts(VHOST);
		entry.loadObject();
		assertEquals(25, entry.connectionLimit);
		assertEquals("conf/", entry.configDir);
	}

	@Test
	public void vhostListEntriesCompareByNameAddressAndPort() throws Exception
	{
		RestTestSupport.newInstall();
		VHostsConfig vhosts = new VHostsConfig();
		assertTrue(vhosts.loadObject());
		// the entries read from VHosts.xml have no connecting address
		assertEquals(0, vhosts.getVhosts2().indexOf(new VHostShortObject(VHOST, null, null, null, null)));
		VHostShortObject entry = vhosts.getVhosts2().get(0);
		VHostShortObject connecting = new VHostShortObject(VHOST, "127.0.0.1", 1935, "false", null);
		assertFalse(entry.equals(connecting));
		assertFalse(connecting.equals(null));
		assertFalse(connecting.equals(new AppShortObject(VHOST, false, false, false)));
		// Port 1935 as an Integer equals "1935" as a String, and the differing "false" and "true"
		// arguments still compare equal.
		assertTrue(connecting.equals(new VHostShortObject(VHOST, "127.0.0.1", "1935", "true", null)));
	}

	@Test
	public void tunedHostPortSettingsAreUpdatedDisabledAndAdded() throws Exception
	{
		File install = RestTestSupport.newInstall();
		HostportsTuneConfig tune = new HostportsTuneConfig(VHOST);
		assertTrue(tune.loadObject());
		assertEquals(1, tune.getHostPortAdv().size());
		HostPortConfigAdv port = tune.getHostPortAdv().get(0);
		assertEquals("Default Streaming", port.getName());
		// The shipped VHost.xml gives the host port a receiveBufferSize of 65000.
		assertEquals("65000", port.getAdvSetting("HostPort", "receiveBufferSize").value);

		port.update("HostPort", "receiveBufferSize", "32000");
		port.disable("HostPort", "acceptorBackLog");
		// The new setting goes under the host port's xpath with {portname} in place of the name,
		// and is then looked up with an empty section name.
		port.add("/Root/VHost/HostPortList/HostPort[Name='{portname}']", "tuned", "yes", null);
		AdvancedSetting added = port.getAdvSetting("", "tuned");
		assertTrue(added.enabled && !added.documented);

		assertTrue(tune.saveObject().isSuccess());
		String saved = Files.readString(install.toPath().resolve("conf/VHost.xml"));
		assertTrue(saved.contains("<ReceiveBufferSize>32000</ReceiveBufferSize>"), saved);
		// A setting that was not touched is written back unchanged.
		assertTrue(saved.contains("<SendBufferSize>65000</SendBufferSize>"), saved);
		// The disabled acceptorBackLog is left out of the saved file altogether.
		assertFalse(saved.contains("AcceptorBackLog"), saved);
		// the xpath of an undocumented setting is joined from hidden pieces and does not compile: not written
		assertFalse(saved.contains("tuned"), saved);
	}
}
