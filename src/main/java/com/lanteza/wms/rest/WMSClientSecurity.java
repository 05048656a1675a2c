package com.lanteza.wms.rest;

/**
 * Where and how a client call of ConfigBase.getObjectFromREST reaches a REST interface:
 * the server URL, the scheme (basic or digest) and the credentials.
 */
public class WMSClientSecurity
{
	protected String serverURL = null;
	protected boolean digest = false;
	protected boolean basicAuth = false;
	protected String username = null;
	protected String password = null;

	public WMSClientSecurity()
	{
	}

	public String getServerURL()
	{
		return serverURL;
	}

	public void setServerURL(String serverURL)
	{
		this.serverURL = serverURL;
	}

	public boolean isDigest()
	{
		return digest;
	}

	public void setDigest(boolean digest)
	{
		this.digest = digest;
	}

	public boolean isBasicAuth()
	{
		return basicAuth;
	}

	public void setBasicAuth(boolean basicAuth)
	{
		this.basicAuth = basicAuth;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
