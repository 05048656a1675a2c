// Stand-in for the host server's HTTPCORSHeaders: the CORS headers to add to answers.
package com.lanteza.wms.httpstreamer.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPCORSHeaders
{
	private boolean enabled = false;
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	public HTTPCORSHeaders()
	{
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	// takes the headers held in properties whose names start with the prefix (the rest of the name is the header's name)
	public void init(Map<String, String> properties, String prefix)
	{
		if (properties == null)
			return;
		for (Map.Entry<String, String> entry : properties.entrySet())
		{
			if (entry.getKey().startsWith(prefix))
				setHeader(entry.getKey().substring(prefix.length()), entry.getValue());
		}
	}

	public void setHeader(String name, String value)
	{
		headers.put(name, value);
	}

	// the headers to send, none while disabled
	public Map<String, String> getHeaders()
	{
		if (!enabled)
			return new HashMap<String, String>();
		return headers;
	}
}
