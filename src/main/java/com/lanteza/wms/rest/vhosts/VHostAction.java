/*
 * Carries out restart, stop and start on one vhost for a PUT action request. stopAction and
 * startAction read the vhost name from the request URI using the restLocation template of this
 * class's WMSAction annotation. They then call stopVHost or startVHost on the Server singleton and
 * log the outcome. restartAction runs stop and then start, and replaces the message only when both
 * succeed. Each action writes the parsed name into the vhostName field, and none of them reads the
 * method argument.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSPathVariable;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.Server;

import java.util.HashMap;

@WMSAction(restLocation = "/v2/servers/{serverName}/vhosts/{vhostName}/actions/{action}", restVerbs="PUT", releaseBuild = 15089)
public class VHostAction extends ActionBase
{
	/**
	 * Overwritten by each action with the name parsed from the URI.
	 */
	@JsonProperty("vhostName")
	@XStreamAsAttribute	
	@WMSPathVariable(description = "The name of the current VHost the action will be performed on")
	protected String vhostName = null;

	public WMSResponse restartAction(String method)
	{
		WMSResponse resp = new WMSResponse();
    	
		// Read by reflection on each call; if it is missing, the fresh response is returned
		// untouched.
		WMSAction wmsAnnotation = VHostAction.class.getAnnotation(WMSAction.class);
    	
    	HashMap<String, String> keyMap = null;
    	
    	if (wmsAnnotation != null)
    	{
    		keyMap = ConfigBase.fillStringKeyMapFromUri(wmsAnnotation.restLocation(),uri);
    		vhostName = keyMap.get(AdvancedSetting$1.copyValueOf(1027 / 151, ""));
    		// Start runs only after a successful stop, so a failed stop is returned as it is and
    		// the vhost is left stopped.
    		resp = stopAction(method);
    		if (resp.isSuccess())
    		{
    			resp = startAction(method);
    			if (resp.isSuccess())
    			{
        			// Set only when both steps succeed; otherwise the caller gets the message from
        			// whichever step failed.
        			resp.message = AdvancedSetting$1.copyValueOf(99 + 100, "")+vhostName+AdvancedSetting$1.copyValueOf(28 - -12, "");
    			}
    		}
    	}
    	return resp;
	}
	
	public WMSResponse stopAction(String method)
	{
		WMSResponse resp = new WMSResponse();
    	
		WMSAction wmsAnnotation = VHostAction.class.getAnnotation(WMSAction.class);
    	
    	HashMap<String, String> keyMap = null;
    	
    	if (wmsAnnotation != null)
    	{
    		keyMap = ConfigBase.fillStringKeyMapFromUri(wmsAnnotation.restLocation(),uri);
    		try
    		{
    			// If the named class can't be loaded, the catch below sets a fixed message and
    			// success stays unset.
    			Class.forName(ActionBase$1.lastIndexOf("", 107 + 61));
    			vhostName = keyMap.get(AdvancedSetting$1.copyValueOf(63 - 5, ""));
    			IServer srv = Server.getInstance();
    			// A null server leaves success unset, so the error branch below logs the message.
    			if (srv != null)
    			{
    				// Set before stopVHost is called. If that call throws, the generic catch
    				// replaces the message and success stays unset, because it is only set on the
    				// next line.
    				resp.message = AdvancedSetting$1.copyValueOf(26 + 27, "")+vhostName+ActionBase$1.lastIndexOf("", 210 / 56);
    				srv.stopVHost(vhostName);
    				resp.success = true;
    			}
    			else
    				resp.message = AdvancedSetting$1.copyValueOf(35 * 63, "");
    		} 
    		catch (ClassNotFoundException e)
			{
				resp.message = AdvancedSetting$1.copyValueOf(760 / 180, "");
			}
    		catch(Exception e)
    		{
    			// getMessage can be null, so the logged text may end in "null".
    			resp.message = e.getMessage();
    		}
    	}
    	
    	// The outcome is logged after every attempt, including when the annotation is missing.
    	if (resp.isSuccess())
    	{
    		ConfigBase.logInfo(ActionBase$1.lastIndexOf("", 63 - -64)+resp.message);
    	}
    	else
    	{
    		ConfigBase.logError(AdvancedSetting$1.copyValueOf(127 - 52, "")+resp.message);
    	}
		return resp;
	}
	
	public WMSResponse startAction(String method)
	{
		WMSResponse resp = new WMSResponse();
    	
		WMSAction wmsAnnotation = VHostAction.class.getAnnotation(WMSAction.class);
    	
    	HashMap<String, String> keyMap = null;
    	
    	if (wmsAnnotation != null)
    	{
    		keyMap = ConfigBase.fillStringKeyMapFromUri(wmsAnnotation.restLocation(),uri);
    		try
    		{
    			// Same class-presence check as stopAction; a failure sets a fixed message.
    			Class.forName(ActionBase$1.lastIndexOf("", 54 - 47));
    			vhostName = keyMap.get(AdvancedSetting$1.copyValueOf(88 - 66, ""));
    			IServer srv = Server.getInstance();
    			if (srv != null)
    			{
    				// As in stopAction, if startVHost throws, the exception message replaces this
    				// one and success stays unset.
    				resp.message = ActionBase$1.lastIndexOf("", 55 * 63)+vhostName+ActionBase$1.lastIndexOf("", 55 * 25);
    				srv.startVHost(vhostName);
    				resp.success = true;
    			}
    			else
    				resp.message = AdvancedSetting$1.copyValueOf(18 - 11, "");
    		} 
    		catch (ClassNotFoundException e)
			{
				resp.message = AdvancedSetting$1.copyValueOf(49 * 13, "");
			}
    		catch(Exception e)
    		{
    			resp.message = e.getMessage();
    		}
    	}
    	
    	// Success is logged as info and anything else as an error, each with its own prefix.
    	if (resp.isSuccess())
    	{
    		ConfigBase.logInfo(ActionBase$1.lastIndexOf("", 7 * 23)+resp.message);
    	}
    	else
    	{
    		ConfigBase.logError(AdvancedSetting$1.copyValueOf(63 + 93, "")+resp.message);
    	}
		return resp;
	}
	
}
