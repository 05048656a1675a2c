/*
 * Runs a PUT on an action resource by reflection. doInit records the request path. put then takes
 * the action attribute from the route, finds a public method named after it that takes one String,
 * passes it the raw query string and serialises the WMSResponse it returns through
 * ConfigBase.writeRepresentation. The static inTradeShowMode flag turns every action into a
 * successful no-op answer. Unknown actions answer 404 and failures inside the method answer 500,
 * and both still carry a response body.
 */
package com.lanteza.wms.rest;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;

/**
 * Base of the action resources (.../actions/{action}): a PUT calls the public method
 * <action>Action(String query) of the subclass and answers the WMSResponse it returns.
 * This class must hold no anonymous classes (see ActionBase$1).
 */
public class ActionBase extends ServerResource
{
	/**
	 * Shared by every instance and thread; when true, put performs no action and still reports
	 * success.
	 */
	public static boolean inTradeShowMode = false;

	protected String uri = null;

	public ActionBase()
	{
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		setNegotiated(false);
		uri = getReference().getPath();
	}

	@Override
	protected Representation put(Representation entity) throws ResourceException
	{
		// For action "restart" the lookup below seeks restartAction(String); getMethod finds only
		// public methods, inherited ones included.
		String action = getAttribute("action");
		WMSResponse response = null;
		if (inTradeShowMode)
		{
			ConfigBase.logInfo("Trade show mode: action " + action + " not performed");
			response = new WMSResponse();
			response.success = true;
			response.message = "Trade show mode: action " + action + " not performed";
		}
		else
		{
			try
			{
				Method method = getClass().getMethod(action + "Action", String.class);
				response = (WMSResponse)method.invoke(this, getReference().getQuery());
			}
			catch (NoSuchMethodException e)
			{
				response = new WMSResponse();
				response.message = "Unknown action: " + action;
				setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			}
			catch (IllegalAccessException | InvocationTargetException e)
			{
				ConfigBase.logException("Action " + action + " failed", e);
				response = new WMSResponse();
				response.message = "Action " + action + " failed: " + e.getCause();
				setStatus(Status.SERVER_ERROR_INTERNAL);
			}
		}
		// An action method may return null; an empty WMSResponse keeps the answer body from being
		// empty.
		if (response == null)
			response = new WMSResponse();
		try
		{
			MediaType mediaType = getClientInfo().getPreferredMediaType(ConfigBase.supportedMediaTypes);
			return ConfigBase.writeRepresentation(response, mediaType);
		}
		catch (IOException e)
		{
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
		}
	}
}
