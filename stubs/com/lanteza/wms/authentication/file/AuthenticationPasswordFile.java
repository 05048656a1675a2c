// Stand-in for the host server's AuthenticationPasswordFile: one password file, a user a line:
// name, a space, password, then optionally a space and the user's groups, comma-separated.
// Lines starting with # are comments. Each change writes the file back.
package com.lanteza.wms.authentication.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationPasswordFile
{
	private File file;
	private long lastModified = -1;
	private List<String> comments = new ArrayList<String>();
	private Map<String, String> passwordVals = new LinkedHashMap<String, String>();
	private Map<String, List<String>> groupVals = new LinkedHashMap<String, List<String>>();

	public AuthenticationPasswordFile(File file)
	{
		this.file = file;
	}

	// Reads the file again when its modification time has changed; a file that cannot be read holds no users
	synchronized void reloadIfChanged()
	{
		long modified = file.lastModified();
		if (modified == lastModified)
			return;

		lastModified = modified;
		comments.clear();
		passwordVals.clear();
		groupVals.clear();
		if (!file.isFile())
			return;

		try
		{
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			{
				String trimmed = line.trim();
				if (trimmed.startsWith("#"))
				{
					comments.add(line);
					continue;
				}

				String[] values = trimmed.split("\\s+");
				if (values.length < 2)
					continue;

				List<String> groups = new ArrayList<String>();
				if (values.length > 2)
				{
					for (String group : values[2].split(","))
					{
						if (group.length() > 0)
							groups.add(group);
					}
				}
				passwordVals.put(values[0], values[1]);
				groupVals.put(values[0], groups);
			}
		}
		catch (IOException e)
		{
			passwordVals.clear();
			groupVals.clear();
		}
	}

	public synchronized Map<String, String> getPasswordVals()
	{
		return new LinkedHashMap<String, String>(passwordVals);
	}

	public synchronized Map<String, List<String>> getGroupVals()
	{
		return new LinkedHashMap<String, List<String>>(groupVals);
	}

	public synchronized String getPassword(String userName)
	{
		return passwordVals.get(userName);
	}

	public synchronized boolean addUser(String userName, String password, List<String> groups)
	{
		if (passwordVals.containsKey(userName))
			return false;

		return putUser(userName, password, groups);
	}

	public synchronized boolean updateUser(String userName, String password, List<String> groups)
	{
		if (!passwordVals.containsKey(userName))
			return false;

		return putUser(userName, password, groups);
	}

	public synchronized boolean deleteUser(String userName)
	{
		if (!passwordVals.containsKey(userName))
			return false;

		passwordVals.remove(userName);
		groupVals.remove(userName);
		return writeFile();
	}

	// The file's format has no room for an empty name or password
	private boolean putUser(String userName, String password, List<String> groups)
	{
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0)
			return false;

		passwordVals.put(userName, password);
		groupVals.put(userName, groups == null ? new ArrayList<String>() : new ArrayList<String>(groups));
		return writeFile();
	}

	// Writes the comments and the users back; if that fails, the file's contents are read again
	private boolean writeFile()
	{
		List<String> lines = new ArrayList<String>(comments);
		for (Map.Entry<String, String> entry : passwordVals.entrySet())
		{
			String line = entry.getKey() + " " + entry.getValue();
			List<String> groups = groupVals.get(entry.getKey());
			if (!groups.isEmpty())
				line += " " + String.join(",", groups);
			lines.add(line);
		}

		try
		{
			Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
			lastModified = file.lastModified();
			return true;
		}
		catch (IOException e)
		{
			lastModified = -1;
			reloadIfChanged();
			return false;
		}
	}
}
