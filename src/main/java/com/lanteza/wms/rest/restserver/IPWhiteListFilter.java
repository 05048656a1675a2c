/*
 * Filter that passes a request on only when its client address appears in the list, otherwise
 * stopping it with 403.
 */
package com.lanteza.wms.rest.restserver;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

/**
	Lets only requests from the allowed addresses through; any other address is refused with 403.
 */
public class IPWhiteListFilter extends Filter
{
	/**
	 * Callers fill this live list through the getter; matching is exact string equality, and while
	 * it is empty every request is refused.
	 */
	private List<String> allowedAddresses = new ArrayList<String>();

	public IPWhiteListFilter(Context context)
	{
		super(context);
	}

	public List<String> getAllowedAddresses()
	{
		return allowedAddresses;
	}

	@Override
	protected int beforeHandle(Request request, Response response)
	{
		if (allowedAddresses.contains(request.getClientInfo().getAddress()))
			return CONTINUE;

		response.setStatus(Status.CLIENT_ERROR_FORBIDDEN);
		return STOP;
	}
}
