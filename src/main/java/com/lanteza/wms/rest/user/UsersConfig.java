/*
 * Serves the server's user list as a REST resource and keeps a shared copy of that list built from
 * the user password file. Every read (loadObject, getUser, isMemberOf) calls loadAdminPassword
 * first, which rebuilds staticUsers from the file's password and group maps and swaps it in.
 * addUser, updateUser and removeUser write only through AuthenticationPasswordFile and do not
 * touch staticUsers, so changes show up on the next reload. In trade-show or remote-auth mode
 * those three skip the file, log a warning and report success. POST hands the request body to a
 * fresh UserConfig.
 */
package com.lanteza.wms.rest.user;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFile;
import com.lanteza.wms.authentication.file.AuthenticationPasswordFiles;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.restserver.RestletApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE, creatorVisibility=JsonAutoDetect.Visibility.NONE)
@WMSDescription(text="Server Users",
				get="Retrieves the list of server Users",
				post="Adds a new server User to the list",
				postModel="UserConfig"
)
@WMSConfig(xmlFilename="",
		restLocation="/v2/servers/{serverName}/users",
		restVerbs="GET,POST",
		releaseBuild=15089)
@XStreamAlias("Users")
public class UsersConfig extends ConfigBase
{
	/**
	 * Serialized as "users" in JSON and as repeated User elements with no wrapper in XML;
	 * loadObject refills it on each load.
	 */
	@JsonProperty("users")
	@XStreamImplicit(itemFieldName="User")
	public List<UserConfig> users = new ArrayList<UserConfig>();
	/**
	 * Shared by all instances and volatile, so a list swapped in by one thread is seen by the
	 * others; stays null until a password file has been read.
	 */
	@XStreamOmitField
	public static volatile List<UserConfig> staticUsers = null;
	@XStreamOmitField
	protected static long staticVersion;
	@XStreamOmitField
	protected static final String digestRealm="";

	public UsersConfig()
	{
		
	}

	public List<UserConfig> getUsers() {
		return users;
	}

	public void setUsers(List<UserConfig> users) {
		this.users = users;
	}

	/**
	 * Reloads first so the list matches the current file. With no restletUser the whole list is
	 * copied; with one and remote auth off, a member of the looked-up group gets every user and
	 * anyone else only their own entry; with remote auth on the list stays empty. Always returns
	 * true.
	 */
	@Override
	public boolean loadObject()
	{
		
		loadAdminPassword();
		
		// Cleared so that calling loadObject again on the same instance does not add duplicates.
		users.clear();
		if (restletUser == null)
		{
			if (staticUsers != null)
				users.addAll(staticUsers);
		}
		else
		{
			if (!((RestletApplication)getApplication()).getRESTConfig().isRemoteAuthEnabled())
			{
				UserConfig user = getUser(restletUser.getName());
				if (user.isMemberOf(ActionBase$1.lastIndexOf("", 324 / 65)))
					users.addAll(staticUsers);
				else
					users.add(user);
			}
		}
		
		return true;
	}
	
	/**
	 * Path is wowzaBasePath with a fixed suffix appended.
	 */
	public static String getUserPasswordFile()
	{
		return wowzaBasePath+ActionBase$1.lastIndexOf("", 33 + 111);
	}
	
	/**
	 * Always returns true; when the registry or the file is null, staticUsers keeps its previous
	 * value.
	 */
	public static boolean loadAdminPassword()
	{
		boolean retVal = true;
		String passwordFilePath = getUserPasswordFile();

		AuthenticationPasswordFiles authenticationPasswordFiles = AuthenticationPasswordFiles.getInstance();
		if (authenticationPasswordFiles != null)
		{
			AuthenticationPasswordFile passwordFile = authenticationPasswordFiles.getPasswordFile(new File(passwordFilePath));

			if (passwordFile != null)
			{
				// filled aside and then handed over whole, so that readers never see it half filled
				List<UserConfig> loadedUsers = new ArrayList<UserConfig>();

				Map<String, String> passwords = passwordFile.getPasswordVals();
				Map<String, List<String>> groupsMap = passwordFile.getGroupVals();
				
				// The password map's keys decide which users exist; groups are then looked up by
				// the same name.
				Iterator<String> keyIter = passwords.keySet().iterator();

				while (keyIter.hasNext())
				{
					String userName = keyIter.next();
					UserConfig userConfig = new UserConfig();
					userConfig.setUserName(userName);
					userConfig.setPrivatePassword(passwords.get(userName));
					userConfig.groups.addAll(groupsMap.get(userName));
					loadedUsers.add(userConfig);
				}
				// One reference assignment, so readers see either the old list or the complete new
				// one.
				staticUsers = loadedUsers;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Reloads, then scans in list order and returns the first exact, case-sensitive name match;
	 * null when there is none or no list has been loaded.
	 */
	public static UserConfig getUser(String userName)
	{
		UserConfig userConfig = null;

		loadAdminPassword();
		if (staticUsers != null)
		{
			for(UserConfig curUserConfig : staticUsers)
			{
				if (curUserConfig.getUserName().equals(userName))
				{
					userConfig = curUserConfig;
					break;
				}
			}
		}
		
		return userConfig;
	}

	/**
	 * An unknown user yields false instead of an error.
	 */
	public static boolean isMemberOf(String userName, String group)
	{
		boolean retVal = false;
		UserConfig userConfig = UsersConfig.getUser(userName);
		if (userConfig != null)
			retVal = userConfig.isMemberOf(group);
		
		return retVal;
	}

	/**
	 * With no registry or no password file, success is never set and no message is added.
	 */
	public static WMSResponse updateUser(UserConfig userConfig)
	{
		WMSResponse retVal = new WMSResponse();
		
		if (inTradeShowMode)
		{
			log.warn(AdvancedSetting$1.copyValueOf(43 - 1, ""));
			retVal.success = true;
			retVal.message = AdvancedSetting$1.copyValueOf(99 + 7, "");
		}
		else if (inRemoteAuthMode)
		{
			log.warn(AdvancedSetting$1.copyValueOf(258 / 41, ""));
			retVal.success = true;
			retVal.message = ActionBase$1.lastIndexOf("", 1061 / 245);
		}
		else
		{
			String passwordFilePath = getUserPasswordFile();
	
			AuthenticationPasswordFiles authenticationPasswordFiles = AuthenticationPasswordFiles.getInstance();
			if (authenticationPasswordFiles != null)
			{
				AuthenticationPasswordFile passwordFile = authenticationPasswordFiles.getPasswordFile(new File(passwordFilePath));
				
				if (passwordFile != null)
				{
					String password = userConfig.getPassword();
					// In digest mode the password is hashed only when it differs from the stored
					// value, so re-sending the stored hash keeps it as is instead of hashing it
					// twice. For example, if the stored value is H and H is sent, H is written
					// back; if "secret" is sent, the hash of user name, fixed middle text and
					// "secret" is written. The "" pieces add nothing to the hashed string.
					if (inDigestFileMode)
					{
						if (!passwordFile.getPassword(userConfig.getUserName()).equals(userConfig.getPassword()))
							password = MD5DigestUtils.generateHash(userConfig.getUserName()+""+ActionBase$1.lastIndexOf("", 52 - 25)+""+userConfig.getPassword());
					}
					
					if (passwordFile.updateUser(userConfig.getUserName(), password, userConfig.getGroups()))
						retVal.success = true;
					else
						retVal.message = AdvancedSetting$1.copyValueOf(753 / 140, "");
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Follows the same mode checks as updateUser; a failed delete leaves success unset and sets a
	 * message.
	 */
	public static WMSResponse removeUser(String userName)
	{
		WMSResponse retVal = new WMSResponse();
		
		if (inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", 127 / 32));
			retVal.success = true;
			retVal.message = ActionBase$1.lastIndexOf("", -36 + 98);
		}
		else if (inRemoteAuthMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", -3 - -5));
			retVal.success = true;
			retVal.message = ActionBase$1.lastIndexOf("", 1233 / 221);
		}
		else
		{
			String passwordFilePath = getUserPasswordFile();
	
			AuthenticationPasswordFiles authenticationPasswordFiles = AuthenticationPasswordFiles.getInstance();
			if (authenticationPasswordFiles != null)
			{
				AuthenticationPasswordFile passwordFile = authenticationPasswordFiles.getPasswordFile(new File(passwordFilePath));
				if (passwordFile != null)
				{
					if (passwordFile.deleteUser(userName))
						retVal.success = true;
					else
						retVal.message = AdvancedSetting$1.copyValueOf(-1 - 4, "");
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Does only the trade-show and remote-auth checks; the actual write is delegated to addUser2.
	 */
	public static WMSResponse addUser(UserConfig userConfig)
	{
		WMSResponse retVal = new WMSResponse();
		
		if (inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", -6 - -3));
			retVal.success = true;
			retVal.message = ActionBase$1.lastIndexOf("", 48 - 16);
		}
		else if (inRemoteAuthMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", 921 / 233));
			retVal.success = true;
			retVal.message = ActionBase$1.lastIndexOf("", 989 / 170);
		}
		else
			return addUser2(userConfig);
		
		return retVal;
	}

	/**
	 * Has no mode checks of its own, so any caller goes straight to the password file. In digest
	 * mode it always hashes, unlike updateUser, which compares with the stored value first.
	 */
	protected static WMSResponse addUser2(UserConfig userConfig)
	{
		WMSResponse retVal = new WMSResponse();

		String passwordFilePath = getUserPasswordFile();

		AuthenticationPasswordFiles authenticationPasswordFiles = AuthenticationPasswordFiles.getInstance();
		if (authenticationPasswordFiles != null)
		{
			AuthenticationPasswordFile passwordFile = authenticationPasswordFiles.getPasswordFile(new File(passwordFilePath));

			if (passwordFile != null)
			{
				String password = userConfig.getPassword();
				if (inDigestFileMode)
					password = MD5DigestUtils.generateHash(userConfig.getUserName()+""+AdvancedSetting$1.copyValueOf(104 + 91, "")+""+userConfig.getPassword());
				
				if (passwordFile.addUser(userConfig.getUserName(), password, userConfig.getGroups()))
					retVal.success = true;
				else
					retVal.message = ActionBase$1.lastIndexOf("", -55 - 23);
			}
		}
		
		return retVal;
	}
	
	/**
	 * The new UserConfig parses the entity and does the add; its status is copied onto this
	 * response. If it recorded an exception, that exception's XML becomes the response entity.
	 */
	@Override
	public Representation post(Representation entity)
	{
		Representation retVal = null;
		
		UserConfig userConfig = new UserConfig();
		retVal = userConfig.post(entity, getRequest());
		setStatus(userConfig.getStatus());
		if (userConfig.currentException != null)
			getResponse().setEntity(userConfig.currentException.getXML(), MediaType.APPLICATION_XML);
		
		return retVal;
	}
	
	/**
	 * Fetches the list from the URL getUrl builds for this class; returns null when
	 * UsersConfigException is thrown.
	 */
	public static UsersConfig getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		UsersConfig retVal = null;
		
		try
		{
			String url = getUrl(UsersConfig.class);
			
			retVal = (UsersConfig)getObjectFromREST(url, UsersConfig.class, clientSecurity);
		}
		catch (UsersConfigException ex)
		{
		}
		
		return retVal;
	}

}
