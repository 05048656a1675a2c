/*
 * Serves one publisher entry over REST, holding its name, description and password. Storage work
 * goes to static methods on PublishersConfig3: getPublisher for lookup, updatePublisher,
 * addPublisher and removePublisher. loadObject must run before a change so that the name and
 * stored password are in place. put then replaces only the password from the request body. Every
 * write path first checks trade-show mode, and saveObject and put also check the caller's group
 * membership.
 */
package com.lanteza.wms.rest.server.publishers;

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
import com.lanteza.wms.rest.user.UsersConfig;

import java.io.IOException;

import javax.validation.ConstraintValidatorContext;

import org.restlet.representation.Representation;
import org.restlet.representation.Variant;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XStreamAlias("Publisher")
@WMSDescription(text = "Server Publisher Version 3", get = "Retrieves the specified Publisher configuration", post = "Adds the specified Publisher configuration", delete = "Deletes the specified Publisher configuration")
@WMSConfig(restLocation = "/v3/servers/{serverName}/publishers/{publisher}", 
	restVerbs = "PUT,GET,POST,DELETE",
	xmlFilename = "",
	releaseBuild = 20064)
public class PublisherConfig3 extends ConfigBase implements Comparable
{
	@JsonProperty("publisher")
	@XStreamAlias("publisher")
	protected String publisher;
	
	@JsonProperty("description")
	@XStreamAlias("Description")
	protected String description;
	
	@JsonProperty("password")
	@XStreamAlias("Password")
	protected String password;

	@XStreamOmitField
	protected String privatePassword;

	
	public PublisherConfig3()
	{
	}

	/**
	 * The base fields are registered first, then two extra key entries whose keys and values are
	 * identical.
	 */
	protected void initFieldsForKeyMap()
	{
		super.initFieldsForKeyMap();
		addFieldForKeyMap(ActionBase$1.lastIndexOf("", 51 * 25), ActionBase$1.lastIndexOf("", 51 * 25));
		addFieldForKeyMap(AdvancedSetting$1.copyValueOf(-37 - -43, ""), AdvancedSetting$1.copyValueOf(-37 - -43, ""));
	}
	
	/**
	 * Records the name in the string key map at once, so the key map matches the name without a
	 * request.
	 */
	public PublisherConfig3(String publisher)
	{
		this.publisher = publisher;
		addToStringKeyMap(AdvancedSetting$1.copyValueOf(25 - -12, ""), publisher);
	}

	/**
	 * The base init must run before these two request values are copied into the key map.
	 */
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(109 - 40, ""));
		addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(16 + 61, ""));
	}
	
	public String getPublisher()
	{
		return publisher;
	}

	public void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
	
	// Returns the public password value, not the private field
	public String getPrivatePassword()
	{
		return getPassword();
	}

	public void setPrivatePassword(String privatePassword)
	{
		this.privatePassword = privatePassword;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Adds no checks of its own; validity is whatever the base class decides.
	 */
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}
	
	public boolean hasWarnings()
	{
		return false;
	}
	
	/**
	 * The result always equals the base result. The inner assignment of true only repeats a true
	 * value, and a missing stored entry leaves the password untouched.
	 */
	public boolean loadObject()
	{
		boolean ret = false;
		
		ret = super.loadObject();
		
		if(ret)
		{
			fillStringKeyMap();
			
			// fillStringKeyMap runs first so this lookup reads the name from the populated key
			// map.
			publisher = this.getStringVariable(AdvancedSetting$1.copyValueOf(82 + 15, ""));
			
		    PublisherConfig3 publisherConfigObj = PublishersConfig3.getPublisher(publisher);
			
			if (publisherConfigObj != null)
			{
				password = publisherConfigObj.password;
				ret = true;
			}	
		}	
		return ret;
	}	
	
	/**
	 * Looks up by the current publisher field, so loadObject or a setter must have set it.
	 */
	public boolean exists()
	{
		return (PublishersConfig3.getPublisher(this.publisher) != null);
	}
	
	/**
	 * In trade-show mode nothing is written and success is reported. Otherwise an authenticated
	 * user outside the group gets only a message and no update, while a request with no
	 * restletUser goes straight to the update.
	 */
	public WMSResponse saveObject()
	{
		WMSResponse response = new WMSResponse();
		
		if(inTradeShowMode)
		{
			log.warn(AdvancedSetting$1.copyValueOf(35 - -54, ""));
			
			response.success = true;
			response.message = AdvancedSetting$1.copyValueOf(33 * 61, "");
		} 
		else 
		{
			if(restletUser != null && !UsersConfig.isMemberOf(restletUser.getName(), AdvancedSetting$1.copyValueOf(61 * 43, "")))
				response.message = ActionBase$1.lastIndexOf("", 538 / 130);
			else
				response = PublishersConfig3.updatePublisher(this);
		}
		
		return response;
	}

	/**
	 * Unlike saveObject, there is no group check. The password is copied into privatePassword
	 * before the add call.
	 */
	public WMSResponse saveNewObject()
	{
		WMSResponse response = new WMSResponse();
		
		if(inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", -29 - 52) + this.publisher + AdvancedSetting$1.copyValueOf(3 * 29, ""));
			response.success = true;
			response.message = AdvancedSetting$1.copyValueOf(241 / 35, "");
		}
		else 
		{
			privatePassword = password;
			response = PublishersConfig3.addPublisher(this);
		}

		return response;
	}
	
	/**
	 * Has no trade-show or group check of its own; that is left to removePublisher.
	 */
	public WMSResponse deleteObject()
	{
		return PublishersConfig3.removePublisher(this.publisher);
	}
	
	/**
	 * The body is parsed into a separate object, and loadObject then fills this instance from
	 * stored state, so the body supplies only the password. A null or empty password gives success
	 * false, and a serialization IOException returns null.
	 */
	public Representation put(Representation entity)
	{
		PublisherConfig3 configObj = super.toObject(entity, PublisherConfig3.class);
		loadObject();
		
		WMSResponse response = new WMSResponse();

		if(inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", 123 + 89));
			
			response.success = true;
			response.message = ActionBase$1.lastIndexOf("", 1350 / 198);
			try
			{
				// Trade-show mode returns here; if serialization fails, it falls through to return
				// null.
				return this.toRepresentation(response, (Variant) null);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
		if(restletUser != null && !UsersConfig.isMemberOf(restletUser.getName(), ActionBase$1.lastIndexOf("", 40 - -57)))
		{
			response.message = ActionBase$1.lastIndexOf("", 118 + 53);
		}
		else 
		{
			if(configObj.password != null && configObj.password.length() > 0)
			{
				log.info(AdvancedSetting$1.copyValueOf(7 * 31, "") + publisher);
				setPassword(configObj.password);
				response = PublishersConfig3.updatePublisher(this);
				
				if (response.success)
					response.message = ActionBase$1.lastIndexOf("", -61 - 53);
			}
			else
			{
				log.warn(AdvancedSetting$1.copyValueOf(21 * 13, "") + publisher + AdvancedSetting$1.copyValueOf(51 * 33, ""));
				
				response.success = false;
				response.message = ActionBase$1.lastIndexOf("", 61 * 9);
			}
		}
		
		try
		{
			return this.toRepresentation(response, (Variant) null);
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	/**
	 * Builds the resource URL from one key and the publisher name, then fetches and casts through
	 * the base helper.
	 */
	static public PublisherConfig3 getObjectFromREST(String publisher, WMSClientSecurity clientSecurity)
	{
		return (PublisherConfig3)getObjectFromREST(getUrl(AdvancedSetting$1.copyValueOf(-63 - 21, ""), publisher, PublisherConfig3.class), PublisherConfig3.class, clientSecurity);
	}

	/**
	 * Orders by publisher name using String.compareTo, so this object's publisher must be
	 * non-null.
	 */
	public int compareTo(PublisherConfig3 configObj)
	{

		return publisher.compareTo(configObj.getPublisher());
	}
	
	/**
	 * The raw Comparable bridge; any argument that is not a PublisherConfig3 throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(Object configObj)
	{
		return compareTo((PublisherConfig3)configObj);
	}
}
