/*
 * Serves the list of publishers and lets a new one be added. The backing store is a text file
 * under the base path with one name and password per line. A static cache, staticPublishers, is
 * rebuilt whenever that file's modification time changes, and loadObject copies the cache into the
 * instance list. removePublisher and updatePublisher rewrite the whole file, while addPublisher
 * appends to it. The static methods and loadObject share the class monitor.
 */
package com.lanteza.wms.rest.server.publishers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
@XStreamAlias("Publishers")
@WMSDescription(text = "Server Publishers", get = "Retrieves the list of server Publishers", post = "Adds a new Publisher to the list", postModel = "PublisherConfig")
@WMSConfig(restLocation = "/v2/servers/{serverName}/publishers", 
	restVerbs = "GET,POST",
	xmlFilename = "",
	releaseBuild = 15089)
public class PublishersConfig extends ConfigBase
{
	/**
	 * In XML each entry becomes a repeated Publisher element with no wrapper element.
	 */
	@JsonProperty("publishers")
	@XStreamImplicit(itemFieldName="Publisher")
	public List<PublisherConfig> publishers = new ArrayList<PublisherConfig>();
	
	/**
	 * Stays null until the first load, which is how loadPublishPassword knows to read the file
	 * unconditionally.
	 */
	@XStreamOmitField
	static public List<PublisherConfig> staticPublishers = null;
    /**
     * The file's last seen modification time; it starts at 0.
     */
    @XStreamOmitField
	static protected long staticVersion = 0L;

	public List<PublisherConfig> getPublishers()
	{
		return publishers;
	}
	
	public void setPublishers(List<PublisherConfig> publishers)
	{
		this.publishers = publishers;
	}

	/**
	 * Locks the same class monitor as the static synchronized methods, so the cache cannot be
	 * rebuilt during the copy. Returns true even when loading failed.
	 */
	public boolean loadObject()
	{
		synchronized (PublishersConfig.class)
		{
			loadPublishPassword();
			publishers.clear();
			publishers.addAll(staticPublishers);
		}
	
		return true;
	}	
	
	static private String getPublishersFilePath()
	{
		return ConfigBase.wowzaBasePath +  ActionBase$1.lastIndexOf("", 31 + 110);
	}
	
	/**
	 * The first call always reads the file but does not record its time, so the next call finds a
	 * different time and reloads once more. After that, for example, a stored 1000 against a
	 * current 2000 triggers a reload. A file that has disappeared keeps the old cache and returns
	 * true.
	 */
	public static synchronized boolean loadPublishPassword()
	{
		String filePath = getPublishersFilePath();
		
		boolean isLoadData = false;
		boolean isSuccess = true;

		if (staticPublishers == null)
		{
			staticPublishers = new ArrayList<PublisherConfig>();
			isLoadData = true;
		}
		
		// Reload only when the file's modification time has changed
		if (!isLoadData && filePath != null && !filePath.isEmpty())
		{
			File passwordFile = new File(filePath);
			if (passwordFile.exists())
			{
				long prevVersion = staticVersion;

				staticVersion = passwordFile.lastModified();
				if (staticVersion != prevVersion)
					isLoadData = true;
			}
		}

		if (isLoadData)
		{

			// Cleared before reading so deleted entries vanish; after an IO failure the cache is
			// left empty or partly filled.
			staticPublishers.clear();

			try (FileInputStream fs = new FileInputStream(filePath))
			{
				DataInputStream in = new DataInputStream(fs);

				BufferedReader br = new BufferedReader(new InputStreamReader(in));

				String strLine;

				while ((strLine = br.readLine()) != null)
				{
					if (strLine.startsWith(""))
					{
						continue;
					}

					// Lines with fewer than two fields are dropped, and fields after the second
					// are ignored.
					String[] values = strLine.split(AdvancedSetting$1.copyValueOf(325 / 53, ""));
					if (values.length >= 2)
					{
						PublisherConfig publisherConfig = new PublisherConfig();
						publisherConfig.setName(values[0]);
						publisherConfig.setPrivatePassword(values[1]);

						staticPublishers.add(publisherConfig);
					}
				}

				fs.close();
				isSuccess = true;
			}
			catch (FileNotFoundException e)
			{
				isSuccess = false;
				log.warn(AdvancedSetting$1.copyValueOf(3 - -57, "") + filePath,e);
			}
			catch (IOException e)
			{
				isSuccess = false;
				log.warn(ActionBase$1.lastIndexOf("", -32 - 55) + filePath,e);
			}
		}

		return isSuccess;
	}
	
	/**
	 * Drops every line whose first field equals the name, duplicates included, and rewrites the
	 * file. The cache is not touched; it refreshes on a later load if the modification time
	 * differs.
	 */
	static public WMSResponse removePublisher(String name)
	{
		WMSResponse response = new WMSResponse();

		if(inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", 37 * 43));
			
			response.success = true;
			response.message = ActionBase$1.lastIndexOf("", 785 / 140);
		}
		else
		{
			try (FileInputStream fs = new FileInputStream(getPublishersFilePath()))
			{
				DataInputStream in = new DataInputStream(fs);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));

				List<String> lines = new ArrayList<String>();

				String strLine;

				while ((strLine = br.readLine()) != null) 
				{
					boolean addLine = true;

					if (!strLine.startsWith(""))
					{
						String[] values = strLine.split(ActionBase$1.lastIndexOf("", 23 * 57));
						if(values.length >= 2)
						{
							if(values[0].equals(name))
								addLine = false;
						}
					}

					if (addLine)
						lines.add(strLine);
				}

				fs.close();

				// Passing false truncates the file. Lines are joined by newlines with none after
				// the last line.
				try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(getPublishersFilePath()), false)))
				{
					boolean firstLine = true;
				
					for (String line : lines)
					{
						if (!firstLine)
							out.newLine();

						out.write(line);
					
						firstLine = false;
					}

					out.close();
				}
				
				response.success = true;
				response.message = ActionBase$1.lastIndexOf("", -32 - 44);
			}
			catch(Exception ex)
			{
				response.message = ex.getMessage();
				log.warn(AdvancedSetting$1.copyValueOf(104 - 91, ""), ex);
			}
		}

		return response;
	}	
	
	/**
	 * Replaces each matching line with the name, a single space and getPassword(). When no line
	 * matches, the file is rewritten unchanged and success is still reported.
	 */
	static public WMSResponse updatePublisher(PublisherConfig publisherConfig)
	{
		WMSResponse response = new WMSResponse();

		if(inTradeShowMode)
		{
			log.warn(AdvancedSetting$1.copyValueOf(47 * 23, ""));
			
			response.success = true;
			response.message = AdvancedSetting$1.copyValueOf(5 * 5, "");
		}
		else
		{
			try (FileInputStream fs = new FileInputStream(getPublishersFilePath()))
			{
				DataInputStream in = new DataInputStream(fs);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));

				List<String> lines = new ArrayList<String>();

				String strLine;

				while ((strLine = br.readLine()) != null) 
				{
					if (!strLine.startsWith(""))
					{
						String[] values = strLine.split(ActionBase$1.lastIndexOf("", 867 / 228));
		
						if(values.length >= 2)
						{
							if(values[0].equals(publisherConfig.getName()))
								strLine = publisherConfig.getName() + " " + publisherConfig.getPassword();
						}
					}
				
					lines.add(strLine);
				}

				fs.close();

				try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(getPublishersFilePath()), false)))
				{
					boolean firstLine = true;
					for (String line : lines)
					{
						if (firstLine == false)
							out.newLine();

						out.write(line);

						firstLine = false;
					}

					out.close();
				}

				response.success = true;
				response.message = AdvancedSetting$1.copyValueOf(31 * 3, "");
			}
			catch(Exception ex)
			{
				response.message = ex.getMessage();
				log.warn(AdvancedSetting$1.copyValueOf(460 / 75, ""), ex);
			}
		}
		
		return response;
	}	
	

	/**
	 * Appends only when the name and private password are both non-empty; otherwise the response
	 * is returned as constructed. Names are not checked for duplicates.
	 */
	static public WMSResponse addPublisher(PublisherConfig publisherConfig)
	{
		WMSResponse response = new WMSResponse();

		if(inTradeShowMode)
		{
			log.warn(ActionBase$1.lastIndexOf("", -11 - 31));
			
			response.success = true;
			response.message = AdvancedSetting$1.copyValueOf(9 * 13, "");
			
			return response;
		}
		
		if ((publisherConfig.getName().length() != 0)	&& (publisherConfig.getPrivatePassword().length() != 0))
		{
			try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(getPublishersFilePath()), true)))
			{
				// The rewrite methods leave no trailing newline, so writing a newline first keeps
				// the new entry on its own line.
				out.newLine();
				out.write(publisherConfig.name + " " + publisherConfig.privatePassword);

				out.close();
				response.success = true;
			}
			catch (IOException e)
			{
				response.message = e.getMessage();
				log.warn(ActionBase$1.lastIndexOf("", 112 - 26), e);
			}
		}

		return response;
	}
        	
	/**
	 * Refreshes the cache, then returns the first entry whose name matches exactly, with case
	 * counted. It returns null when nothing matches.
	 */
	static synchronized public PublisherConfig getPublisher(String name)
	{
		PublisherConfig publisherConfig = null;
		
		loadPublishPassword();

		for (PublisherConfig p : staticPublishers)
		{
			if (p.getName().equals(name))
			{
				publisherConfig = p;
				break;
			}
		}

		return publisherConfig;
	}
	
	/**
	 * Creation is handed to a fresh PublisherConfig, and its status is copied onto this response.
	 * When it recorded an exception, that exception's XML becomes the response body.
	 */
	public Representation post(Representation representation)
	{
		Representation ret = null;
		
		PublisherConfig publisherConfig = new PublisherConfig();
		
		ret = publisherConfig.post(representation, getRequest());
		
		setStatus(publisherConfig.getStatus());
		
		if (publisherConfig.currentException != null)
			getResponse().setEntity(publisherConfig.currentException.getXML(), MediaType.APPLICATION_XML);

		return ret;
	}	

	/**
	 * Fetches the whole list from the URL built for this class and casts the result.
	 */
	static public PublishersConfig getObjectFromREST(WMSClientSecurity clientSecurity)
	{
		return (PublishersConfig)getObjectFromREST(getUrl(PublishersConfig.class), PublishersConfig.class, clientSecurity);
	}	
}
