// Stand-in for the host server's HTTPUtils.
package com.lanteza.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPUtils
{
	// "Name1: value1|Name2: value2" into name -> value
	public static Map<String, String> expandHTTPHeadersStr(String headersStr)
	{
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String header : headersStr.split("\\|"))
		{
			int pos = header.indexOf(':');
			if (pos <= 0)
				continue;
			String name = header.substring(0, pos).trim();
			if (name.length() > 0)
				headers.put(name, header.substring(pos + 1).trim());
		}
		return headers;
	}
}
