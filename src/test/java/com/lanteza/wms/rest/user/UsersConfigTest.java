package com.lanteza.wms.rest.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteza.util.MD5DigestUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.RestTestSupport;
import com.lanteza.wms.rest.restserver.RESTServer;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class UsersConfigTest
{
	private static UserConfig user(String name, String password, String... groups)
	{
		UserConfig user = new UserConfig();
		user.setUserName(name);
		user.password = password;
		user.groups.addAll(Arrays.asList(groups));
		return user;
	}

	// The users password file is the base path with nothing added: the install folder itself, which holds no
	// users and cannot be written, so the list is empty and an added user is refused.
	@Test
	public void usersAreListedAndAddedOverHttp() throws Exception
	{
		File install = RestTestSupport.newInstall();
		RESTServer server = RestTestSupport.startServer(install, UsersConfig.class);
		try
		{
			String url = RestTestSupport.url(server, "/v2/servers/_defaultServer_/users");
			HttpResponse<String> list = RestTestSupport.send("GET", url, null, null);
			assertEquals(200, list.statusCode());
			assertEquals("{\"users\":[]}", list.body());

			HttpResponse<String> add = RestTestSupport.send("POST", url, "{\"userName\":\"bob\",\"password\":\"pw\",\"groups\":[\"admin\"]}", null);
			assertEquals(200, add.statusCode());
			assertEquals("{\"success\":false,\"message\":\"\"}", add.body());
		}
		finally
		{
			server.stop();
		}
	}

	// With a base path naming a file, that file is the users password file.
	@Test
	public void usersFileMembershipTradeShowAndRemoteAuth() throws Exception
	{
		Path file = Files.createTempFile("users", ".password");
		Files.writeString(file, "# users\nadmin secret admin,basic\nbob pw\n");
		ConfigBase.wowzaBasePath = file.toString();
		try
		{
			assertTrue(UsersConfig.isMemberOf("admin", "basic"));
			assertFalse(UsersConfig.isMemberOf("bob", "admin"));
			assertFalse(UsersConfig.isMemberOf("nobody", "admin"));

			assertTrue(UsersConfig.addUser(user("carol", "pw", "basic")).success);
			assertFalse(UsersConfig.addUser(user("carol", "pw2")).success);
			assertTrue(UsersConfig.updateUser(user("carol", "pw3", "admin")).success);
			assertTrue(UsersConfig.isMemberOf("carol", "admin"));
			assertEquals("pw3", UsersConfig.getUser("carol").getPrivatePassword());
			assertTrue(UsersConfig.removeUser("carol").success);
			assertNull(UsersConfig.getUser("carol"));
			assertFalse(UsersConfig.removeUser("carol").success);

			// digest file mode stores the hash of name, realm and password; an update rehashes only a changed password
			ConfigBase.inDigestFileMode = true;
			assertTrue(UsersConfig.addUser(user("dave", "pw")).success);
			String hash = MD5DigestUtils.generateHash("davepw");
			assertEquals(hash, UsersConfig.getUser("dave").getPrivatePassword());
			assertTrue(UsersConfig.updateUser(user("dave", hash)).success);
			assertEquals(hash, UsersConfig.getUser("dave").getPrivatePassword());
			ConfigBase.inDigestFileMode = false;

			// in trade show and remote authentication modes the changes answer success and leave the file alone
			String before = Files.readString(file);
			for (int mode = 0; mode < 2; mode++)
			{
				ConfigBase.inTradeShowMode = mode == 0;
				ConfigBase.inRemoteAuthMode = mode == 1;
				assertTrue(UsersConfig.addUser(user("eve", "pw")).success);
				assertTrue(UsersConfig.updateUser(user("bob", "new")).success);
				assertTrue(UsersConfig.removeUser("admin").success);
			}
			assertEquals(before, Files.readString(file));
		}
		finally
		{
			ConfigBase.inDigestFileMode = false;
			ConfigBase.inTradeShowMode = false;
			ConfigBase.inRemoteAuthMode = false;
		}
	}
}
