package com.lanteza.wms.rest;

/**
 * Stand-in for the first commit's hidden-string lookup. It decodes nothing:
 * every call answers the string it is given, unchanged.
 */
public class ActionBase$1
{
	public static String lastIndexOf(String s, int n)
	{
		return s;
	}
}
