package com.lanteza.wms.rest.restserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.restlet.ext.crypto.DigestAuthenticator;
import org.restlet.ext.crypto.internal.HttpDigestVerifier;
import org.restlet.security.LocalVerifier;

/**
	HTTP digest verification by a remote authentication server.

	For each user it POSTs the form fields identity, sharedSecret, user and realm to the authentication URL.
	An answer 200 carries the user's digest hash (user, realm and password hashed together) as its body;
	any other answer refuses the user.

	With backupFile set, the users of the admin password file are used instead when the authentication
	server cannot be reached, or answers one of the HTTP status codes listed (comma separated) in
	backupFileConditions; after such a failure the server is not asked again for backupFileRetry milliseconds.
 */
public class HTTPVerifierWowzaRemoteHTTP extends HttpDigestVerifier
{
	public static final int TIMEOUT = 10000;

	private String realm;
	private String url;
	private String sharedSecret;
	private String identity;
	private boolean backupFile;
	private List<String> backupFileConditions;
	private int backupFileRetry;
	private boolean debug;

	private long lastFailure = 0;
	private HTTPVerifierWowzaBasic backupVerifier = new HTTPVerifierWowzaBasic();

	public HTTPVerifierWowzaRemoteHTTP(DigestAuthenticator digestAuthenticator, LocalVerifier wrappedVerifier, String wrappedAlgorithm, String realm,
			String url, String sharedSecret, String identity, boolean backupFile, String backupFileConditions, int backupFileRetry, boolean debug)
	{
		super(digestAuthenticator, wrappedVerifier, wrappedAlgorithm);
		this.realm = realm;
		this.url = url;
		this.sharedSecret = sharedSecret;
		this.identity = identity;
		this.backupFile = backupFile;
		this.backupFileConditions = Arrays.asList((backupFileConditions == null ? "" : backupFileConditions).replace(" ", "").split(","));
		this.backupFileRetry = backupFileRetry;
		this.debug = debug;
	}

	@Override
	public char[] getWrappedSecretDigest(String identifier)
	{
		// while the last failure is recent, the backup file answers
		if (backupFile && System.currentTimeMillis() - lastFailure < backupFileRetry)
			return getBackupSecretDigest(identifier);

		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String form = "identity=" + encode(identity) + "&sharedSecret=" + encode(sharedSecret) + "&user=" + encode(identifier) + "&realm=" + encode(realm);
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}

			int code = connection.getResponseCode();
			if (debug)
				WMSRestLogger.getLogger().info("HTTPVerifierWowzaRemoteHTTP: " + url + " answered " + code + " for user " + identifier);
			if (code == HttpURLConnection.HTTP_OK)
			{
				try (InputStream in = connection.getInputStream())
				{
					return readAll(in).trim().toCharArray();
				}
			}
			if (!backupFile || !backupFileConditions.contains(String.valueOf(code)))
				return null;
		}
		catch (IOException e)
		{
			WMSRestLogger.getLogger().warn("HTTPVerifierWowzaRemoteHTTP: no answer from " + url + ": " + e.toString());
			if (!backupFile)
				return null;
		}

		lastFailure = System.currentTimeMillis();
		return getBackupSecretDigest(identifier);
	}

	/**
		The user's digest hash from the password of the admin password file.
	 */
	private char[] getBackupSecretDigest(String identifier)
	{
		if (debug)
			WMSRestLogger.getLogger().info("HTTPVerifierWowzaRemoteHTTP: user " + identifier + " checked against the backup file");
		char[] password = backupVerifier.getLocalSecret(identifier);
		return password == null ? null : digest(identifier, password, getAlgorithm());
	}

	private static String encode(String value)
	{
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
	}

	private static String readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toString(StandardCharsets.UTF_8);
	}
}
