package com.lanteza.wms.rest.vhosts.applications;

import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;

/**
 * Base of the settings of one application of a vhost, kept in the application's
 * Application.xml: the file of the application's folder in the vhost's configuration folder.
 */
public class ApplicationConfigBase extends ConfigBase
{
	@XStreamOmitField
	protected String vhostName;

	@XStreamOmitField
	protected String appName;

	public ApplicationConfigBase()
	{
	}

	public ApplicationConfigBase(String vhostName, String appName)
	{
		this.vhostName = vhostName;
		this.appName = appName;
		addToStringKeyMap("vhostName", vhostName);
		addToStringKeyMap("appName", appName);
	}

	@Override
	public String getFilename()
	{
		String vhostDir = VHostsConfig.getVHostDir(getStringVariable("vhostName"));
		String app = getStringVariable("appName");
		if (vhostDir == null || app == null)
			return null;
		return new File(new File(vhostDir, app), getXMLFilename()).getPath();
	}
}
