package com.lanteza.wms.rest.restserver;

import static com.lanteza.wms.rest.RestTestSupport.*;

import com.lanteza.wms.rest.ConfigBase;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.restlet.data.ChallengeResponse;
import org.restlet.resource.ClientResource;

public class ScratchTest
{
	@Test
	void scratch() throws Exception
	{
		File users = new File(newInstall(), "admin.password");
		Files.writeString(users.toPath(), "admin secret admin\n");
		ConfigBase.wowzaBasePath = users.getPath();
		RESTConfig cfg = new RESTConfig();
		cfg.ipWhiteList = List.of("127.0.0.1");
		try (ServerSocket socket = new ServerSocket(0)) { cfg.port = socket.getLocalPort(); }
		cfg.enable = true; cfg.ipAddress = "127.0.0.1";
		RESTServer server = new RESTServer(ConfigBase.wowzaBasePath, cfg);
		server.start();
		server.getRestletApplication().addAuthorizedRESTAPI(RESTServerTest.UserNameResource.class);
		RestletApplication app = server.getRestletApplication();
		app.digest.setVerifier(new HTTPVerifierWowzaDigest(app.digest, null, null) {
			public int verify(org.restlet.Request request, org.restlet.Response response) {
				ChallengeResponse c = request.getChallengeResponse();
				if (c != null) System.out.println("### srv " + c.getIdentifier() + " nonce=" + c.getServerNonce() + " ref=" + c.getDigestRef() + " q=" + c.getQuality() + " nc=" + c.getServerNounceCount() + " cn=" + c.getClientNonce() + " secret=" + new String(c.getSecret()) + " path=" + request.getResourceRef().getPath() + " wrapped=" + new String(getWrappedSecretDigest(c.getIdentifier())) + " valid=" + org.restlet.ext.crypto.internal.HttpDigestHelper.isNonceValid(c.getServerNonce(), app.digest.getServerKey(), app.digest.getMaxServerNonceAge()));
				int r = super.verify(request, response);
				System.out.println("### srv result " + r);
				return r;
			}
		});
		System.out.println("### local secret " + new String(new HTTPVerifierWowzaBasic().getLocalSecret("admin")));
		ClientResource client = new ClientResource(url(server, "/test/user"));
		try { client.get(); } catch (Exception e) {}
		System.out.println("### " + client.getStatus() + " " + client.getChallengeRequests() + " " + client.getResponse().getHeaders());
		ChallengeResponse cr = new ChallengeResponse(client.getChallengeRequests().get(0), client.getResponse(), "admin", "secret".toCharArray());
		client.setChallengeResponse(cr);
		try { System.out.println("### " + client.get().getText()); } catch (Exception e) { System.out.println("### " + e); }
		System.out.println("### " + client.getStatus() + " req " + client.getRequest().getHeaders());
		server.stop();
	}
}
