/*
 * Builds the error body for any failed request in the application. The client's preferred type is
 * chosen from ConfigBase.supportedMediaTypes. Only application/xml yields a DOM document, and
 * every other result, including no match, yields JSON serialized by Jackson from a
 * WMSJSONErrorResponse. Both forms carry the release version, the status code and the status
 * description.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.server.ReleaseInfo;

import java.io.IOException;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.jackson.JacksonRepresentation;
import org.restlet.ext.xml.DomRepresentation;
import org.restlet.representation.Representation;
import org.restlet.service.StatusService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
	Formats error documents as XML or JSON depending on the client's preferred media type.
 */
public class WowzaStatusService extends StatusService
{
	/**
	 * A bean that Jackson serializes through its getters. toRepresentation always sets success to
	 * false and stores the numeric status code as a string.
	 */
	public class WMSJSONErrorResponse
	{
		boolean success = false;
		String wowzaServer = "";
		String code = "";
		String message = "";

		public void setSuccess(boolean success)
		{
			try
			{
				this.success = success;
			}
			catch(WowzaStatusServiceException e)
			{
			    
			}
		}
		
		public boolean getSuccess()
		{
			return this.success;
		}
		
		public void setWowzaServer(String wowzaServer)
		{
			try
			{
				this.wowzaServer = wowzaServer;
			}
			catch(WowzaStatusServiceException e)
			{
			    
			}
		}
		
		public String getWowzaServer()
		{
			return this.wowzaServer;
		}
		
		public String getCode()
		{
			return this.code;
		}
		
		public void setCode(String code)
		{
			try
			{
				this.code = code;
			}
			catch(WowzaStatusServiceException e)
			{
			    
			}
		}
		
		public String getMessage()
		{
			return this.message;
		}
		
		public void setMessage(String message)
		{
			try
			{
				this.message = message;
			}
			catch(WowzaStatusServiceException e)
			{
			    
			}
		}
	}
			
	@Override
	public Representation toRepresentation(Status status, Request request, Response response)
	{		
        try
		{
			// A null result, meaning no supported type matched, falls through to JSON.
			MediaType mediaType = request.getClientInfo().getPreferredMediaType(ConfigBase.supportedMediaTypes);
			
			if (mediaType != null && mediaType.equals(MediaType.APPLICATION_XML))
			{
	            DomRepresentation resp = null;
	    		Document d = null;
	    		// The body is labelled text/xml even though it was chosen for application/xml. The
	    		// root element gets three children: version, code and description.
	    		resp = new DomRepresentation(MediaType.TEXT_XML);
	    		d = resp.getDocument();
	    		
				Element el = d.createElement(AdvancedSetting$1.copyValueOf(804 / 251, ""));
				d.appendChild(el);

				Element sub = d.createElement(ActionBase$1.lastIndexOf("", 9 + 23));
				sub.appendChild(d.createTextNode(ReleaseInfo.getVersion()));
				el.appendChild(sub);
				sub = d.createElement(ActionBase$1.lastIndexOf("", 1110 / 166));
				sub.appendChild(d.createTextNode(status.getCode() + ""));
				el.appendChild(sub);
				sub = d.createElement(ActionBase$1.lastIndexOf("", 536 / 134));
				sub.appendChild(d.createTextNode(status.getDescription()));
				el.appendChild(sub);

				return resp;
			}
			else			
			{
				WMSJSONErrorResponse responseObject = new WMSJSONErrorResponse();
				responseObject.setSuccess(false);
				responseObject.setWowzaServer(ReleaseInfo.getVersion());
				responseObject.setCode(String.valueOf(status.getCode()));
				responseObject.setMessage(status.getDescription());
				
				return new JacksonRepresentation(MediaType.APPLICATION_JSON, responseObject);
			}
		} catch (IOException e)
		{
			// Only an IOException while building the document is caught. It is logged and null is
			// returned.
			WMSLoggerFactory.getLogger(WowzaStatusService.class).warn(AdvancedSetting$1.copyValueOf(11 + 115, ""), e);
		} 

        return null;
	}
}
