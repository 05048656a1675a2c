// Stand-in for the host server's SystemUtils: expands ${name} references in a string.
package com.lanteza.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils
{
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	// ${name} from the environment, then from the system properties; unknown names stay as they are
	public static String expandEnvironmentVariables(String str)
	{
		if (str == null)
			return null;
		Matcher matcher = VARIABLE.matcher(str);
		StringBuffer buf = new StringBuffer();
		while (matcher.find())
		{
			String name = matcher.group(1);
			String value = System.getenv(name);
			if (value == null)
				value = System.getProperty(name);
			matcher.appendReplacement(buf, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(buf);
		return buf.toString();
	}

	// ${name} from the given map; unknown names stay as they are
	public static String expandEnvironmentVariables(String str, Map<String, ?> variables)
	{
		if (str == null || variables == null)
			return str;
		Matcher matcher = VARIABLE.matcher(str);
		StringBuffer buf = new StringBuffer();
		while (matcher.find())
		{
			Object value = variables.get(matcher.group(1));
			matcher.appendReplacement(buf, Matcher.quoteReplacement(value != null ? value.toString() : matcher.group()));
		}
		matcher.appendTail(buf);
		return buf.toString();
	}
}
