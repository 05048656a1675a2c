/*
 * Unchecked exception with no message or cause; only a no-argument constructor exists.
 */
package com.lanteza.wms.rest.vhosts;

public class VHostConfigParseException extends RuntimeException
{
	public VHostConfigParseException() 
	{
		super();
	}
}
