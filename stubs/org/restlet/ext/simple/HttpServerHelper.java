// Stand-in for the Restlet "Simple" extension's HTTP server connector (not served by the registry):
// it hands on to Restlet's own HTTP server connector.
package org.restlet.ext.simple;

import org.restlet.Server;

public class HttpServerHelper extends org.restlet.engine.connector.HttpServerHelper
{
	public HttpServerHelper(Server server)
	{
		super(server);
	}
}
