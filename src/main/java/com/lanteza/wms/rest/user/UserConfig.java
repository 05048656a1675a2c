/*
 * One user record that saves and deletes itself through UsersConfig's static methods; only
 * userName, password and groups reach JSON and XML, because Jackson auto-detection is off and
 * privatePassword is omitted from XStream and has no JSON property.
 */
package com.lanteza.wms.rest.user;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSStringCollectionConverter;

import java.util.ArrayList;
import java.util.List;

// One server user of the users password file: name, password and groups
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE, creatorVisibility=JsonAutoDetect.Visibility.NONE)
@XStreamAlias("User")
public class UserConfig extends ConfigBase
{
	@JsonProperty("userName")
	@XStreamAlias("UserName")
	protected String userName;

	// the password of a request
	@JsonProperty("password")
	@XStreamAlias("Password")
	protected String password;

	// the password as the password file stores it
	@XStreamOmitField
	protected String privatePassword;

	/**
	 * Never null for a new object; XStream writes each group as a String child element through
	 * WMSStringCollectionConverter.
	 */
	@JsonProperty("groups")
	@XStreamAlias("Groups")
	@XStreamConverter(WMSStringCollectionConverter.class)
	protected List<String> groups = new ArrayList<String>();

	public UserConfig()
	{
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * Read by HTTPVerifierWowzaBasic as the secret a login is checked against.
	 */
	public String getPrivatePassword()
	{
		return privatePassword;
	}

	public void setPrivatePassword(String privatePassword)
	{
		this.privatePassword = privatePassword;
	}

	public List<String> getGroups()
	{
		return groups;
	}

	public boolean isMemberOf(String group)
	{
		// Exact, case-sensitive match; a user with no groups belongs to none.
		return groups.contains(group);
	}

	@Override
	public WMSResponse saveNewObject()
	{
		// Adding and updating hand the whole object to UsersConfig and return its response
		// unchanged.
		return UsersConfig.addUser(this);
	}

	@Override
	public WMSResponse saveObject()
	{
		return UsersConfig.updateUser(this);
	}

	@Override
	public WMSResponse deleteObject()
	{
		// Deletion uses userName alone, so the other fields play no part.
		return UsersConfig.removeUser(userName);
	}
}
