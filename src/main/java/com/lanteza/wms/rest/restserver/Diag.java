/*
 * A Restlet that answers GET only; the body is built line by line as label and values: release
 * version and build, Java version and vendor, OS name, version and architecture, processor count
 * and heap figures.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.stream.MediaStreamBase;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
	Diagnostic URL: answers GET with the server, Java runtime and operating system it runs on, as plain text.
 */
public class Diag extends Restlet
{
	public Diag(Context context)
	{
		super(context);
	}

	@Override
	public void handle(Request request, Response response)
	{
		// The base handle runs first, before the method check.
		super.handle(request, response);

		// Any other method gets 405 and no body.
		if (!Method.GET.equals(request.getMethod()))
		{
			response.setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
			return;
		}

		Runtime runtime = Runtime.getRuntime();
		String diag = "server: " + MediaStreamBase.p + " " + ReleaseInfo.getVersion() + " build" + ReleaseInfo.getBuildNumber() + "\n";
		diag += "java: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") + "\n";
		diag += "os: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch") + "\n";
		diag += "processors: " + runtime.availableProcessors() + "\n";
		// Runtime reports these in bytes; total and free describe the current heap, max the limit
		// the JVM may grow it to.
		diag += "memory: free " + runtime.freeMemory() + " total " + runtime.totalMemory() + " max " + runtime.maxMemory() + "\n";

		response.setEntity(diag, MediaType.TEXT_PLAIN);
		response.setStatus(Status.SUCCESS_OK);
	}
}
