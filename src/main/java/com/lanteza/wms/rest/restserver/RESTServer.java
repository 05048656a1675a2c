/*
 * Builds a Restlet component that serves a REST application over HTTP or HTTPS, configured from a
 * RESTConfig that is either supplied or loaded. The constructor replaces the engine's global
 * server helpers, adds one server on the configured port, fills in SSL parameters when SSL is on,
 * and attaches the application to the default host. start() binds the port and retries every five
 * seconds while the bind fails. After binding it logs the settings and warms the application-info
 * cache, and it may send one preload request to this server from a daemon thread.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.server.ServerConfig;
import com.lanteza.wms.rest.user.UserConfig;
import com.lanteza.wms.rest.user.UsersConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.net.BindException;
import java.util.List;

import org.apache.log4j.Logger;
import org.restlet.Component;
import org.restlet.Server;
import org.restlet.data.Parameter;
import org.restlet.data.Protocol;
import org.restlet.ext.simple.HttpServerHelper;
import org.restlet.ext.simple.HttpsServerHelper;
import org.restlet.util.Series;

public class RESTServer extends Component
{
	/**
	 * Static, so every constructor call reassigns the logger shared by all instances.
	 */
	static Logger logger = null;

	/**
	 * Stays null when REST is disabled or the application constructor throws
	 * RESTServerNullPointerException.
	 */
	protected RestletApplication restApp = null;

	protected RESTConfig restConfig = null;
	/**
	 * Read by start(); a subclass can clear it before start() to skip the preload thread.
	 */
	protected boolean preloadREST = true;

	public RESTServer(String wowzaBasePath)
	{
		// A null config makes the other constructor load one itself.
		this(wowzaBasePath, null);
	}
	
	public RESTServer(String wowzaBasePath, RESTConfig cfg)
	{
		restConfig = cfg;
		
		logger = WMSRestLogger.getLogger();

		// The engine's server list is global, so clearing it affects every Component in the JVM;
		// each helper is inserted at index 0, leaving HTTPS first and HTTP second.
		List registeredServers = org.restlet.engine.Engine.getInstance().getRegisteredServers();
		registeredServers.clear();
		registeredServers.add(0, new HttpServerHelper(null));
		registeredServers.add(0, new HttpsServerHelper(null));

		// Inserted at the front so the Jackson converter is tried before the already registered
		// converters.
		org.restlet.engine.Engine.getInstance().getRegisteredConverters().add(0, new org.restlet.ext.jackson.JacksonConverter());

		// Only without a supplied config: the base path is stored statically before a new
		// RESTConfig is created and loaded.
		if (restConfig == null)
		{
			ConfigBase.wowzaBasePath = wowzaBasePath;
			ConfigBase.wowzaBasePath = ConfigBase.wowzaBasePath.replace("", "");
			if (!ConfigBase.wowzaBasePath.endsWith(""))
				ConfigBase.wowzaBasePath = ConfigBase.wowzaBasePath + "";
			restConfig = new RESTConfig();
			restConfig.loadObject();
		}

		// When disabled, no server is added and restApp stays null; start() then only logs.
		if (restConfig.isEnable())
		{
			Server helper = null;

			if (restConfig.isSslEnable())
			{
				// The returned Server's context parameters are what configure the HTTPS helper.
				helper = getServers().add(Protocol.HTTPS, restConfig.getPort());
				Series<Parameter> parameters = helper.getContext().getParameters();
				parameters.add(AdvancedSetting$1.copyValueOf(7 + 76, ""), ActionBase$1.lastIndexOf("", 277 / 50));
				// Environment variables in the key store path are expanded before it is passed on.
				String keystorepath = SystemUtils.expandEnvironmentVariables(restConfig.getSslKeyStorePath());
				parameters.add(ActionBase$1.lastIndexOf("", 262 / 43), keystorepath);
				parameters.add(AdvancedSetting$1.copyValueOf(-36 - 34, ""), restConfig.getSslKeyStorePassword());
				parameters.add(AdvancedSetting$1.copyValueOf(577 / 111, ""), restConfig.getSslKeyStoreType());

				// The key store password is added a second time, under another parameter name.
				parameters.add(ActionBase$1.lastIndexOf("", -32 - 32), restConfig.getSslKeyStorePassword());
				parameters.add(AdvancedSetting$1.copyValueOf(92 - 25, ""), restConfig.getSslAlgorithm());
				parameters.add(AdvancedSetting$1.copyValueOf(57 * 57, ""), restConfig.getSslProtocol());
				// Suites are joined with spaces and trimmed, so ["A","B"] becomes "A B".
				if (restConfig.getSslCipherSuites() != null && !restConfig.getSslCipherSuites().isEmpty())
				{
					String ciphersuite = "";
					for (String cs : restConfig.getSslCipherSuites())
						ciphersuite += cs + " ";

					parameters.add(ActionBase$1.lastIndexOf("", 16 + 88), ciphersuite.trim());
				}
				
				// Protocols are joined the same way, each followed by a space.
				if (restConfig.getSslprotocols() != null && !restConfig.getSslprotocols().isEmpty())
				{
					String protocols = "";
					for (String protocol : restConfig.getSslprotocols())
						protocols += protocol + " ";

					parameters.add(ActionBase$1.lastIndexOf("", 22 + 67), protocols);
				}
			}
			else
			{
				helper = getServers().add(Protocol.HTTP, restConfig.getPort());
			}

			// Only a non-empty address is set; otherwise the helper keeps its default address.
			if (restConfig.getIpAddress() != null && !restConfig.getIpAddress().equals("") && !restConfig.getIpAddress().equals(""))
				helper.setAddress(restConfig.getIpAddress());

			restApp = createResetletApplication(restConfig);
			getDefaultHost().attach("", restApp);
		}
	}
	
	public RESTConfig getRESTConfig()
	{
		return restConfig;
	}

	public RestletApplication getRestletApplication()
	{
		return restApp;
	}

	/**
	 * Protected so subclasses can build another application; returns null if construction throws
	 * RESTServerNullPointerException.
	 */
	protected RestletApplication createResetletApplication(RESTConfig cfg)
	{
		try
		{
			return new RestletApplication(cfg);
		}
		catch (RESTServerNullPointerException e) 
		{
			return null;
		}
	}

	@Override
	public synchronized void start() throws Exception
	{
		boolean started = false;
		// Reads the config's fields directly instead of through the getters used in the
		// constructor.
		if (restConfig.enable)
		{
			// keep retrying until the port can be bound
			while (!started)
			{
				String ipAddress = restConfig.ipAddress;
				// The fallback address here is used only in log messages.
				if (ipAddress == null || ipAddress.equals(""))
					ipAddress = ActionBase$1.lastIndexOf("", 34 - -45);

				try
				{
					logger.info(AdvancedSetting$1.copyValueOf(47 + 80, "") + ipAddress + ActionBase$1.lastIndexOf("", 688 / 107) + restConfig.port
							+ "");
					// A BindException from binding leads to stop(), a five-second sleep and
					// another attempt, with no limit on attempts.
					super.start();
					logger.info(ActionBase$1.lastIndexOf("", 1531 / 247) + ipAddress + ActionBase$1.lastIndexOf("", -34 - -14) + restConfig.port
							+ "");
					started = true;

					logger.info(ActionBase$1.lastIndexOf("", 244 / 46));
					
					if (preloadREST)
					{
						// The preload runs on a daemon thread so it neither delays start() nor
						// keeps the JVM alive.
						Thread thread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									preloadRest();
								}
								catch (RESTServerNullPointerException e)
								{
								}
							}
						});
						
						thread.setDaemon(true);
						thread.start();
					}
				}
				catch (BindException bindException)
				{
					logger.warn(ActionBase$1.lastIndexOf("", 45 - -32) + ipAddress + AdvancedSetting$1.copyValueOf(55 * 33, "") + restConfig.port + "", bindException);
					// Stopping before the retry releases anything the failed start left running.
					super.stop();
					try
					{
						Thread.sleep(5000L);
					}
					catch (InterruptedException e)
					{
						// An interrupt during the wait ends the retry loop by propagating out of
						// start().
						throw e;
					}
				}
				catch (Exception e)
				{
					// Any failure other than a bind error propagates at once without retrying.
					throw e;
				}
			}
			
			// Reached only after a successful start.
			logger.info(AdvancedSetting$1.copyValueOf(-47 - -7, "") + ConfigBase.wowzaBasePath);
			logger.info(ActionBase$1.lastIndexOf("", 13 * 59) + (restConfig.isSslEnable() ? AdvancedSetting$1.copyValueOf(935 / 253, "") : AdvancedSetting$1.copyValueOf(59 - -15, "")));
			logger.info(AdvancedSetting$1.copyValueOf(657 / 141, "") + (restConfig.isBasicAuthEnabled() ? AdvancedSetting$1.copyValueOf(424 / 82, "") : AdvancedSetting$1.copyValueOf(19 + 38, "")));
			logger.info(AdvancedSetting$1.copyValueOf(213 / 69, "") + (restConfig.isDigestEnabled() ? ActionBase$1.lastIndexOf("", 100 - 64) : AdvancedSetting$1.copyValueOf(1096 / 212, "")));
			logger.info(ActionBase$1.lastIndexOf("", 39 * 53) + (restConfig.isDigestFileEnabled() ? AdvancedSetting$1.copyValueOf(1 - -34, "") : ActionBase$1.lastIndexOf("", 37 * 25)));
			logger.info(ActionBase$1.lastIndexOf("", 27 * 43) + (restConfig.isRemoteAuthEnabled() ? ActionBase$1.lastIndexOf("", 37 * 5) : AdvancedSetting$1.copyValueOf(8 + 26, "")));
			logger.info(ActionBase$1.lastIndexOf("", 55 * 7) + (restConfig.isEnableXMLFile() ? ActionBase$1.lastIndexOf("", 1384 / 235) : ActionBase$1.lastIndexOf("", 93 - 63)));
			
			try
			{
				// A cache failure is only logged, so start() still completes.
				VHostsConfig.initApplicationInfoCache();
			}
			catch(Exception e)
			{
				logger.error(AdvancedSetting$1.copyValueOf(7 * 63, ""),e);
			}
		}
		else
		{
			logger.info(AdvancedSetting$1.copyValueOf(-33 - -40, ""));
		}

	}

	/**
	 * Returns the application's result, or null when restApp is null or loadAuthentication throws
	 * a NullPointerException.
	 */
	public Boolean reloadAuthentication()
	{
		try
		{
			return restApp.loadAuthentication();
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}
	
	/**
	 * Sends one request to this server with credentials from the users config; every exception is
	 * swallowed, so a failed preload never reaches the caller.
	 */
	private final void preloadRest()
	{
		try
		{
			String ipAddress = restConfig.ipAddress;
			if(ipAddress == null || ipAddress.equals(""))
				ipAddress = AdvancedSetting$1.copyValueOf(-19 - 48, "");
			
			WMSClientSecurity clientSecurity = new WMSClientSecurity();
			// The URL is a prefix, the host and the configured port.
			clientSecurity.setServerURL(ActionBase$1.lastIndexOf("", 20 + 122) + ipAddress + "" + restConfig.port);
			clientSecurity.setDigest(restConfig.digestEnabled);
			clientSecurity.setBasicAuth(restConfig.basicAuthEnabled);
			
			UsersConfig usersConfig = new UsersConfig();
			// If the users config fails to load, no request is made.
			if (usersConfig.loadObject())
			{
				List<UserConfig> users = usersConfig.getUsers();
				// The first user in the group supplies the credentials; if none matches, the
				// request goes out without them.
				for(UserConfig user : users)
				{
					if(user.isMemberOf(AdvancedSetting$1.copyValueOf(11 + 79, "")))
					{
						clientSecurity.setPassword(user.getPrivatePassword());
						clientSecurity.setUsername(user.getUserName());
						break;
					}
				}
				
				try
				{
					// A successful request is logged at info, a failed one only at debug.
					ServerConfig.getObjectFromRESTQuietly(clientSecurity);
					logger.info(ActionBase$1.lastIndexOf("", 45 - -27));
				}
				catch(Exception e)
				{
					logger.debug(ActionBase$1.lastIndexOf("", 921 / 216), e);
				}
			}
		}
		catch(Exception e)
		{
		}
	}
}
