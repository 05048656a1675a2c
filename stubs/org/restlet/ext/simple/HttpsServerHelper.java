// Stand-in for the Restlet "Simple" extension's HTTPS server connector (not served by the registry):
// it hands on to Restlet's own HTTPS server connector.
package org.restlet.ext.simple;

import org.restlet.Server;

public class HttpsServerHelper extends org.restlet.engine.connector.HttpsServerHelper
{
	public HttpsServerHelper(Server server)
	{
		super(server);
	}
}
