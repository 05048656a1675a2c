/*
 * Gathers a read-only status snapshot of the running server, served over the GET REST resource
 * declared on the class and written out as JSON through the @JsonProperty names and as XML through
 * the XStream aliases. loadObject runs super.loadObject first, then fills the fields from
 * ServerTuneConfig, VHostsConfig, per-vhost ApplicationsConfig, ReleaseInfo, JVM system
 * properties, the platform MBean server and the Server singleton. After that it lets any of the
 * private override fields replace a detected value, but only when that override's key is absent
 * from missingVariables. getThreadLocalObject keeps one loaded instance per thread, and
 * getObjectFromREST fetches an instance through ConfigBase instead of building one locally.
 */
package com.lanteza.wms.rest.server;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.bootstrap.BootstrapOperatingSystemUtils;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSFieldName;
import com.lanteza.wms.rest.WMSStringCollectionConverter;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.vhosts.VHostShortObject;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.rest.vhosts.applications.AppShortObject;
import com.lanteza.wms.rest.vhosts.applications.ApplicationsConfig;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.management.MBeanServer;

import org.apache.commons.lang.SystemUtils;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XStreamAlias("ServerStatus")
@WMSConfig(restVerbs = { "GET" }, releaseBuild = 15089L, xmlFilename = "Server.xml", restLocation = "/v2/servers/{serverName}/status")
@WMSDescription(text = "Server Status", get = "Retrieves the server Status")
public class ServerStatusConfig extends ConfigBase
{
	// The initializers here are only defaults. loadObject overwrites WSEName, serverVersion and
	// serverBuild unconditionally, but only once the Class.forName check has passed.
	@JsonProperty("wseName")
	@XStreamAlias("WSEName")
	protected String WSEName = AdvancedSetting$1.copyValueOf(171 / 45, "");

	@JsonProperty("serverVersion")
	@XStreamAlias("ServerVersion")
	protected String serverVersion  = ActionBase$1.lastIndexOf("", 672 / 110);

	@JsonProperty("serverBuild")
	@XStreamAlias("ServerBuild")
	protected String serverBuild  = AdvancedSetting$1.copyValueOf(27 * 33, "");

	@JsonProperty("licenseType")
	@XStreamAlias("LicenseType")
	protected String licenseType = AdvancedSetting$1.copyValueOf(41 * 43, "");

	// Keeps its initializer unless loadObject finds a source value of six or more characters, or
	// the matching override is applied.
	@JsonProperty("licenseExpireDate")
	@XStreamAlias("LicenseExpireDate")
	protected String licenseExpireDate = AdvancedSetting$1.copyValueOf(50 - 28, "");

	// Left null until loadObject picks one of three values by matching the tuned heap-size
	// setting.
	@JsonProperty("serverMode")
	@XStreamAlias("ServerMode")
	protected String serverMode;

	@JsonProperty("osName")
	@XStreamAlias("OSName")
	protected String osName;

	@JsonProperty("osVersion")
	@XStreamAlias("OSVersion")
	protected String osVersion;

	@JsonProperty("osArchitecture")
	@XStreamAlias("OSArchitecture")
	protected String osArchitecture;

	@JsonProperty("osBitness")
	@XStreamAlias("OSBitness")
	protected String osBitness;

	// Filled from BootstrapOperatingSystemUtils with the MBean server, which may be null, and 0L
	// as the second argument; availableMemory is filled the same way.
	@JsonProperty("totalMemory")
	@XStreamAlias("TotalMemory")
	protected long totalMemory;

	@JsonProperty("availableMemory")
	@XStreamAlias("AvailableMemory")
	protected long availableMemory;

	// Runtime.availableProcessors, so this is the count visible to the JVM, not necessarily the
	// machine's physical cores.
	@JsonProperty("processorCores")
	@XStreamAlias("ProcessorCores")
	protected int processorCores;

	@JsonProperty("gpuAcceleration")
	@XStreamAlias("GPUAcceleration")
	protected String gpuAcceleration;

	@JsonProperty("javaVersion")
	@XStreamAlias("JavaVersion")
	protected String javaVersion;

	@JsonProperty("javaVMVersion")
	@XStreamAlias("JavaVMVersion")
	protected String javaVMVersion;

	@JsonProperty("javaBitness")
	@XStreamAlias("JavaBitness")
	protected String javaBitness;

	@JsonProperty("javaName")
	@XStreamAlias("JavaName")
	protected String javaName;

	@JsonProperty("javaVendor")
	@XStreamAlias("JavaVendor")
	protected String javaVendor;

	@JsonProperty("javaHome")
	@XStreamAlias("JavaHome")
	protected String javaHome;

	// Whole mebibytes of Runtime.maxMemory followed by a suffix string; for example 2147483648
	// bytes / 1048576 gives 2048.
	@JsonProperty("javaMaxHeapSize")
	@XStreamAlias("JavaMaxHeapSize")
	protected String javaMaxHeapSize;

	@JsonProperty("timeRunning")
	@XStreamAlias("TimeRunning")
	protected double timeRunning;

	@JsonProperty("currentConnections")	@XStreamAlias("CurrentConnections")
	protected long currentConnections;

	@JsonProperty("maxConnections")	@XStreamAlias("MaxConnections")
	protected long maxConnections;

	// Taken from Server.getPublishersMaximum.
	@JsonProperty("maxIncommingStreams")
	@XStreamAlias("MaxIncommingStreams")
	protected long maxIncommingStreams;

	@JsonProperty("restAPIAvailable")
	@XStreamAlias("")
	protected boolean restAPIAvailable;

	@JsonProperty("httpOriginAvailable") @XStreamAlias("HTTPOriginAvailable") 
	protected boolean httpOriginAvailable;

	// Derived in loadObject as transcoderLicenses != 0, then possibly replaced by its override, so
	// the two fields can disagree when only one of them is overridden.
	@JsonProperty("transcoderLicensed")  @XStreamAlias("TranscoderLicensed") 
	public boolean transcoderLicensed;

	@JsonProperty("transcoderAvailable") @XStreamAlias("TranscoderAvailable") 
	public boolean transcoderAvailable;

	@JsonProperty("transcoderWatermark")
	@XStreamAlias("TranscoderWatermark")
	public boolean transcoderWatermark;

	@JsonProperty("transcoderLicenses")
	@XStreamAlias("TranscoderLicenses")
	public int transcoderLicenses;

	@JsonProperty("transcoderLicensesInUse")
	@XStreamAlias("TranscoderLicensesInUse")
	public int transcoderLicensesInUse;

	// Each entry is the vhost id followed directly by the application id. An application enabled
	// for several features appears in each matching list.
	@JsonProperty("transcoderApplications")
	@XStreamAlias("TranscoderApplications")
	@XStreamConverter(WMSStringCollectionConverter.class)
	public List<String> transcoderApplications;

	@JsonProperty("dvrLicensed")
	@XStreamAlias("DVRLicensed")
	public boolean dvrLicensed;

	@JsonProperty("dvrInUse")
	@XStreamAlias("DVRInUse")
	public boolean dvrInUse;

	@JsonProperty("dvrApplications")
	@XStreamAlias("DVRApplications")
	@XStreamConverter(WMSStringCollectionConverter.class)
	public List<String> dvrApplications;

	@JsonProperty("drmLicensed")
	@XStreamAlias("DRMLicensed")
	public boolean drmLicensed;

	@JsonProperty("drmInUse")
	@XStreamAlias("DRMInUse")
	public boolean drmInUse;

	@JsonProperty("drmApplications")
	@XStreamAlias("DRMApplications")
	@XStreamConverter(WMSStringCollectionConverter.class)
	public List<String> drmApplications;

	// Replaced per operating system in loadObject; on systems that are neither Windows, Linux nor
	// macOS the initializer value stays.
	@JsonProperty("nativeBase")
	@XStreamAlias("NativeBase")
	public String nativeBase = AdvancedSetting$1.copyValueOf(27 * 55, "");

	// Override fields are excluded from XML by @XStreamOmitField and from JSON by the disabled
	// auto-detection. They are tied to debug properties under /Root/Server/RESTInterface.
	@XStreamOmitField
	@WMSFieldName(name="overrideServerVersion")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideServerVersion")
	private String overrideServerVersion = null;

	@XStreamOmitField
	@WMSFieldName(name="overrideTranscoderLicensed")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideTranscoderLicensed")
	private boolean overrideTranscoderLicensed = false;

	@XStreamOmitField
	@WMSFieldName(name="overrideTranscoderAvailable")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideTranscoderAvailable")
	private boolean overrideTranscoderAvailable = false;

	// -99 is the initializer for both int overrides. If the key is present, whatever value the
	// field holds is copied into transcoderLicenses unchanged.
	@XStreamOmitField
	@WMSFieldName(name="overrideTranscoderLicenses")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideTranscoderLicenses")
	private int overrideTranscoderLicenses = -99;

	@XStreamOmitField
	@WMSFieldName(name="overrideTranscoderLicensesInUse")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideTranscoderLicensesInUse")
	private int overrideTranscoderLicensesInUse = -99;

	@XStreamOmitField
	@WMSFieldName(name="overrideDVRLicensed")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideDVRLicensed")
	private boolean overrideDVRLicensed = false;

	@XStreamOmitField
	@WMSFieldName(name="overrideDVRInUse")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideDVRInUse")
	private boolean overrideDVRInUse = false;

	@XStreamOmitField
	@WMSFieldName(name="overrideDRMLicensed")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideDRMLicensed")
	private boolean overrideDRMLicensed = false;

	@XStreamOmitField
	@WMSFieldName(name="overrideDRMInUse")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideDRMInUse")
	private boolean overrideDRMInUse = false;

	@XStreamOmitField
	@WMSFieldName(name="overrideNativeBase")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideNativeBase")
	private String overrideNativeBase = null; 
	
	@XStreamOmitField
	@WMSFieldName(name="overrideLicenseType")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideLicenseType")	
	private String overrideLicenseType = null;

	@XStreamOmitField
	@WMSFieldName(name="overrideLicenseExpireDate")
	@WMSXMLProperty(root="/Root/Server/RESTInterface",name="debugRESTOverrideLicenseExpireDate")
	private String overrideLicenseExpireDate = null;

	public String getWSEName()
	{
		return WSEName;
	}
	
 	public String getServerVersion()
	{
		return serverVersion;
	}
	
 	public String getServerBuild()
	{
		return serverBuild;
	}
	
 	public String getLicenseType()
	{
		return licenseType;
	}
	
 	public String getServerMode()
	{
		return serverMode;
	}
	
 	public String getOsArchitecture()
	{
		return osArchitecture;
	}
	
 	public String getOsBitness()
	{
		return osBitness;
	}
	
 	public long getTotalMemory()
	{
		return totalMemory;
	}
	
 	public long getAvailableMemory()
	{
		return availableMemory;
	}
	
 	public int getProcessorCores()
	{
		return processorCores;
	}
	
 	public String getGpuAcceleration()
	{
		return gpuAcceleration;
	}
	
 	public String getJavaVersion()
	{
		return javaVersion;
	}
	
 	public String getJavaBitness()
	{
		return javaBitness;
	}
	
 	public String getNativeBase()
	{
		return nativeBase;
	}
	
 	public boolean isTranscoderAvailable()
	{
		return transcoderAvailable;
	}
	
 	public boolean isOverrideTranscoderAvailable()
	{
		return overrideTranscoderAvailable;
	}
	
 	public boolean isTranscoderLicensed()
	{
		return transcoderLicensed;
	}
	
 	public int getTranscoderLicenses()
	{
		return transcoderLicenses;
	}
	
 	public int getTranscoderLicensesInUse()
	{
		return transcoderLicensesInUse;
	}
	
 	// Reads the same field as isOverrideTranscoderLicensed; likewise getOverrideLicenses and
 	// getOverrideLicensesInUse mirror the getOverrideTranscoder methods.
 	public boolean isOverrideLicensed()
	{
		return overrideTranscoderLicensed;
	}
	
 	public int getOverrideLicenses()
	{
		return overrideTranscoderLicenses;
	}
	
 	public int getOverrideLicensesInUse()
	{
		return overrideTranscoderLicensesInUse;
	}
	
 	public String getOverrideNativeBase()
	{
		return overrideNativeBase;
	}
	
 	public String getLicenseExpireDate()
	{
		return licenseExpireDate;
	}
	
 	public long getCurrentConnections()
	{
		return currentConnections;
	}
	
 	public double getTimeRunning()
	{
		return timeRunning;
	}
	
 	public boolean isDvrLicensed()
	{
		return dvrLicensed;
	}
	
 	public boolean isDvrInUse()
	{
		return dvrInUse;
	}
	
 	public boolean isDrmLicensed()
	{
		return drmLicensed;
	}
	
 	public boolean isDrmInUse()
	{
		return drmInUse;
	}
	
 	public boolean isOverrideTranscoderLicensed()
	{
		return overrideTranscoderLicensed;
	}
	
 	public int getOverrideTranscoderLicenses()
	{
		return overrideTranscoderLicenses;
	}
	public int getOverrideTranscoderLicensesInUse()
	{
		return overrideTranscoderLicensesInUse;
	}
	
 	public boolean isOverrideDVRLicensed()
	{
		return overrideDVRLicensed;
	}
	
 	public boolean isOverrideDVRInUse()
	{
		return overrideDVRInUse;
	}
	
 	public boolean isOverrideDRMLicensed()
	{
		return overrideDRMLicensed;
	}
	
 	public boolean isOverrideDRMInUse()
	{
		return overrideDRMInUse;
	}
	
	public String getOsName()
	{
		return osName;
	}
	
	public String getOsVersion()
	{
		return osVersion;
	}
	
	public String getJavaVMVersion()
	{
		return javaVMVersion;
	}
	
	public String getJavaName()
	{
		return javaName;
	}
	
	public String getJavaVendor()
	{
		return javaVendor;
	}
	
	public String getJavaHome()
	{
		return javaHome;
	}
	
	public String getJavaMaxHeapSize()
	{
		return javaMaxHeapSize;
	}
	public long getMaxConnections()
	{
		return maxConnections;
	}
	
	public long getMaxIncommingStreams()
	{
		return maxIncommingStreams;
	}
	
	public String getOverrideServerVersion()
	{
		return overrideServerVersion;
	}
	
	public  String getOverrideLicenseType()
	{
		return overrideLicenseType;
	}
	
	public  String getOverrideLicenseExpireDate()
	{
		return overrideLicenseExpireDate;
	}
	
	public  List<String> getTranscoderApplications()
	{
		return transcoderApplications;
	}
	
	public List<String> getDvrApplications()
	{
		return dvrApplications;
	}
	
	public  List<String> getDrmApplications()
	{
		return drmApplications;
	}
	
	public boolean isRestAPIAvailable()
	{
		return restAPIAvailable;
	}
	
	public boolean isHttpOriginAvailable()
	{
		return httpOriginAvailable;
	}

	
	public  boolean isTranscoderWatermark()
	{
		return transcoderWatermark;
	}
	@Override
	public boolean loadObject()
	{
		// Must run before the override block, because that block reads missingVariables to decide
		// which overrides to apply.
		super.loadObject();

		try { 

			// If this class lookup fails, ClassNotFoundException jumps straight to the final
			// catch. No status is collected, every field keeps its initializer, and the method
			// still returns true.
			Class.forName(AdvancedSetting$1.copyValueOf(37 * 55, ""));

			// Each helper config is loaded here before use: the tune config supplies the heap
			// size, and the vhost list drives the application scan further down.
			ServerTuneConfig stcfg=new ServerTuneConfig(); stcfg.loadObject();

			VHostsConfig vhosts=new VHostsConfig(); vhosts.loadObject();

			// The heap-size text is lower-cased and tested against two substrings in order. The
			// first match picks serverMode, and anything matching neither gets the third value.
			if(stcfg.getHeapSize().toLowerCase().contains(AdvancedSetting$1.copyValueOf(245 / 39, ""))) 
				serverMode=ActionBase$1.lastIndexOf("", 1405 / 207);

			else  if(stcfg.getHeapSize().toLowerCase().contains(AdvancedSetting$1.copyValueOf(120 + 44, "")))
				serverMode=ActionBase$1.lastIndexOf("", 6 - -32);

			else  
				serverMode=ActionBase$1.lastIndexOf("", 21 * 29);

			licenseType=ServerLicensesConfig.getServerLicenseType();

			MediaStreamBase.sinfo.get(AdvancedSetting$1.copyValueOf(9 * 25, ""));

			MediaStreamBase.sinfo.get(AdvancedSetting$1.copyValueOf(-17 - 2, ""));
			
			String str1 = null;

			// The value is converted to text only when this lookup returns non-null. Otherwise
			// str1 stays null and licenseExpireDate keeps its default.
			Object obj = MediaStreamBase.sinfo.get(AdvancedSetting$1.copyValueOf(569 / 100, ""));
			if (obj != null)
				str1 = MediaStreamBase.sinfo.get(ActionBase$1.lastIndexOf("", 91 + 6)).toString();

			if (str1 != null){
				// Only the first six characters are used, appended as three two-character pieces
				// after a prefix. For example, "ABCDEFGH" contributes "AB", "CD" and "EF", and the
				// last two characters are dropped.
				if(str1.length() >= 6)
					licenseExpireDate=ActionBase$1.lastIndexOf("", 68 + 97)+str1.subSequence(0, 2)+""+str1.substring(2, 4)+""+str1.substring(4, 6);
			}
			  
			this.WSEName = MediaStreamBase.p;
			
			this.serverVersion = ReleaseInfo.getVersion();

			// The build number is turned into a String by concatenation, so a numeric value
			// appears in decimal form.
			this.serverBuild = ReleaseInfo.getBuildNumber()+"";

			MBeanServer mBServer = null;

			// A failure to get the platform MBean server is swallowed here. mBServer then stays
			// null and is passed on as null to both memory lookups.
			try {
				mBServer = ManagementFactory.getPlatformMBeanServer();
			} catch (Exception e) {
			}

			long totalMemory = BootstrapOperatingSystemUtils.getTotalPhysicalMemorySize(mBServer,0L);
			long freeMemory = BootstrapOperatingSystemUtils.getFreePhysicalMemorySize(mBServer,0L);

			// OS name, version and architecture come from JVM system properties, while osBitness
			// is set to a fixed string rather than read from the system.
			osName = System.getProperty(AdvancedSetting$1.copyValueOf(43 * 3, ""));
			osVersion = System.getProperty(AdvancedSetting$1.copyValueOf(19 * 49, ""));
			osArchitecture = System.getProperty(AdvancedSetting$1.copyValueOf(302 / 49, ""));
			osBitness = AdvancedSetting$1.copyValueOf(49 * 59, "");

			this.totalMemory = totalMemory;
			this.availableMemory = freeMemory;
			processorCores = Runtime.getRuntime().availableProcessors();

			gpuAcceleration=ActionBase$1.lastIndexOf("", 62 - -37);

			javaVersion = System.getProperty(AdvancedSetting$1.copyValueOf(-38 - 40, ""));
			javaVMVersion = System.getProperty(AdvancedSetting$1.copyValueOf(35 * 45, ""));
			javaBitness  = System.getProperty(ActionBase$1.lastIndexOf("", -61 - -25));

			javaName = System.getProperty(AdvancedSetting$1.copyValueOf(18 + 86, ""));
			javaVendor = System.getProperty(AdvancedSetting$1.copyValueOf(107 - 45, ""));
			javaHome = System.getProperty(ActionBase$1.lastIndexOf("", 51 * 61));
			// Integer division truncates, so 1.5 MiB of max heap reports as 1.
			javaMaxHeapSize = (Runtime.getRuntime().maxMemory() / 1048576L)+AdvancedSetting$1.copyValueOf(-63 - 27, "");

			// Connection counts and uptime are read once at load time, so the snapshot does not
			// track later changes.
			Server server = Server.getInstance();
			currentConnections = server.getConnectionCounter().getCurrent();
			maxConnections = server.getConnectionsMaximum();
			maxIncommingStreams = server.getPublishersMaximum();
			timeRunning  = server.getTimeRunningSeconds();

			// Only the first matching SystemUtils flag applies, in the order Windows, Linux,
			// macOS.
			if (SystemUtils.IS_OS_WINDOWS)             
				nativeBase=ActionBase$1.lastIndexOf("", 51 - 47);
			else if (SystemUtils.IS_OS_LINUX)
				nativeBase=AdvancedSetting$1.copyValueOf(13 * 59, "");
			else if (SystemUtils.IS_OS_MAC_OSX)
			
				nativeBase=ActionBase$1.lastIndexOf("", 9 * 15);

			httpOriginAvailable = server.isHTTPOriginAvailable();
			restAPIAvailable = server.isRESTAPIAvailable();

			transcoderAvailable = LiveStreamTranscoder.isTranscoderAvailable(false);

			transcoderWatermark= server.isTranscoderWatermark();

			// The long total is narrowed to int, and transcoderLicensed follows from it: 0 gives
			// false and 3 gives true.
			transcoderLicenses =(int)server.getTranscoderLicenseTotal();
			transcoderLicensed=transcoderLicensed=transcoderLicenses==0?
					false:true;

			transcoderLicensesInUse=(int)server.getTranscoderLicenseInUse();

			dvrLicensed =server.isDVRAvailable();
			dvrInUse = server.isDVRInUse();
			drmLicensed = server.isDRMAvailable();
			drmInUse = server.isDRMInUse();

			// Fresh lists on every call, so loading the same object again does not duplicate
			// entries.
			dvrApplications=new ArrayList<String>();
			drmApplications=new ArrayList<String>();
			transcoderApplications=new ArrayList<String>();

			// Each vhost's application list is loaded separately, and each application is tested
			// against each of the three feature flags on its own.
			for (VHostShortObject vhost:  vhosts.getVhosts2()){

				ApplicationsConfig appcfg=new ApplicationsConfig(vhost.getId());
				appcfg.loadObject();

				for (AppShortObject app:  appcfg.getApplicationsList()){
					
					if(app.getDvrEnabled()){
						dvrApplications.add(vhost.getId()+""+app.getId());
					}
					if(app.getDrmEnabled()){
						drmApplications.add(vhost.getId()+""+app.getId());
					}
					if(app.getTranscoderEnabled()){
						transcoderApplications.add(vhost.getId()+""+app.getId());
					}

				}

			}
			// debug overrides that are configured replace the detected values
			if (!this.missingVariables.contains(AdvancedSetting$1.copyValueOf(849 / 172, "")))
				transcoderAvailable = overrideTranscoderAvailable;
			// Because the overrides run after all detection, a configured override always wins
			// over the detected value of the same field.
			if (!this.missingVariables.contains(ActionBase$1.lastIndexOf("", -62 - 14)))
				transcoderLicensed = overrideTranscoderLicensed;
			if (!this.missingVariables.contains(ActionBase$1.lastIndexOf("", 43 * 35)))
				transcoderLicenses = overrideTranscoderLicenses;
			if (!this.missingVariables.contains(ActionBase$1.lastIndexOf("", 21 * 49)))
				transcoderLicensesInUse = overrideTranscoderLicensesInUse;
			if (!this.missingVariables.contains(AdvancedSetting$1.copyValueOf(728 / 242, "")))
				dvrLicensed = overrideDVRLicensed;
			if (!this.missingVariables.contains(AdvancedSetting$1.copyValueOf(44 + 122, "")))
				dvrInUse = overrideDVRInUse;
			if (!this.missingVariables.contains(AdvancedSetting$1.copyValueOf(3 - 41, "")))
				drmLicensed = overrideDRMLicensed;
			if (!this.missingVariables.contains(ActionBase$1.lastIndexOf("", 697 / 203)))
				drmInUse = overrideDRMInUse;
			if (!this.missingVariables.contains(ActionBase$1.lastIndexOf("", 35 - 60)))
				licenseType = overrideLicenseType;
			if (!this.missingVariables.contains(AdvancedSetting$1.copyValueOf(53 * 41, "")))
				licenseExpireDate = overrideLicenseExpireDate;
			if (!this.missingVariables.contains(ActionBase$1.lastIndexOf("", 4 - 19)))
				nativeBase = overrideNativeBase;
			if (!this.missingVariables.contains(ActionBase$1.lastIndexOf("", 40 - 6)))
				serverVersion = overrideServerVersion;

		}catch (ClassNotFoundException e) {
		}
		// Returns true on every path, including when the class check failed and nothing was
		// collected.
		return true;
	}

	// Delegates the fetch to ConfigBase using the URL it derives for this class, and yields null
	// when a ServerStatusConfigException is thrown.
	public static ServerStatusConfig getObjectFromREST(WMSClientSecurity clientsec){
		try{
			return((ServerStatusConfig) ConfigBase.getObjectFromREST(ConfigBase.getUrl(ServerStatusConfig.class),
					ServerStatusConfig.class, clientsec));} catch (ServerStatusConfigException e){ return null;}
	}

	/** User thread local object **/
	public static ServerStatusConfig getThreadLocalObject(){

		// The per-thread map is created lazily on first use, then read back from the ThreadLocal
		// so the code continues with the stored instance.
		HashMap<String, ConfigBase> userHash =
				ConfigBase.getUserthreadlocal().get();
		if (userHash == null){
			ConfigBase.getUserthreadlocal().set(new HashMap<String, ConfigBase>());
			userHash =
					ConfigBase.getUserthreadlocal().get();
		}
		String classname = ServerStatusConfig.class.getSimpleName();
		// Keyed by simple class name. The first call on a thread loads and caches the object, and
		// later calls on that thread return that same snapshot without reloading.
		if (!userHash.containsKey(classname)){
			ServerStatusConfig obj = new ServerStatusConfig();
			obj.loadObject();
			userHash.put(classname, obj);
		}
		return (ServerStatusConfig) userHash.get(classname);
	}
}
