package com.lanteza.wms.rest.restserver;

import org.restlet.Context;
import org.restlet.Response;
import org.restlet.data.Header;
import org.restlet.routing.Filter;
import org.restlet.util.Series;

/**
	Sits in front of the authorized router. The authenticators before it have already set the request's
	user (the resources read it as restletUser and check its groups), so each call passes on.
 */
public class APIAuthorizationFilter extends Filter
{
	public APIAuthorizationFilter(Context context)
	{
		super(context);
	}

	/**
		The HTTP header series of the answer (created when absent), to add custom headers to.
	 */
	public static Series<Header> getMessageHeaders(Response response)
	{
		return response.getHeaders();
	}
}
