/*
 * Starts the REST interface on a fresh install copy and registers the server and vhost action
 * classes at their WMSAction locations. It then sends PUT requests to action paths and checks each
 * answer's status and success flag, in JSON or XML. The trade-show flag is static, so it is set
 * only at the end and reset in the finally block.
 */
package com.lanteza.wms.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteza.wms.rest.restserver.RESTServer;
import com.lanteza.wms.rest.server.ServerAction;
import com.lanteza.wms.rest.vhosts.VHostAction;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

public class ActionBaseTest
{
	private static HttpResponse<String> put(RESTServer server, String path, String accept) throws Exception
	{
		// Sends no body. A null accept asks for JSON, because send falls back to application/json.
		return RestTestSupport.send("PUT", RestTestSupport.url(server, path), null, accept);
	}

	// stop and restart end the process: no test here reaches them
	@Test
	public void actionsAreDispatchedToTheirMethods() throws Exception
	{
		RESTServer server = RestTestSupport.startServer(RestTestSupport.newInstall());
		try
		{
			for (Class<?> cls : new Class<?>[] { ServerAction.class, VHostAction.class })
				server.getRestletApplication().addAuthorizedRESTAPI(cls, cls.getAnnotation(WMSAction.class).restLocation());

			// the default output file is a hidden name: the file cannot be created
			HttpResponse<String> stackTrace = put(server, "/v2/servers/_defaultServer_/actions/stackTrace", null);
			// A failed action still answers 200; the failure shows only in the body.
			assertEquals(200, stackTrace.statusCode());
			assertEquals("{\"success\":false,\"message\":\"\"}", stackTrace.body());
			assertTrue(put(server, "/v2/servers/_defaultServer_/actions/heapDump", null).body().contains("\"success\":false"));

			// the host is looked up past a hidden class name
			HttpResponse<String> start = put(server, "/v2/servers/_defaultServer_/vhosts/_defaultVHost_/actions/start", "application/xml");
			assertTrue(start.body().contains("<success>false</success>"), start.body());

			HttpResponse<String> unknown = put(server, "/v2/servers/_defaultServer_/actions/nothing", null);
			// An action name that no method handles answers 404, and the message names that
			// action.
			assertEquals(404, unknown.statusCode());
			assertTrue(unknown.body().contains("\"success\":false") && unknown.body().contains("nothing"), unknown.body());

			ActionBase.inTradeShowMode = true;
			assertTrue(put(server, "/v2/servers/_defaultServer_/actions/start", null).body().contains("\"success\":true"));
		}
		finally
		{
			// Reset before stopping, because the static flag would otherwise carry into later
			// tests in the same JVM.
			ActionBase.inTradeShowMode = false;
			server.stop();
		}
	}
}
