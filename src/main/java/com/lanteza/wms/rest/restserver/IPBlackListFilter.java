/*
 * Filter that stops a request with 403 when its client address is in the list, before any later
 * restlet sees it.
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
	Refuses requests from the blocked addresses with 403; any other address passes.
 */
public class IPBlackListFilter extends Filter
{
	/**
	 * Empty until callers fill it through the getter, which hands out this live list; matching is
	 * exact string equality.
	 */
	private List<String> blockedAddresses = new ArrayList<String>();

	public IPBlackListFilter(Context context)
	{
		super(context);
	}

	public List<String> getBlockedAddresses()
	{
		return blockedAddresses;
	}

	@Override
	protected int beforeHandle(Request request, Response response)
	{
		if (!blockedAddresses.contains(request.getClientInfo().getAddress()))
			return CONTINUE;

		response.setStatus(Status.CLIENT_ERROR_FORBIDDEN);
		return STOP;
	}
}
