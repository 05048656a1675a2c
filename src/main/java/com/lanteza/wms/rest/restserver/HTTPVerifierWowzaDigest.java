package com.lanteza.wms.rest.restserver;

import org.restlet.ext.crypto.DigestAuthenticator;
import org.restlet.ext.crypto.internal.HttpDigestVerifier;
import org.restlet.security.LocalVerifier;

/**
	HTTP digest verification against the users of the admin password file, which holds plain passwords.
	On success the request's user is set.
 */
public class HTTPVerifierWowzaDigest extends HttpDigestVerifier
{
	public HTTPVerifierWowzaDigest(DigestAuthenticator digestAuthenticator, LocalVerifier wrappedVerifier, String wrappedAlgorithm)
	{
		super(digestAuthenticator, wrappedVerifier, wrappedAlgorithm);
		if (getWrappedVerifier() == null)
			setWrappedVerifier(new HTTPVerifierWowzaBasic());
	}
}
