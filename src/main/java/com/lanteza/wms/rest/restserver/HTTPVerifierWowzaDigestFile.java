package com.lanteza.wms.rest.restserver;

import org.restlet.ext.crypto.DigestAuthenticator;
import org.restlet.security.LocalVerifier;

/**
	HTTP digest verification when the admin password file holds each user's digest hash
	(user, realm and password hashed together) instead of the password: the stored hash is used as it is.
 */
public class HTTPVerifierWowzaDigestFile extends HTTPVerifierWowzaDigest
{
	public HTTPVerifierWowzaDigestFile(DigestAuthenticator digestAuthenticator, LocalVerifier wrappedVerifier, String wrappedAlgorithm)
	{
		super(digestAuthenticator, wrappedVerifier, wrappedAlgorithm);
		// the stored secrets are already digested with this verifier's algorithm
		setWrappedAlgorithm(getAlgorithm());
	}
}
