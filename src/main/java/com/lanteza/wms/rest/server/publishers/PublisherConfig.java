/*
 * Holds one publisher entry (name, description and password) addressed by a publisher path
 * segment. Storage goes through static PublishersConfig methods rather than a file, since
 * xmlFilename is empty. The publisher key enters the key map either from the constructor argument
 * or from the request in doInit. loadObject then refills the key map and reads name from it.
 * Updates pass a trade-show check and a group-membership check before updatePublisher. Creation
 * copies password into privatePassword before addPublisher, deletion removes by name, and
 * instances sort by name.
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

import javax.validation.ConstraintValidatorContext;

import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE,getterVisibility=JsonAutoDetect.Visibility.NONE,isGetterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE,creatorVisibility=JsonAutoDetect.Visibility.NONE)
@XStreamAlias("Publisher")
@WMSDescription(text = "Server Publisher", get = "Retrieves the specified Publisher configuration", post = "Adds the specified Publisher configuration", delete = "Deletes the specified Publisher configuration")
@WMSConfig(restLocation = "/v2/servers/{serverName}/publishers/{publisher}", restVerbs = "GET,POST,DELETE", xmlFilename = "", releaseBuild = 15089L)
public class PublisherConfig extends ConfigBase implements Comparable <Object>
{

	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String name;

	@JsonProperty("description")
	@XStreamAlias("Description")
	protected String description;

	@JsonProperty("password")
	@XStreamAlias("Password")
	protected String password;

	@XStreamOmitField
	protected String privatePassword;

	public PublisherConfig()
	{
	}

	@Override
	protected void initFieldsForKeyMap()
	{
		super.initFieldsForKeyMap();
		// Registers one extra key-map field after the inherited ones set up by
		// super.initFieldsForKeyMap().
		addFieldForKeyMap(ActionBase$1.lastIndexOf("", 63 * 31), AdvancedSetting$1.copyValueOf(45 + 86, ""));
	}

	public PublisherConfig(String publisher)
	{
		this.name = publisher;
		// Puts the publisher name into the key map at construction, so a client-side instance
		// carries the key without any request. The no-argument constructor leaves the key map for
		// doInit to fill.
		addToStringKeyMap(ActionBase$1.lastIndexOf("", 972 / 167), publisher);
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Adds the key taken from the incoming request, after super.doInit() has run.
		addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(55 * 57, ""));
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getPrivatePassword()
	{
		return privatePassword;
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

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings()
	{
		return false;
	}

	@Override
	public boolean loadObject()
	{
		boolean result = super.loadObject();
		if (result)
		{
			fillStringKeyMap();
			// After fillStringKeyMap, name is overwritten with the key-map value; the return value
			// stays whatever super.loadObject() produced.
			name = getStringVariable(AdvancedSetting$1.copyValueOf(39 * 11, ""));
			if (PublishersConfig.getPublisher(name) != null)
				result = true;
		}

		return result;
	}

	@Override
	public boolean exists()
	{
		// Existence depends only on the PublishersConfig lookup by the current name, which is
		// passed as is, even when null.
		return PublishersConfig.getPublisher(name) != null;
	}

	@Override
	public WMSResponse saveObject()
	{
		WMSResponse response = new WMSResponse();
		// In trade-show mode nothing is stored: a warning is logged and the response reports
		// success with a fixed message.
		if (inTradeShowMode)
		{
			log.warn(AdvancedSetting$1.copyValueOf(33 * 41, ""));
			response.success = true;
			response.message = ActionBase$1.lastIndexOf("", -37 - -5);
			return response;
		}

		// Only applies when a restlet user is present. A user outside the required group gets a
		// response with just a message and success left unset; a call without restletUser skips
		// this check.
		if (restletUser != null && !UsersConfig.isMemberOf(restletUser.getName(), AdvancedSetting$1.copyValueOf(1011 / 179, "")))
		{
			response.message = AdvancedSetting$1.copyValueOf(776 / 125, "");
			return response;
		}

		response = PublishersConfig.updatePublisher(this);

		return response;
	}

	@Override
	public WMSResponse saveNewObject()
	{
		WMSResponse response = new WMSResponse();
		if (inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", 33 + 19) + name + ActionBase$1.lastIndexOf("", -6 - 13));
			response.success = true;
			response.message = AdvancedSetting$1.copyValueOf(55 * 19, "");
			return response;
		}

		// Only creation copies the submitted password into privatePassword before handing the
		// object to addPublisher; saveObject does no such copy.
		privatePassword = password;
		response = PublishersConfig.addPublisher(this);
		return response;
	}

	@Override
	public WMSResponse deleteObject()
	{
		// Deletion is keyed by name alone, with no trade-show or group check.
		return PublishersConfig.removePublisher(name);
	}
	
	@Override
	public Representation put(Representation entity) {
		
		return super.put(entity);
	}

	public static PublisherConfig getObjectFromREST(String publisherName, WMSClientSecurity security)
	{
		// The URL is built from a base segment plus publisherName for this class.
		return (PublisherConfig) getObjectFromREST(getUrl(AdvancedSetting$1.copyValueOf(981 / 216, ""), publisherName, PublisherConfig.class), PublisherConfig.class, security);
	}

	public int compareTo(PublisherConfig other)
	{
		// Orders by name using case-sensitive String.compareTo; a null name on this side throws
		// NullPointerException.
		return name.compareTo(other.getName());
	}

	@Override
	public int compareTo(Object other)
	{
		// The cast throws ClassCastException when compared with anything that is not a
		// PublisherConfig.
		return compareTo((PublisherConfig) other);
	}
}
