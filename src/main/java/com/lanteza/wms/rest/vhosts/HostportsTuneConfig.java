/*
 * Exposes the tuning settings of every host port of one vhost as a single list for REST GET and
 * PUT. loadObject gets the port names from HostPortsConfig, then builds and loads one
 * HostPortConfigAdv per port before running the base load. saveObject writes the request's vhost
 * name and each entry's port name into that entry's key map, then saves the entries in order and
 * stops at the first failure. getFilename puts the XML file name under the vhost's directory.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSPathVariable;
import com.lanteza.wms.rest.WMSResponse;

import java.util.ArrayList;
import java.util.List;

import org.restlet.resource.ResourceException;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XStreamAlias("TuneHostPorts")
@WMSDescription(text = "VHost Host Ports for Tuning", get = "Retrieves the host port configuration used for server tuning for the specified vhost", put = "Updates the host port configuration used for server tuning for the specified vhost")
@WMSConfig(restLocation = "/v2/servers/{serverName}/vhosts/{vhostName}/tunehostports", restVerbs = "GET,PUT", xmlFilename = "VHost.xml", releaseBuild = 15089)
public class HostportsTuneConfig extends ConfigBase
{

	
	/**
	 * Filled from the vhostName path variable; also the value the name constructor registers in
	 * the key map.
	 */
	@JsonProperty("name")
	@XStreamAlias("Name")
	@WMSPathVariable(name="vhostName", description = "The vhost name")
	protected String name = null;
	
	/**
	 * Starts empty and loadObject appends to it without clearing it first.
	 */
	@JsonProperty("hostports")
	@XStreamAlias("HostPorts")
	List<HostPortConfigAdv> hostPorts = new ArrayList<HostPortConfigAdv>();
	
	public HostportsTuneConfig()
	{
	}
	
	public HostportsTuneConfig(String name)
	{
		this.name = name;
		// Registers the vhost name under a key from AdvancedSetting$1, so lookups made later by
		// key can resolve it without a request.
		this.addToStringKeyMap(AdvancedSetting$1.copyValueOf(59 * 21, ""), name);

	}
	
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Runs after the base init, so the request-backed key map is ready to take this request
		// value.
		this.addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(17 - 43, ""));
	}
	
	public List<HostPortConfigAdv> getHostPortAdv()
	{
		return hostPorts;
	}
	
	public void setHostPortAdv(List<HostPortConfigAdv> hostports)
	{
		// Replaces the list reference itself, so later changes by the caller show up here.
		this.hostPorts = hostports;
	}
	
	
	@Override
	public boolean loadObject()
	{
		// Every port entry is built with this same vhost name, so all entries resolve to the same
		// vhost.
		final String vhostName = getStringVariable(AdvancedSetting$1.copyValueOf(3 - -24, ""));		
		HostPortsConfig ports = new HostPortsConfig(vhostName);
		for (String portName: ports.getHostports())
		{
			HostPortConfigAdv aConfig = new HostPortConfigAdv(vhostName, portName);
			aConfig.loadObject();
			this.hostPorts.add(aConfig);
		}
		// The result comes from the base load only; each per-port load is run for its effect on
		// that entry.
		return super.loadObject();
	}

	
	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		WMSResponse resp = new WMSResponse();
		
		// When this flag is set, nothing is written: a warning is logged and a success response is
		// returned at once.
		if (inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", 360 / 61));
			resp.success = true;
			resp.message = ActionBase$1.lastIndexOf("", 1300 / 215);
			return resp;
		}
		
		for(HostPortConfigAdv itm: hostPorts)
		{		
			// The request's vhost replaces whatever vhost the entry carried, so an entry can't
			// redirect its save to another vhost.
			itm.setVhostName(getStringVariable(ActionBase$1.lastIndexOf("", 1260 / 205)));
			itm.stringKeyMap.put(ActionBase$1.lastIndexOf("", 361 / 93), itm.getVhostName());
			itm.stringKeyMap.put(ActionBase$1.lastIndexOf("", -33 - -43), itm.getName());
			
			// Each entry's response replaces the last one, so after a full run the caller sees
			// only the last entry's result.
			resp = itm.saveObject();
			// Entries before the failing one stay saved. With an empty list, the newly built
			// WMSResponse is returned unchanged.
			if (resp.isSuccess() == false)
				break;
		}
		return resp;
	}

	@Override
	public String getFilename()
	{
		String ret = null;
		
		String pFilename = VHostsConfig.getVHostDir(getStringVariable(ActionBase$1.lastIndexOf("", -11 - -39)));
		String xFilename = getXMLFilename();

		// Returns null if either the vhost directory or the XML name can't be resolved.
		if (pFilename != null && xFilename != null)
			ret = pFilename + AdvancedSetting$1.copyValueOf(51 + 64, "") + xFilename;
		
		return ret;
	}
	
	public static HostportsTuneConfig getObjectFromREST(String vhostName, WMSClientSecurity security)
	{
		// Builds the URL with getUrl from the vhost name and this class, then fetches the object
		// and casts it to this type.
		String url = getUrl(ActionBase$1.lastIndexOf("", 979 / 223),vhostName,HostportsTuneConfig.class);
		return (HostportsTuneConfig) getObjectFromREST(url, HostportsTuneConfig.class,security);
	}
}
