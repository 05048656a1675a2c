/*
 * Result object with a success flag and a message; only the two annotated fields reach JSON, since
 * the class turns Jackson's field, getter and setter detection off.
 */
package com.lanteza.wms.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The answer to a PUT, POST, DELETE or action: whether it worked and why not.
 */
@XStreamAlias("Response")
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE,getterVisibility=JsonAutoDetect.Visibility.NONE,isGetterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE)
public class WMSResponse
{
	/**
	 * Starts false, so a response whose flag is never set reads as a failure.
	 */
	@JsonProperty("success")
	@XStreamAlias("success")
	public boolean success = false;

	/**
	 * Starts empty rather than null.
	 */
	@JsonProperty("message")
	@XStreamAlias("message")
	public String message = "";

	public WMSResponse()
	{
	}

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
