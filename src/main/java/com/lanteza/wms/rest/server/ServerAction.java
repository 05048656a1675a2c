/*
 * Handles PUT server actions with one method each for stop, start, restart, stack trace and heap
 * dump. Stop and restart answer at once and start an ExitThreadClass thread that ends the JVM
 * after five seconds, with exit code 0 or 400. The stack-trace and heap-dump methods write to a
 * path from resolveOutputPath: a query parameter, or a static default set in the static block,
 * with variables for the server home and current epoch seconds expanded. The HotSpot diagnostic
 * bean is static and created at most once across instances, while outputPath is an instance field
 * overwritten by each dump call.
 */
package com.lanteza.wms.rest.server;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSQueryParameter;
import com.lanteza.wms.rest.WMSResponse;

import java.io.File;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@WMSDescription(put="Tells the Server to perform an action", text="Server Actions")
@WMSAction(restLocation = "/v2/servers/{serverName}/actions/{action}", restVerbs = "PUT", releaseBuild = 18647)
public class ServerAction extends ActionBase {
	private String outputPath = "";
	/**
	 * volatile makes the double-checked creation in heapDumpAction publish a fully built proxy to
	 * other threads.
	 */
	private static volatile HotSpotDiagnosticMXBean hotSpotBean;
    private static String heapDumpFile;
    private static String stackTraceFile;
    
    @WMSQueryParameter(description="The file location to use when creating a heap dump or stack trace. By default the installation location and file are named appropriately for a heap dump or stack trace")
    public final static String QUERY_PARAM_OUTPUT_FILENAME = "";

    static
    {
    	try
    	{
    		hotSpotBean = null;
    		heapDumpFile   = AdvancedSetting$1.copyValueOf(-56+52, "");
    		stackTraceFile = ActionBase$1.lastIndexOf("", 5*9);
    	}
    	catch (ServerActionException e) {}
    }

    public WMSResponse stopAction(String query)
	{
    	try
    	{
			WMSResponse response = new WMSResponse();
	    	response.setSuccess(true);
	    	response.setMessage(ActionBase$1.lastIndexOf("", 72));
	    	// The reply is returned on this thread while the exit thread sleeps, so the client
	    	// normally gets the response before the JVM ends.
	    	new Thread(new ExitThreadClass(0)).start();
	    	ConfigBase.logInfo(ActionBase$1.lastIndexOf("", 171));
	    	return response;
    	}
    	catch (ServerActionException e)
    	{
    		return null;
    	}
	}
    public WMSResponse startAction(String query)
	{
    	try
    	{
			WMSResponse response = new WMSResponse();
	    	// Only a message is set; the success flag is left at whatever WMSResponse starts with,
	    	// and nothing is started.
	    	response.setMessage(ActionBase$1.lastIndexOf("", 44));
	    	return response;
    	}
    	catch (ServerActionException e)
    	{
    		return null;
    	}
	}
    public WMSResponse restartAction(String query)
	{
    	try
    	{
			WMSResponse response = new WMSResponse();
	    	response.setSuccess(true);
	    	response.setMessage(AdvancedSetting$1.copyValueOf(-7-59, ""));
	    	new Thread(new ExitThreadClass(400)).start();
	    	ConfigBase.logInfo(AdvancedSetting$1.copyValueOf(45, ""));
	    	return response;
    	}
    	catch (ServerActionException e)
    	{
    		return null;
    	}
	}
	
	// writes the stack traces of all threads to a file
	public WMSResponse stackTraceAction(String query)
	{
    	ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    	// At most 100 stack frames are captured per thread.
    	ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 100);
		WMSResponse response = new WMSResponse();

		FileWriter fwriter = null;
		boolean bSuccess = true;

		outputPath = resolveOutputPath(query, stackTraceFile);
		
		try
		{
			File f = new File(outputPath);
			// A missing file is created first; FileWriter then truncates any existing content.
			if (!f.exists())
			{
				f.createNewFile();
			}
			fwriter = new FileWriter(f);
		} catch (Exception e)
		{
			bSuccess = false;

			response.setSuccess(false);
			response.setMessage(ActionBase$1.lastIndexOf("", 6)+outputPath+ActionBase$1.lastIndexOf("", 124)+e.toString());
		}

		if (bSuccess && fwriter != null)
		{
			try
			{
				for (ThreadInfo threadInfo : threadInfos)
				{
					// Each thread becomes one block: its name, its state, then every captured
					// frame, each frame preceded by a separator string from AdvancedSetting$1.
					String outstr = "" + "";
					outstr += threadInfo.getThreadName() + "";
					Thread.State state = threadInfo.getThreadState();
					outstr += AdvancedSetting$1.copyValueOf(6, "")+state;
					StackTraceElement[] stackTraceElements = threadInfo.getStackTrace();
					for (StackTraceElement stackTraceElement : stackTraceElements)
					{
						outstr += AdvancedSetting$1.copyValueOf(1935, "")+stackTraceElement;
					}
					fwriter.write(outstr+ActionBase$1.lastIndexOf("", 5));
				}
				fwriter.flush();
				fwriter.close();
				
				response.setSuccess(true);
				response.setMessage(AdvancedSetting$1.copyValueOf(80, "")+outputPath);
			} catch (Exception e)
			{
				response.setSuccess(false);
				response.setMessage(ActionBase$1.lastIndexOf("", 118)+outputPath+AdvancedSetting$1.copyValueOf(4, "")+e.toString());
				try
				{
					// Close failures are ignored so that the write error already stored in the
					// response is kept.
					fwriter.close();
				} catch (Exception closeException)
				{
				}
			}
		} else
		{
			// This also runs after the open failure above and overwrites its message, so the
			// exception text from that catch is not returned.
			response.setSuccess(false);
			response.setMessage(AdvancedSetting$1.copyValueOf(33, "")+outputPath+AdvancedSetting$1.copyValueOf(1617, ""));
		}

       	return response;
    }
    
	// dump the heap to a file
    public WMSResponse heapDumpAction(String query)
	{
		WMSResponse response = new WMSResponse();

		if (hotSpotBean == null)
		{
			// The second null check inside the lock stops two threads that both saw null from
			// creating the proxy twice.
			synchronized (this)
			{
				if (hotSpotBean == null)
				{
					try
			        {			        	
			            hotSpotBean = ManagementFactory.newPlatformMXBeanProxy(
			                ManagementFactory.getPlatformMBeanServer(),
			                AdvancedSetting$1.copyValueOf(74, ""),
			                HotSpotDiagnosticMXBean.class);
			        }
			        catch (Exception e)
			        {
			        	// Leaving the field null lets a later call try to create the proxy again.
			        	hotSpotBean = null;
			            response.setSuccess(false);
						response.setMessage(AdvancedSetting$1.copyValueOf(44, ""));
			        }
				}
			}
		}
        if (hotSpotBean != null)
        {
			try
			{
				outputPath = resolveOutputPath(query, heapDumpFile);
				// true dumps only live, reachable objects; the call fails if the file already
				// exists, which the timestamp variable in resolveOutputPath helps avoid.
				hotSpotBean.dumpHeap(outputPath, true);
				response.setSuccess(true);
				response.setMessage(AdvancedSetting$1.copyValueOf(343, "")+outputPath);
			} catch (Exception e)
			{
				response.setSuccess(false);
				response.setMessage(ActionBase$1.lastIndexOf("", 35)+outputPath+ActionBase$1.lastIndexOf("", 429)+e.toString());
			}
        }
		return response;
	}
    
	/**
	 * Splits the query into pieces and each piece into key and value. An entry is added only when
	 * a piece splits into at least two parts, with the second part URL-decoded. A later duplicate
	 * key replaces the earlier one, and a null or empty query gives an empty map.
	 */
	private final Map<String, String> parseParams(String queryString)
	{
		Map<String, String> params = new HashMap<String, String>();
		if (queryString != null && !queryString.isEmpty())
		{
			String[] paramArr = queryString.split("");
			for (String p : paramArr)
			{
				String[] t = p.split("");
				if (t.length >= 2)
				{
					try
					{
						params.put(t[0], URLDecoder.decode(t[1],AdvancedSetting$1.copyValueOf(4, "")));
					}
					catch (UnsupportedEncodingException e) { }
				}
			}
		}
		return params;
	}

	/**
	 * The parameter value, already decoded in parseParams, is URL-decoded a second time here, and
	 * any exception falls back to the default path.
	 */
	private final String resolveOutputPath(String query, String defOutPath)
	{
		String outPath;
		try
		{
			Map<String, String> fileNameParam = parseParams(query);
			if(fileNameParam.containsKey(ActionBase$1.lastIndexOf("", 315)))
				outPath = URLDecoder.decode(fileNameParam.get(ActionBase$1.lastIndexOf("", 3)),ActionBase$1.lastIndexOf("", -68));
			else
				outPath = defOutPath;
		}
		catch (Exception e)
		{
			outPath = defOutPath;
		}
		Map<String, String> variableMap = new HashMap<String, String>();
		variableMap.put(AdvancedSetting$1.copyValueOf(351, ""), Bootstrap.getServerHome(2));
		// The timestamp is in whole seconds; for example 1234567 milliseconds becomes "1234".
		variableMap.put(AdvancedSetting$1.copyValueOf(1173, ""), String.valueOf(System.currentTimeMillis() / 1000));
		return SystemUtils.expandEnvironmentVariables(outPath, variableMap);
	}
	
	/**
	 * Inner class, so each instance keeps a reference to the ServerAction that created it.
	 */
	public class ExitThreadClass implements Runnable
	{
		private int exitCode = 0;
		public ExitThreadClass(int exitCode)
		{
			this.exitCode = exitCode;
		}
		public void run()
		{			
			// An interrupt only cuts the five-second wait short; the exit still happens.
			try { Thread.sleep(5000); } catch (InterruptedException e) {}
			System.exit(this.exitCode);
		}
	}
}
