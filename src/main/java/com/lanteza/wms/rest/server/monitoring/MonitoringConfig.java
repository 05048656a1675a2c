/*
 * Maps the server statistics settings between REST JSON and XML and the Stats section of
 * Server.xml: one enable flag and two debug-logging flags. After each save it applies those
 * settings to the running statistics managers. Loading reads either a centrally supplied document
 * or the local file through the base class. Under central configuration, exists() always reports
 * true. Saving writes the settings through the base class first, then sets debug logging on
 * StatsManager and StatsDatabaseManager, and either invokes a reflectively loaded class or stops
 * the stats manager, depending on the enable flag.
 */
package com.lanteza.wms.rest.server.monitoring;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.stats.IStatsManager;
import com.lanteza.wms.stats.StatsManager;
import com.lanteza.wms.stats.database.StatsDatabaseManager;

import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE,getterVisibility=JsonAutoDetect.Visibility.NONE,isGetterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE,creatorVisibility=JsonAutoDetect.Visibility.NONE)
@XStreamAlias("Monitoring")
@WMSDescription(text = "Server Monitoring", get = "Retrieves the server monitoring configuration", put = "Updates the server monitoring configuration")
@WMSConfig(restLocation = "/v2/servers/{serverName}/monitoring", restVerbs = "GET,PUT", xmlFilename = "Server.xml", releaseBuild = 15089L)
public class MonitoringConfig extends ConfigBase
{
	private static final WMSLogger logger = WMSLoggerFactory.getLogger(MonitoringConfig.class);

	/**
	 * Read from the text of the Enable element under /Root/Server/Stats; it is true until a loaded
	 * value or setEnabled changes it.
	 */
	@JsonProperty(value="enable")
	@XStreamAlias("Enable")
	@WMSXMLVariable(xpath = "/Root/Server/Stats/Enable/text()")
	protected boolean enable = true;

	/**
	 * Stored as a named property under the Stats element rather than as element text, and exposed
	 * in JSON as debugEnable; saveObject passes it to StatsManager.
	 */
	@JsonProperty(value="debugEnable")
	@XStreamAlias("DebugEnable")
	@WMSXMLProperty(root = "/Root/Server/Stats", name = "statsManagerDebugEnable")
	protected boolean statsManagerDebugEnable = false;

	/**
	 * Stored the same way as the other debug flag; saveObject passes it to StatsDatabaseManager.
	 */
	@JsonProperty(value="databaseDebugEnable")
	@XStreamAlias("DatabaseDebugEnable")
	@WMSXMLProperty(root = "/Root/Server/Stats", name = "statsDatabaseManagerDebugEnable")
	protected boolean statsDatabaseManagerDebugEnable = false;

	public MonitoringConfig()
	{
	}

	public boolean isEnabled()
	{
		return enable;
	}

	public void setEnabled(boolean enabled)
	{
		this.enable = enabled;
	}

	public boolean isStatsManagerDebugEnabled()
	{
		return statsManagerDebugEnable;
	}

	public void setStatsManagerDebugEnabled(boolean statsManagerDebugEnable)
	{
		this.statsManagerDebugEnable = statsManagerDebugEnable;
	}

	public boolean isStatsDatabaseManagerDebugEnabled()
	{
		return statsDatabaseManagerDebugEnable;
	}

	public void setStatsDatabaseManagerDebugEnabled(boolean statsDatabaseManagerDebugEnable)
	{
		this.statsDatabaseManagerDebugEnable = statsDatabaseManagerDebugEnable;
	}	
	
	public static MonitoringConfig getObjectFromREST(WMSClientSecurity security)
	{
		// Resolves this class's URL through getUrl, then fetches the object with the caller's
		// security settings and casts it.
		return (MonitoringConfig) ConfigBase.getObjectFromREST(ConfigBase.getUrl(MonitoringConfig.class), MonitoringConfig.class, security);
	}

	@Override
	public boolean exists()
	{
		boolean result = super.exists();
	    // Under central configuration a false result from the base class is overridden to true;
	    // otherwise the base answer is returned unchanged.
	    if (usesCentralConfig() && !result)
		{
			return true;
		}
		return result;
	}

	@Override
	protected boolean loadObjectFromFile(String filename)
	{
		boolean loadResult = false;

		Document doc = null;
	    // With central configuration the document is fetched under getXMLFilename(), and the
	    // filename argument is used only for the error log and for loadXMLDocument.
	    if (usesCentralConfig())
		{
			try
			{
				doc = getDocumentFromCentralConfig(getXMLFilename());
			}
			catch (SAXParseException e)
			{
				// A parse failure is logged with the filename and the exception; doc stays null,
				// so the method returns false.
				logError(AdvancedSetting$1.copyValueOf(115 / 34, "") + filename + AdvancedSetting$1.copyValueOf(31 * 39, "") + e);
			}
			catch (Exception e)
			{
				logException(AdvancedSetting$1.copyValueOf(44 - -51, ""), e);
			}
			
			// Any failure above leaves doc null, and the method then returns false without loading
			// anything.
			if (doc != null)				
			{
				loadResult = loadXMLDocument(doc, filename);
			}
		}
		else 
		{
			loadResult = super.loadObjectFromFile(filename);
		}
		
		return loadResult;
	}
	
	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		// Write Settings to File
		WMSResponse response = super.saveObject();
		
		// Each Class.forName lookup guards the steps after it. A ClassNotFoundException is
		// swallowed, which skips the remaining steps but still returns the response from
		// super.saveObject().
		try
		{
			Class.forName(AdvancedSetting$1.copyValueOf(-64 - -10, ""));
			IStatsManager statsManager = StatsManager.getInstance();
			// Debug logging is set on the stats manager whether monitoring ends up enabled or
			// disabled.
			statsManager.setDebugLogging(statsManagerDebugEnable);
			
			if (enable)
			{
				// When enabled, a static no-argument method on the named class returns an
				// instance, and a second no-argument method is invoked on that instance. Failures
				// in those invocations are only logged as a warning, but a missing class here
				// skips the database-manager step below.
				Class<?> reflectedClass = Class.forName(ActionBase$1.lastIndexOf("", 598 / 169));
				try
				{
					Object reflectedInstance = reflectedClass.getMethod(ActionBase$1.lastIndexOf("", 37 * 23), (Class[]) null).invoke(null, (Object[]) null);
					reflectedInstance.getClass().getMethod(ActionBase$1.lastIndexOf("", 49 + 49), (Class[]) null).invoke(reflectedInstance, (Object[]) null);
				}
				catch (Exception e)
				{
					logger.warn(ActionBase$1.lastIndexOf("", -14 - 14), e);
				}
			}
			else
			{
				// When disabled, the stats manager is stopped directly instead of through
				// reflection.
				statsManager.stopManager();
			}

			// This step is reached only if every earlier class lookup succeeded; the database
			// debug flag is then applied in both the enabled and disabled cases.
			Class.forName(ActionBase$1.lastIndexOf("", 645 / 167));
			StatsDatabaseManager statsDatabaseManager = StatsDatabaseManager.getInstance();
			statsDatabaseManager.setDebugLogging(statsDatabaseManagerDebugEnable);			
		}
		catch (ClassNotFoundException e)
		{
		}
		
		return response;
	}
}
