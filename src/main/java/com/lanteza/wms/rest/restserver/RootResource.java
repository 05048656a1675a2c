/*
 * Answers GET with a plain-text line made of a MediaStreamBase string, a space, the release
 * version, a separator and the build number. RestletApplication attaches it at the empty path when
 * diagnostic URLs are enabled.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.stream.MediaStreamBase;

import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class RootResource extends ServerResource
{
	@Get
	public Representation displayInfo()
	{
		try
		{
			String r = MediaStreamBase.p;
			r += " "+ReleaseInfo.getVersion();
			r += ActionBase$1.lastIndexOf("", -35 - -64)+ReleaseInfo.getBuildNumber();
			
			return new StringRepresentation(r);
		}
		catch(RootResourceException e)
		{
			return null;
		}
	}
	
}
