package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.rest.user.UserConfig;
import com.lanteza.wms.rest.user.UsersConfig;

import org.restlet.security.LocalVerifier;

/**
	HTTP basic verification: the user name and password must match a user of the admin password file
	(read through UsersConfig). On success Restlet sets the request's user.
	The digest verifiers use it too, to look up a user's password.
 */
public class HTTPVerifierWowzaBasic extends LocalVerifier
{
	public HTTPVerifierWowzaBasic()
	{
	}

	/**
		The password that the admin password file holds for the user, null for an unknown user.
	 */
	@Override
	public char[] getLocalSecret(String identifier)
	{
		try
		{
			UserConfig user = UsersConfig.getUser(identifier);
			if (user != null && user.getPrivatePassword() != null)
				return user.getPrivatePassword().toCharArray();
		}
		catch (Exception e)
		{
			WMSRestLogger.getLogger().warn("HTTPVerifierWowzaBasic: cannot read the users: " + e.toString());
		}
		return null;
	}
}
