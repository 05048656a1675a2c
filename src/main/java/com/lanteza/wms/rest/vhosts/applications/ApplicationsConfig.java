package com.lanteza.wms.rest.vhosts.applications;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.vhosts.VHostsConfig;
import com.lanteza.wms.rest.vhosts.applications.drm.DRMConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The applications of a vhost: the folders of the vhost's configuration folder that hold an
 * Application.xml. What each application has enabled is kept in the application-info cache, so
 * an application's settings are read once, until they are saved again.
 */
public class ApplicationsConfig
{
	private static final String APPLICATION_XML = "Application.xml";

	// vhost name -> application name -> application info
	private static final Map<String, Map<String, AppShortObject>> applicationInfoCache = new HashMap<String, Map<String, AppShortObject>>();

	protected String vhostName;

	protected List<AppShortObject> applicationsList = new ArrayList<AppShortObject>();

	public ApplicationsConfig(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public List<AppShortObject> getApplicationsList()
	{
		return applicationsList;
	}

	/**
	 * Lists the vhost's applications, taking each one's info from the cache or, the first time,
	 * from its Application.xml. False when the vhost has no configuration folder.
	 */
	public boolean loadObject()
	{
		applicationsList.clear();
		String vhostDir = VHostsConfig.getVHostDir(vhostName);
		File[] folders = vhostDir == null ? null : new File(vhostDir).listFiles();
		if (folders == null)
			return false;
		Arrays.sort(folders);
		synchronized (applicationInfoCache)
		{
			Map<String, AppShortObject> apps = applicationInfoCache.get(vhostName);
			if (apps == null)
			{
				apps = new HashMap<String, AppShortObject>();
				applicationInfoCache.put(vhostName, apps);
			}
			for (File folder : folders)
			{
				File appFile = new File(folder, APPLICATION_XML);
				if (!appFile.isFile())
					continue;
				AppShortObject info = apps.get(folder.getName());
				if (info == null)
				{
					info = readApplicationInfo(folder.getName(), appFile);
					apps.put(folder.getName(), info);
				}
				applicationsList.add(info);
			}
		}
		return true;
	}

	/**
	 * An application has DVR enabled when its DVR section names recorders, the transcoder when
	 * its Transcoder section names a live stream transcoder, and DRM when one of its
	 * drm<Provider>Protect<StreamType> properties is true.
	 */
	private static AppShortObject readApplicationInfo(String appName, File appFile)
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(appFile);
			XPath xpath = XPathFactory.newInstance().newXPath();
			boolean dvrEnabled = !xpath.evaluate("/Root/Application/DVR/Recorders", doc).trim().isEmpty();
			boolean transcoderEnabled = !xpath.evaluate("/Root/Application/Transcoder/LiveStreamTranscoder", doc).trim().isEmpty();
			boolean drmEnabled = false;
			NodeList properties = (NodeList)xpath.evaluate("/Root/Application/Properties/Property", doc, XPathConstants.NODESET);
			for (int i = 0; i < properties.getLength(); i++)
			{
				String name = xpath.evaluate("Name", properties.item(i)).trim();
				if (name.matches("drm\\w*Protect\\w*") && Boolean.parseBoolean(xpath.evaluate("Value", properties.item(i)).trim()))
					drmEnabled = true;
			}
			return new AppShortObject(appName, dvrEnabled, drmEnabled, transcoderEnabled);
		}
		catch (Exception e)
		{
			ConfigBase.logException("Could not read " + appFile, e);
			return new AppShortObject(appName, false, false, false);
		}
	}

	/**
	 * Empties the application-info cache.
	 */
	public static void clearApplicationInfoCache()
	{
		synchronized (applicationInfoCache)
		{
			applicationInfoCache.clear();
		}
	}

	/**
	 * Brings the cached info of an application up to the DRM settings being saved for it.
	 * Applications not in the cache yet are read from their file when first listed.
	 */
	public static void updateAppplicationInfoCache(String vhostName, String appName, DRMConfig config)
	{
		boolean drmEnabled = config.isDrmBuyDRMProtectSmoothStreaming() || config.isDrmBuyDRMProtectCupertinoStreaming() || config.isDrmBuyDRMProtectMpegDashStreaming()
				|| config.isDrmVerimatrixProtectCupertinoStreaming() || config.isDrmVerimatrixProtectSmoothStreaming();
		synchronized (applicationInfoCache)
		{
			Map<String, AppShortObject> apps = applicationInfoCache.get(vhostName);
			AppShortObject info = apps == null ? null : apps.get(appName);
			if (info != null)
				apps.put(appName, new AppShortObject(appName, info.dvrEnabled, drmEnabled, info.transcoderEnabled));
		}
	}
}
