/*
 * Unchecked exception that RESTConfig catches in its setters and in isValid.
 */
package com.lanteza.wms.rest.restserver;

/**
 * Carries no message or cause, because only its no-argument constructor is provided.
 */
public class RESTConfigException extends RuntimeException
{
	public RESTConfigException()
	{
		super();
	}
}
