/*
 * Holds one application's DRM settings as a bean that Jackson and XStream read and write under the
 * aliases on each field, with a getter and setter per field. Both constructors call the static
 * initModules, which builds three shared ModuleConfig descriptors the first time each is found
 * null. loadXMLNode fills licenseType and inUse from the current thread's ServerStatusConfig
 * before handing off to the base loader. isValid adds key-server checks on top of the base checks.
 * saveObject refreshes the application info cache before the base save, and getObjectFromREST
 * fetches an instance through a URL built from the vhost and app names.
 */
package com.lanteza.wms.rest.vhosts.applications.drm;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.server.ServerStatusConfig;
import com.lanteza.wms.rest.vhosts.applications.ApplicationConfigBase;
import com.lanteza.wms.rest.vhosts.applications.ApplicationsConfig;
import com.lanteza.wms.rest.vhosts.applications.modules.ModuleConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.w3c.dom.Node;

@XStreamAlias(value="DRM")
@WMSDescription(text = "Application DRM",
                get = "Retrieves the DRM configuration for the specified Application", 
                put = "Updates the DRM configuration for the specified Application")
@WMSConfig(restLocation = "/v2/servers/{serverName}/vhosts/{vhostName}/applications/{appName}/drm", xmlFilename = "Application.xml", releaseBuild = 15089L,
                   restVerbs = "GET,PUT")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
				getterVisibility = JsonAutoDetect.Visibility.NONE,
				isGetterVisibility = JsonAutoDetect.Visibility.NONE,
				setterVisibility = JsonAutoDetect.Visibility.NONE,
				creatorVisibility = JsonAutoDetect.Visibility.NONE)
public class DRMConfig
	extends ApplicationConfigBase 
{		
	@XStreamOmitField
	public static ModuleConfig drmEZDRMMod = null;

	/**
	 * Shared like drmEZDRMMod and built by the same null-checked step in initModules.
	 */
	@XStreamOmitField
	public static ModuleConfig drmBUYDRMMod = null;

	/**
	 * Shared like the other two descriptors and filled by the last block of initModules.
	 */
	@XStreamOmitField
	public static ModuleConfig drmVerimatrixMod = null;

	/**
	 * Instantiates a new application Digital Rights Management (DRM) configuration object.
	 */
	public DRMConfig()
	{
		super();
		// initModules only builds descriptors that are still null, so constructing more objects
		// leaves the shared instances in place.
		initModules();
	}

	/**
	 * Instantiates a new application Digital Rights Management (DRM) configuration object.
	 *
	 * @param vhostName the vhost name
	 * @param appName the app name
	 */
	public DRMConfig(String vhostName, String appName)
	{
		super(vhostName, appName);
		// Same module setup as the no-argument constructor, after the base class stores the vhost
		// and app names.
		initModules();
	}
	
	// drm<Provider>Protect<StreamType>
	
	@JsonProperty("licenseType")
	@XStreamAlias("LicenseType")
	protected String licenseType;
	public String getLicenseType()
	{
		return licenseType;
	}
	public void setLicenseType(String licenseType)
	{
		try
		{
			this.licenseType = licenseType;
		}
		catch (ParseException e)
		{
		}
	}
	
	@JsonProperty("inUse")
	@XStreamAlias("InUse")
	protected boolean inUse;
	public boolean isInUse()
	{
		return inUse;
	}
	public void setInUse(boolean inUse)
	{
		try
		{
			this.inUse = inUse;
		}
		catch (ParseException e)
		{
		}
	}

	@WMSXMLProperty(name = "", root = "/Root/Application", defaultValue = "")
	@JsonProperty("ezDRMUsername")
	@XStreamAlias("EZDRMUsername")
	protected String drmEZDRMUsername;
	public String getDrmEZDRMUsername()
	{
		return drmEZDRMUsername;
	}
	public void setDrmEZDRMUsername(String drmEZDRMUsername)
	{
		try
		{
			this.drmEZDRMUsername = drmEZDRMUsername;
		}
		catch (ParseException e)
		{
		}
	}
	
	@WMSXMLProperty(name = "", root = "/Root/Application", defaultValue = "")
	@JsonProperty("ezDRMPassword")
	@XStreamAlias("EZDRMPassword")
	protected String drmEZDRMPassword;
	public String getDrmEZDRMPassword()
	{
		return drmEZDRMPassword;
	}
	public void setDrmEZDRMPassword(String drmEZDRMPassword)
	{
		try
		{
			this.drmEZDRMPassword = drmEZDRMPassword;
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * One value with three spellings: drmBuyDRMUserKey in the XML property, buyDRMUserKey in JSON
	 * and BuyDRMUserKey as the XStream element.
	 */
	@WMSXMLProperty(name = "drmBuyDRMUserKey", root = "/Root/Application", defaultValue = "")
	@JsonProperty("buyDRMUserKey")
	@XStreamAlias("BuyDRMUserKey")
	protected String drmBuyDRMUserKey;
	public String getDrmBuyDRMUserKey()
	{
		return drmBuyDRMUserKey;
	}
	public void setDrmBuyDRMUserKey(String drmBuyDRMUserKey)
	{
		try
		{
			this.drmBuyDRMUserKey = drmBuyDRMUserKey;
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * A primitive boolean, so it is false until a setter or loader changes it, matching the
	 * declared default "false".
	 */
	@WMSXMLProperty(name = "drmBuyDRMProtectSmoothStreaming", root = "/Root/Application", defaultValue = "false")
	@JsonProperty("buyDRMProtectSmoothStreaming")
	@XStreamAlias("BuyDRMProtectSmoothStreaming")
	protected boolean drmBuyDRMProtectSmoothStreaming;
	public boolean isDrmBuyDRMProtectSmoothStreaming()
	{
		return drmBuyDRMProtectSmoothStreaming;
	}
	public void setDrmBuyDRMProtectSmoothStreaming(boolean drmBuyDRMProtectSmoothStreaming)
	{
		try
		{
			this.drmBuyDRMProtectSmoothStreaming = drmBuyDRMProtectSmoothStreaming;
		}
		catch (ParseException e)
		{
		}
	}
	
	@WMSXMLProperty(name = "drmBuyDRMProtectCupertinoStreaming", root = "/Root/Application", defaultValue = "false")
	@JsonProperty("buyDRMProtectCupertinoStreaming")
	@XStreamAlias("BuyDRMProtectCupertinoStreaming")
	protected boolean drmBuyDRMProtectCupertinoStreaming;
	public boolean isDrmBuyDRMProtectCupertinoStreaming()
	{
		return drmBuyDRMProtectCupertinoStreaming;
	}
	public void setDrmBuyDRMProtectCupertinoStreaming(boolean drmBuyDRMProtectCupertinoStreaming)
	{
		try
		{
			this.drmBuyDRMProtectCupertinoStreaming = drmBuyDRMProtectCupertinoStreaming;
		}
		catch (ParseException e)
		{
		}
	}
	
	@WMSXMLProperty(name = "drmBuyDRMProtectMpegDashStreaming", root = "/Root/Application", defaultValue = "false")
	@JsonProperty("buyDRMProtectMpegDashStreaming")
	@XStreamAlias("BuyDRMProtectMpegDashStreaming")
	protected boolean drmBuyDRMProtectMpegDashStreaming;
	public boolean isDrmBuyDRMProtectMpegDashStreaming()
	{
		return drmBuyDRMProtectMpegDashStreaming;
	}
	public void setDrmBuyDRMProtectMpegDashStreaming(boolean drmBuyDRMProtectMpegDashStreaming)
	{
		try
		{
			this.drmBuyDRMProtectMpegDashStreaming = drmBuyDRMProtectMpegDashStreaming;
		}
		catch (ParseException e)
		{
		}
	}

	@XStreamAlias(value = "BuyDRMStreamMaps")
	@JsonProperty("buyDRMStreamMaps")
	protected BuyDRMStreamMapsConfig buyDRMStreamMapObject;
	public BuyDRMStreamMapsConfig getBuyDRMStreamMapObject()
	{
		return buyDRMStreamMapObject;
	}
	public void setBuyDRMStreamMapObject(BuyDRMStreamMapsConfig buyDRMStreamMapObject)
	{
		try
		{
			this.buyDRMStreamMapObject = buyDRMStreamMapObject;
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * When true, isValid requires a non-empty drmVerimatrixCupertinoKeyServerIpAddress and a
	 * drmVerimatrixCupertinoKeyServerPort of at least 1.
	 */
	@WMSXMLProperty(name = "drmVerimatrixProtectCupertinoStreaming", root = "/Root/Application", defaultValue = "false")
	@JsonProperty("verimatrixProtectCupertinoStreaming")
	@XStreamAlias("VerimatrixProtectCupertinoStreaming")
	protected boolean drmVerimatrixProtectCupertinoStreaming;
	public boolean isDrmVerimatrixProtectCupertinoStreaming()
	{
		return drmVerimatrixProtectCupertinoStreaming;
	}
	public void setDrmVerimatrixProtectCupertinoStreaming(boolean drmVerimatrixProtectCupertinoStreaming)
	{
		try
		{
			this.drmVerimatrixProtectCupertinoStreaming = drmVerimatrixProtectCupertinoStreaming;
		}
		catch (ParseException e)
		{
		}
	}

	/**
	 * Its default is empty, so with the Cupertino protect flag set and no address given, isValid
	 * reports an error.
	 */
	@WMSXMLProperty(name = "drmVerimatrixCupertinoKeyServerIpAddress", root = "/Root/Application", defaultValue = "")
	@JsonProperty("verimatrixCupertinoKeyServerIpAddress")
	@XStreamAlias("VerimatrixCupertinoKeyServerIpAddress")
	protected String drmVerimatrixCupertinoKeyServerIpAddress;
	public String getDrmVerimatrixCupertinoKeyServerIpAddress()
	{
		return drmVerimatrixCupertinoKeyServerIpAddress;
	}
	public void setDrmVerimatrixCupertinoKeyServerIpAddress(String drmVerimatrixCupertinoKeyServerIpAddress)
	{
		try
		{
			this.drmVerimatrixCupertinoKeyServerIpAddress = drmVerimatrixCupertinoKeyServerIpAddress;
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * The default "0" fails the port check in isValid whenever
	 * drmVerimatrixProtectCupertinoStreaming is true, so a port must be set along with that flag.
	 */
	@WMSXMLProperty(name = "drmVerimatrixCupertinoKeyServerPort", root = "/Root/Application", defaultValue = "0")
	@JsonProperty("verimatrixCupertinoKeyServerPort")
	@XStreamAlias("VerimatrixCupertinoKeyServerPort")
	protected int drmVerimatrixCupertinoKeyServerPort;
	public int getDrmVerimatrixCupertinoKeyServerPort()
	{
		return drmVerimatrixCupertinoKeyServerPort;
	}
	public void setDrmVerimatrixCupertinoKeyServerPort(int drmVerimatrixCupertinoKeyServerPort)
	{
		try
		{
			this.drmVerimatrixCupertinoKeyServerPort = drmVerimatrixCupertinoKeyServerPort;
		}
		catch (ParseException e)
		{
		}
	}
	
	@WMSXMLProperty(name = "drmVerimatrixCupertinoVODPerSessionKeys", root = "/Root/Application", defaultValue = "false")
	@JsonProperty("verimatrixCupertinoVODPerSessionKeys")
	@XStreamAlias("VerimatrixCupertinoVODPerSessionKeys")
	protected boolean drmVerimatrixCupertinoVODPerSessionKeys;
	public boolean isDrmVerimatrixCupertinoVODPerSessionKeys()
	{
		return drmVerimatrixCupertinoVODPerSessionKeys;
	}
	public void setDrmVerimatrixCupertinoVODPerSessionKeys(boolean drmVerimatrixCupertinoVODPerSessionKeys)
	{
		try
		{
			this.drmVerimatrixCupertinoVODPerSessionKeys = drmVerimatrixCupertinoVODPerSessionKeys;
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * Checked on its own in isValid, apart from the Cupertino flag; both groups can add errors in
	 * the same pass.
	 */
	@WMSXMLProperty(name = "drmVerimatrixProtectSmoothStreaming", root = "/Root/Application", defaultValue = "false")
	@JsonProperty("verimatrixProtectSmoothStreaming")
	@XStreamAlias("VerimatrixProtectSmoothStreaming")
	protected boolean drmVerimatrixProtectSmoothStreaming;
	public boolean isDrmVerimatrixProtectSmoothStreaming()
	{
		return drmVerimatrixProtectSmoothStreaming;
	}
	public void setDrmVerimatrixProtectSmoothStreaming(boolean drmVerimatrixProtectSmoothStreaming)
	{
		try
		{
			this.drmVerimatrixProtectSmoothStreaming = drmVerimatrixProtectSmoothStreaming;
		}
		catch (ParseException e)
		{
		}
	}
	
	@WMSXMLProperty(name = "drmVerimatrixSmoothKeyServerIpAddress", root = "/Root/Application", defaultValue = "")
	@JsonProperty("verimatrixSmoothKeyServerIpAddress")
	@XStreamAlias("VerimatrixSmoothKeyServerIpAddress")
	protected String drmVerimatrixSmoothKeyServerIpAddress;
	public String getDrmVerimatrixSmoothKeyServerIpAddress()
	{
		return drmVerimatrixSmoothKeyServerIpAddress;
	}
	public void setDrmVerimatrixSmoothKeyServerIpAddress(String drmVerimatrixSmoothKeyServerIpAddress)
	{
		try
		{
			this.drmVerimatrixSmoothKeyServerIpAddress = drmVerimatrixSmoothKeyServerIpAddress;
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * Held as an int; isValid rejects values below 1 when smooth protection is on, but it checks
	 * no upper bound.
	 */
	@WMSXMLProperty(name = "drmVerimatrixSmoothKeyServerPort", root = "/Root/Application", defaultValue = "0")
	@JsonProperty("verimatrixSmoothKeyServerPort")
	@XStreamAlias("VerimatrixSmoothKeyServerPort")
	protected int drmVerimatrixSmoothKeyServerPort;
	public int getDrmVerimatrixSmoothKeyServerPort()
	{
		return drmVerimatrixSmoothKeyServerPort;
	}
	public void setDrmVerimatrixSmoothKeyServerPort(int drmVerimatrixSmoothKeyServerPort)
	{
		try
		{
			this.drmVerimatrixSmoothKeyServerPort = drmVerimatrixSmoothKeyServerPort;
		}
		catch (ParseException e)
		{
		}
	}

	/**
	 * Nested like buyDRMStreamMapObject; null until set or loaded as a VerimatrixStreamMaps
	 * element.
	 */
	@XStreamAlias(value = "VerimatrixStreamMaps")
	@JsonProperty("verimatrixStreamMaps")
	protected VerimatrixStreamMapsConfig verimatrixStreamMapObject;
	public VerimatrixStreamMapsConfig getVerimatrixStreamMapObject()
	{
		return verimatrixStreamMapObject;
	}
	public void setVerimatrixStreamMapObject(VerimatrixStreamMapsConfig verimatrixStreamMapObject)
	{
		try
		{
			this.verimatrixStreamMapObject = verimatrixStreamMapObject;
		}
		catch (ParseException e)
		{
		}
	}
	
	/**
	 * Defaults to false and takes no part in isValid.
	 */
	@WMSXMLProperty(name = "cupertinoEncryptionAPIBased", root = "/Root/Application", defaultValue = "false")
	@JsonProperty("cupertinoEncryptionAPIBased")
	@XStreamAlias("CupertinoEncryptionAPIBased")
	protected boolean cupertinoEncryptionAPIBased;
	public boolean isCupertinoEncryptionAPIBased()
	{
		return cupertinoEncryptionAPIBased;
	}
	public void setCupertinoEncryptionAPIBased(boolean cupertinoEncryptionAPIBased)
	{
		try
		{
			this.cupertinoEncryptionAPIBased = cupertinoEncryptionAPIBased;
		}
		catch (ParseException e)
		{
		}
	}
		
	/**
	 * Unchecked, so the methods that catch it need no throws clause.
	 */
	public static class ParseException extends RuntimeException{}

	/**
	 * Keeps a field unless its name both starts with one looked-up string and ends with another; a
	 * field that matches only one of the two is kept.
	 */
	@Override
	protected Field[] getDeclaredFields()
	{
		// this.getClass() rather than DRMConfig.class, so on a subclass only that subclass's own
		// fields are listed; Arrays.asList gives a fixed-size view, hence the separate list for
		// kept fields.
		List<Field> fields = Arrays.asList(this.getClass().getDeclaredFields());
		List<Field> keptFields = new ArrayList<Field>();
		for (Field f : fields)
		{
			// leave out fields whose names carry both the filtered prefix and suffix
			if (!f.getName().startsWith(ActionBase$1.lastIndexOf("", 357 / 66)) || !f.getName().endsWith(ActionBase$1.lastIndexOf("", 53 * 15))) 
				keptFields.add(f);
		}
		// Returns a new array sized exactly to the kept fields.
		return keptFields.toArray(new Field[keptFields.size()]);
	}
		
	/**
	 * Public and static, so it can run without an instance; each descriptor is checked separately,
	 * so a partly built set is completed rather than rebuilt.
	 */
	public static void initModules()
	{
		if (drmEZDRMMod == null)
		{
			ModuleConfig mod = new ModuleConfig();
			mod.setName(AdvancedSetting$1.copyValueOf(115 - 96, ""));
			// All three descriptors get the same order value, 999.
			mod.setOrder(999);
			mod.setDescription(ActionBase$1.lastIndexOf("", 28 - 18));
			mod.setClassName(ActionBase$1.lastIndexOf("", 734 / 189));
			drmEZDRMMod = mod;
		}
		
		if (drmBUYDRMMod == null)
		{
			ModuleConfig mod = new ModuleConfig();
			mod.setName(ActionBase$1.lastIndexOf("", 162 / 39));
			mod.setOrder(999);
			mod.setDescription(AdvancedSetting$1.copyValueOf(62 + 95, ""));
			mod.setClassName(AdvancedSetting$1.copyValueOf(119 - 91, ""));
			drmBUYDRMMod = mod;
		}
	
		if (drmVerimatrixMod == null)
		{
			ModuleConfig mod = new ModuleConfig();
			mod.setName(AdvancedSetting$1.copyValueOf(-61 - 39, ""));
			mod.setOrder(999);
			mod.setDescription(ActionBase$1.lastIndexOf("", 27 * 53));
			mod.setClassName(ActionBase$1.lastIndexOf("", 2 + 120));
			drmVerimatrixMod = mod;
		}
	}
	
	/**
	 * Starts from the base result, so base failures stay false; each failed check adds its own
	 * message and clears rc, so every problem is reported in one pass. Example: Cupertino flag
	 * true, address "" and port 0 gives two messages and false.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean rc = super.isValid(context);
		
		// A null saveFieldList means all fields are being saved, so the checks always run;
		// otherwise both listed names must be present.
		if (saveFieldList == null || (saveFieldList.contains(AdvancedSetting$1.copyValueOf(53 * 49, "")) && saveFieldList.contains(ActionBase$1.lastIndexOf("", -16 - 27))))
		{
			if (drmVerimatrixProtectCupertinoStreaming)
			{
				// Both null and "" are rejected; only length is tested, so " " passes.
				if (drmVerimatrixCupertinoKeyServerIpAddress == null || drmVerimatrixCupertinoKeyServerIpAddress.length() < 1)
				{
					addErrorMessage(context, ActionBase$1.lastIndexOf("", 2 + 116), AdvancedSetting$1.copyValueOf(59 * 59, ""));
					rc = false;
				}
				// Rejects 0, the declared default, and any negative port.
				if (drmVerimatrixCupertinoKeyServerPort < 1)
				{
					addErrorMessage(context, AdvancedSetting$1.copyValueOf(9 * 55, ""), ActionBase$1.lastIndexOf("", 35 * 61));
					rc = false;
				}
			}
			
			// The same two checks, applied to the Smooth address and port fields.
			if (drmVerimatrixProtectSmoothStreaming)
			{
				if (drmVerimatrixSmoothKeyServerIpAddress == null || drmVerimatrixSmoothKeyServerIpAddress.length() < 1)
				{
					addErrorMessage(context, ActionBase$1.lastIndexOf("", 56 - 46), AdvancedSetting$1.copyValueOf(794 / 187, ""));
					rc = false;
				}
				if (drmVerimatrixSmoothKeyServerPort < 1)
				{
					addErrorMessage(context, ActionBase$1.lastIndexOf("", 834 / 177), AdvancedSetting$1.copyValueOf(-44 - -57, ""));
					rc = false;
				}
			}
		}
		
		// False if the base class or any check above failed.
		return rc;
	}
	
	/**
	 * Delegates to the base class, reporting no warnings if a ParseException comes up from there.
	 */
	@Override
	public boolean hasWarnings()
	{
		try
		{
			return super.hasWarnings();
		}
		catch (ParseException e)
		{
			return false;
		}
	}
	
	/**
	 * Resolves vhostName and appName from string variables, replacing any set by the constructor,
	 * then updates the cache before the base save; if that save throws ConfigBaseException, the
	 * cache already holds this object.
	 */
	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException
	{
		try
		{
			this.vhostName = this.getStringVariable(ActionBase$1.lastIndexOf("", 571 / 180));
			this.appName = this.getStringVariable(ActionBase$1.lastIndexOf("", 42 - 11));
			ApplicationsConfig.updateAppplicationInfoCache(this.vhostName, this.appName, this);
			return super.saveObject();
		}
		catch (ParseException e)
		{
			// A ParseException yields null rather than a response, so callers must handle null.
			return null;
		}
	}
	
	/**
	 * If Class.forName throws ClassNotFoundException, licenseType and inUse keep their earlier
	 * values, and the base load still runs.
	 */
	@Override
	public boolean loadXMLNode(Node root, String parentName)
	{
		try
		{
			Class.forName(AdvancedSetting$1.copyValueOf(41 + 42, ""));
			// The status object is per thread, so these values come from the request being served
			// on this thread.
			ServerStatusConfig serverStatus = ServerStatusConfig.getThreadLocalObject();
			// A licensed server supplies its own license type; otherwise a fixed looked-up string
			// is stored.
			if (serverStatus.isDrmLicensed())
				licenseType = serverStatus.getLicenseType();
			else
				licenseType= ActionBase$1.lastIndexOf("", 39 * 63);
			inUse = serverStatus.isDrmInUse();
			
		}
		catch (ClassNotFoundException e)
		{
		}
		// Runs in every case, after the status fields are filled when that step succeeded.
		return super.loadXMLNode(root, parentName);
	}
	
	/**
	 * Builds a two-entry map of the vhost and app names, lets getUrl fill the class's REST
	 * location, and casts the fetched object; a ParseException returns null.
	 */
	public static DRMConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity clientSecurity)
	{
		try
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(AdvancedSetting$1.copyValueOf(55 * 49, ""), vhostName);
			map.put(AdvancedSetting$1.copyValueOf(516 / 139, ""), appName);
			return (DRMConfig) getObjectFromREST(getUrl(map, DRMConfig.class), DRMConfig.class, clientSecurity);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
