/*
 * Builds the REST request pipeline and adds configured headers and usage counting to every
 * response. createInboundRoot scans the listed packages for classes that carry a WMSConfig or
 * WMSAction annotation and attaches them to the authorized router, first from classpath
 * directories and then from the location that holds ConfigBase. That router sits behind an
 * authorization filter, and the result is wrapped in optional diagnostic routes, IP black and
 * white list filters, and digest and basic authenticators, with the last added outermost. handle
 * lets the framework route each request and then decorates the response. The two add...RESTAPI
 * methods need the routers that createInboundRoot creates.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.util.StringUtils;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSAction;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;

import org.apache.log4j.Logger;
import org.restlet.Application;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.ext.crypto.DigestAuthenticator;
import org.restlet.ext.crypto.internal.HttpDigestVerifier;
import org.restlet.routing.Filter;
import org.restlet.routing.Route;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.restlet.security.ChallengeAuthenticator;
import org.restlet.util.RouteList;
import org.restlet.util.Series;

public class RestletApplication extends Application
{
   	protected static final String digestRealm = "";

	protected Logger log = null;
	/**
	 * apiRouter holds the diagnostic routes and the authorization filter, and apiAuthorizedRouter
	 * holds the scanned resource classes behind that filter. apiUnAuthorizedRouter is the root
	 * handed to the framework, ahead of every filter. All three stay null until createInboundRoot
	 * runs.
	 */
	protected Router apiRouter, apiAuthorizedRouter, apiUnAuthorizedRouter;
   
   RESTConfig config;

	/**
	 * Scanned once, by createInboundRoot, so names added after that call have no effect. The
	 * constructor adds one entry.
	 */
	protected List<String> packageNames = new ArrayList<String>();
	/**
	 * Both authenticators are created lazily by loadAuthentication and chained in
	 * createInboundRoot only when their config flags are on.
	 */
	protected ChallengeAuthenticator basicAuth = null;

	protected DigestAuthenticator digest = null;
	protected static final String digestKey = "";
    
	/**
	 * Leaves config, log and the application name unset. createInboundRoot and loadAuthentication
	 * read config without a null check, so config must be set before they run.
	 */
	public RestletApplication()
	{
	}
	
	public RestletApplication(RESTConfig config)
	{
		new WMSRestLogger();
		log = WMSRestLogger.getLogger();
		// default package to search for REST API extensions
		packageNames.add(AdvancedSetting$1.copyValueOf(1081 / 203, ""));
		
		this.config = config;
		
		// One java.util.logging logger is limited to warnings, and a second one is opened to every
		// level only when restlet debugging is on.
		java.util.logging.Logger.getLogger(AdvancedSetting$1.copyValueOf(118 - 104, "")).setLevel(Level.WARNING);
		if (config.isDebugRestlet())
			java.util.logging.Logger.getLogger(AdvancedSetting$1.copyValueOf(33 * 27, "")).setLevel(Level.ALL);
		
	    setName(ActionBase$1.lastIndexOf("", 1354 / 228));
	    setDescription(AdvancedSetting$1.copyValueOf(19 * 51, ""));
	    setOwner(ActionBase$1.lastIndexOf("", 419 / 128));
	    setAuthor("");
	    // Error responses from this application are formatted by the status service installed
	    // here.
	    setStatusService(new WowzaStatusService());
	}
    
    /**
     * Filled once from the config. CORS headers go in first and user headers second, so a key
     * present in both keeps the user value.
     */
    private HashMap<String, String> customHeaders = new HashMap<String, String>();
    /**
     * Set only when at least one of the two header sources is non-null. With neither configured,
     * the load check runs again on each request and finds nothing.
     */
    private boolean headersLoaded = false; 
    
    @Override
	public void handle(Request request, Response response)
    {
    	// Routing runs first, so the headers below are added to whatever response the resource or
    	// an error produced.
    	super.handle(request, response);
    	
		// the first requests may arrive together: one fills the headers while the others wait
		synchronized (customHeaders)
		{
			if (!headersLoaded)
			{
			    if (config != null && config.getRESTCORSHeaders() != null)
				{
			        headersLoaded = true;
			        Map<String, String> headers = config.getRESTCORSHeaders().getHeaders();
			        Set<String> customKeys = headers.keySet();
			        for (String key : customKeys)
					{
			            customHeaders.put(key, headers.get(key));
			        }
			    }
			    if (config != null && config.getRESTUserHTTPHeadersMap() != null)
				{
			        headersLoaded = true;
			        Map<String, String> headers = config.getRESTUserHTTPHeadersMap();
			        Set<String> customKeys = headers.keySet();
			        for (String key : customKeys)
					{
			            customHeaders.put(key, headers.get(key));
			        }
			    }
			}
		}
		
	    // customHeaders is read outside the lock once loaded. Each entry is appended to the
	    // response header series, which is fetched again for every key.
	    if (customHeaders.size() > 0)
		{
	        for (String key : customHeaders.keySet())
			{
	            Series headers = APIAuthorizationFilter.getMessageHeaders(response);
	            headers.add(key, customHeaders.get(key));
	        }
	    }
		
        // A preflight OPTIONS request gets 204 No Content, overriding the status that routing set.
        if (request.getMethod() == Method.OPTIONS)
		{
            response.setStatus(Status.SUCCESS_NO_CONTENT);
        }
    	
		// Usage counting must never change the response. Any exception, such as a missing header
		// series or tracker, is swallowed.
		try 
		{
			RESTUsageTracker restUsageTracker = Server.getInstance().getRESTUsageTracker();
			// h is the request's header series, read from the request attributes.
			Series h = (Series) request.getAttributes().get(AdvancedSetting$1.copyValueOf(83 - 50, ""));
			boolean headerPresent = false;
			// The argument passed to incrementUsage depends on whether this header is present: 0
			// when it is, 1 when it is not.
			if (h.getFirstValue(ActionBase$1.lastIndexOf("", 27 - 20)) != null)
				headerPresent = true;
			
			// some clients are not counted
			String clientValue = h.getFirstValue(AdvancedSetting$1.copyValueOf(-46 - -6, ""));
			boolean skipUsage = false;
			// Skipped only when the client header contains the first string and does not contain
			// the second. A missing header is counted.
			if (clientValue != null && clientValue.indexOf(AdvancedSetting$1.copyValueOf(1376 / 243, "")) >= 0 && clientValue.indexOf(AdvancedSetting$1.copyValueOf(835 / 138, "")) < 0)
				skipUsage = true;
			
			if (!skipUsage)
				restUsageTracker.incrementUsage(headerPresent ? 0 : 1);
					
		} catch (Exception e) {}
	
     }
    
	/**
	 * Returns false and leaves the router untouched when the class has no WMSConfig annotation.
	 */
	public boolean addAuthorizedRESTAPI(Class classToLoad)
	{
		 boolean ret = false;
		 WMSConfig apiannotation = (WMSConfig) classToLoad.getAnnotation(WMSConfig.class);
		 if (apiannotation !=null)
		 {
			String restLocation = apiannotation.restLocation();
			ret = addAuthorizedRESTAPI(classToLoad, restLocation);
		 }
		 return ret;
	}

	/**
	 * After attaching, the route list is rotated right by one so the new route is tried before
	 * older ones. For example, [A, B, C] plus N gives [A, B, C, N], then [N, A, B, C]. Only
	 * RestletApplicationException yields false; any other failure propagates.
	 */
	public boolean addAuthorizedRESTAPI(Class classToLoad, String restLocation)
	{
		 try
		 {
			 apiAuthorizedRouter.attach(restLocation, classToLoad);

		    // move the newly attached route to the front
		    RouteList routes = apiAuthorizedRouter.getRoutes();
		    Route last = routes.get(routes.size()-1);
		    for (int x = routes.size()-2; x >= 0; x--)
		    	routes.set(x+1,routes.get(x));
			routes.set(0,last);
					 
			return true;
		 }
		 catch(RestletApplicationException e)
		 {
			 return false;
		 }
	}
	
	public boolean addUnAuthorizedRESTAPI(Class classToLoad)
	{
		 boolean ret = false;
		 WMSConfig apiannotation = (WMSConfig) classToLoad.getAnnotation(WMSConfig.class);
		 if (apiannotation !=null)
		 {
			 String restLocation = apiannotation.restLocation();
			 ret = addUnAuthorizedRESTAPI(classToLoad, restLocation);
		 }
		 return ret;
	}
	
	/**
	 * Uses the same rotation as the authorized variant. Here the new route lands ahead of the
	 * authentication chain attached by createInboundRoot, so requests matching it skip
	 * authentication and the authorization filter.
	 */
	public boolean addUnAuthorizedRESTAPI(Class classToLoad, String restLocation)
	{
		 try
		 {
			 apiUnAuthorizedRouter.attach(restLocation, classToLoad);

		    // move the newly attached route to the front
		    RouteList routes = apiUnAuthorizedRouter.getRoutes();
		    Route last = routes.get(routes.size()-1);
		    for (int x = routes.size()-2; x >= 0; x--)
		    	routes.set(x+1,routes.get(x));
			routes.set(0,last);
					 
			return true;
		 }
		 catch(RestletApplicationException e)
		 {
			 return false;
		 }
	}
	
	public void addPackageName(String name)
	{
		try
		{
			packageNames.add(name);
		}
		catch(RestletApplicationException e)
		{
	    }
	}
	    
    public Restlet createInboundRoot()
	{		
		 // The authorized router is created before loadAuthentication prepares the authenticators
		 // that are chained around it further down.
		 apiAuthorizedRouter = new Router(getContext());

		 loadAuthentication();

		// allow XML file browsing
		if (this.config.isEnableXMLFile())
			apiAuthorizedRouter.attach(AdvancedSetting$1.copyValueOf(11 * 35, ""), XMLViewResource.class).getTemplate().setMatchingMode(Template.MODE_STARTS_WITH);

		// In central-config mode, package scanning is skipped and only the single named class is
		// attached. A missing class is logged.
		if (this.config.isCentralConfig())
		{
			log.warn(AdvancedSetting$1.copyValueOf(115 - 83, ""));
			try 
			{
				Class classToLoad = Class.forName(AdvancedSetting$1.copyValueOf(1575 / 249, ""));
				WMSConfig apiannotation = (WMSConfig) classToLoad.getAnnotation(WMSConfig.class);
				if (apiannotation != null)
				{
					apiAuthorizedRouter.attach(apiannotation.restLocation(), classToLoad);
				}
			} 
			catch (ClassNotFoundException e) {
				log.warn(AdvancedSetting$1.copyValueOf(13 - 4, ""), e);
			}
		}
		else
		{
			
			try
			{
				int classCount = 0;
				Iterator<String> packageIterator = this.packageNames.iterator();
				
				// load all classes from our package names
				while (packageIterator.hasNext())
				{
					String packageName = packageIterator.next();
								
					List<String> classNames = findClassNames(packageName);
					
					// An empty directory scan falls back to reading the location that holds
					// ConfigBase as a jar.
					if (classNames.size() == 0)
					{
						CodeSource src = ConfigBase.class.getProtectionDomain().getCodeSource();
						if (src != null)
						{
							classNames = getClasseNames(packageName,src.getLocation().getPath());
						}
					}
					
					Iterator<String> classNamesIterator = classNames.iterator();
					while (classNamesIterator.hasNext())
					{
						String className = classNamesIterator.next();
						// A ClassNotFoundException here ends the scan of all remaining packages.
						// Routes already attached stay in place.
						Class classToLoad = Class.forName(className);
						
						WMSConfig apiannotation = (WMSConfig) classToLoad.getAnnotation(WMSConfig.class);
						if (apiannotation != null)
						{
							if (!StringUtils.isEmpty(apiannotation.restLocation()))
							{
								apiAuthorizedRouter.attach(apiannotation.restLocation(), classToLoad);
							}
						}
	
						// A class carrying both annotations is attached twice, once per location.
						// Empty locations are skipped.
						WMSAction actionannotation = (WMSAction) classToLoad.getAnnotation(WMSAction.class);
						if (actionannotation != null)
						{
							if (!StringUtils.isEmpty(actionannotation.restLocation()))
							{
								apiAuthorizedRouter.attach(actionannotation.restLocation(), classToLoad);
							}
						}
	
						
					}
					// Counts class names found, not routes attached, so the warning below fires
					// only when no package yielded any name.
					classCount += classNames.size();
				}
				
				if (classCount == 0)
				{
					log.warn(AdvancedSetting$1.copyValueOf(69 + 39, ""));
				}
				
		         
			} 
			catch (ClassNotFoundException e) {
				log.warn(ActionBase$1.lastIndexOf("", 19 + 112), e);
			}
			
		}
		
		// The filter guards every scanned resource. apiRouter tries the diagnostic routes, when
		// enabled, and then hands everything else to the filter.
		Filter filter = getAPIAuthorizationFilter();
		filter.setNext(apiAuthorizedRouter);
		apiRouter = new Router(getContext());
        if (this.config.isDiagnosticURLEnable())
		{
            apiRouter.attach("", RootResource.class);
            apiRouter.attach(AdvancedSetting$1.copyValueOf(27 * 3, ""), new Diag(getContext()));
        }
		apiRouter.attach(filter);
		
		// The chain is built inside out, and each wrapper becomes the new outermost step. With
		// everything enabled, a request passes basic auth, then digest, the white list, the black
		// list, and finally apiRouter.
		Restlet next = apiRouter;
			
		if (this.config.getIpBlackList() != null && !this.config.getIpBlackList().isEmpty())		
		{
			IPBlackListFilter ipBlackListFilter = new IPBlackListFilter(getContext());
		 	for(String blockAddress : this.config.getIpBlackList())
		 	{
		 		ipBlackListFilter.getBlockedAddresses().add(blockAddress);
		 	}
		 	
			ipBlackListFilter.setNext(next);
			next = ipBlackListFilter;			
		}
		
		if (this.config.getIpWhiteList() != null && !this.config.getIpWhiteList().isEmpty())		
		{
			IPWhiteListFilter ipWhiteListFilter = new IPWhiteListFilter(getContext());
		 	for(String allowAddress : this.config.getIpWhiteList())
		 	{
		 		ipWhiteListFilter.getAllowedAddresses().add(allowAddress);
		 	}
		 	
			ipWhiteListFilter.setNext(next);
			next = ipWhiteListFilter;			
		}
		
		// This condition matches the one in loadAuthentication, which is what creates digest.
		if (this.config.isDigestEnabled() || this.config.isRemoteAuthEnabled() ||this.config.isDigestFileEnabled())
		{
			digest.setNext(next);
			next = digest;
		}
		
		if (this.config.isBasicAuthEnabled())
		{
			basicAuth.setNext(next);
			next = basicAuth;
		}
		
		// Routes added later through addUnAuthorizedRESTAPI are placed ahead of this catch-all
		// chain.
		apiUnAuthorizedRouter = new Router(getContext());
		apiUnAuthorizedRouter.attach(next);
		
		return apiUnAuthorizedRouter;
	}
    
    public Router getApiAuthorizedRouter()
    {
    	return this.apiAuthorizedRouter;
    }
    
    public Router getApiUnAuthorizedRouter()
    {
    	return this.apiUnAuthorizedRouter;
    }
    
    /**
     * Protected so that a subclass can supply a different authorization filter. Returns null only
     * on RestletApplicationException.
     */
    protected Filter getAPIAuthorizationFilter()
    {  
    	try
    	{
    		return new APIAuthorizationFilter(getContext());
    	}
    	catch(RestletApplicationException e)
    	{   		
    		return null;
    	}   	
    }
    
    /**
     * Reads every jar entry and keeps names that start with the converted package path and end
     * with the suffix string. The last six characters are removed from each kept name. A read
     * failure is logged and the names collected so far are returned.
     */
    public List<String> getClasseNames(String packageName, String jarPath)
    {
        List<String> classes = new ArrayList<String>();
        String packagePath = packageName.replaceAll(ActionBase$1.lastIndexOf("", 737 / 130), "");
        // open the jar file
        try (JarInputStream jarFile = new JarInputStream(new FileInputStream(jarPath)))
		{
	        JarEntry entry;
	        
	        // read every entry
	        while (true)
			{
	        	entry = jarFile.getNextJarEntry();
	            if (entry == null)
				{
	                break;
	            }
	            
	            if (entry.getName().startsWith(packagePath) && entry.getName().endsWith(AdvancedSetting$1.copyValueOf(33 * 45, "")))
				{
	                String className = entry.getName().replaceAll("", AdvancedSetting$1.copyValueOf(115 + 63, ""));
	                classes.add(className.substring(0, className.length() - 6));
	            }
	        }
	
	        // close the jar stream
	        jarFile.close();
	
		}
		catch (Exception e)
		{
	        log.warn(ActionBase$1.lastIndexOf("", -8 - 58) + packagePath + AdvancedSetting$1.copyValueOf(59 * 63, "") + jarPath, e);
		}
        
        return classes;
    }
    
    /**
     * Converts dots to slashes and asks the context class loader for every matching resource. Each
     * URL's file part is scanned as a directory. A URL inside a jar gives a path that is not an
     * existing directory, so it adds nothing, which leads to the jar fallback in
     * createInboundRoot. Errors are logged and the partial list is returned.
     */
    private final List<String> findClassNames(final String packageName)
    {
        List<String> classNames = new ArrayList<String>();

        final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        final String packagePath = packageName.replace('.', '/');
        assert classLoader != null;

        // Ask for all resources for the package path to cover everything in the classpath.
        Enumeration<URL> resources = null;
		try
		{
			resources = classLoader.getResources(packagePath);
	        if (resources.hasMoreElements())
			{
	            List<File> allSourceDirs = new ArrayList<File>();
	            while (resources.hasMoreElements())
				{
	                URL resource = resources.nextElement();
	                File packageDir = new File(resource.getFile());
	                allSourceDirs.add(packageDir);
	            }
	            for(File packageDir: allSourceDirs)
	            {
	                classNames.addAll(findClassNames(packageDir, packageName));
	            }
	        }
		}
		catch (IOException e) 
		{
			log.warn(AdvancedSetting$1.copyValueOf(-19 - 48, "") + packageName, e);
		} 
		catch (ClassNotFoundException e) {
			log.warn(AdvancedSetting$1.copyValueOf(6 + 19, "") + packageName, e);
		}
		
        return classNames;
    }

    /**
     * Recursive method used to find all class names in a given directory and subdirs.
     *
     * @param dir The base directory
     * @param pkgName The package name for classes found inside the base directory
     * @return The class names
     * @throws ClassNotFoundException
     */
    private static List<String> findClassNames(File dir, String pkgName) throws ClassNotFoundException
    {
        List<String> classNames = new ArrayList<String>();
        // A missing directory gives an empty list rather than an error.
        if (!dir.exists())
        {
            return classNames;
        }
        File[] files = dir.listFiles();
        for (File file : files)
        {
            if (file.isDirectory())
            {
                assert !file.getName().contains("");
                // Subdirectories extend the package name and are scanned recursively.
                classNames.addAll(findClassNames(file, pkgName + "" + file.getName()));
            }
            else if (file.getName().endsWith(AdvancedSetting$1.copyValueOf(44 - -61, "")))
            {
                // The class name is the package plus a dot plus the file name with its last six
                // characters removed.
                classNames.add(pkgName + '.' + file.getName().substring(0, file.getName().length() - 6));
            }
        }
        return classNames;
    }	
    
	/**
	 * digest is created once and reused, but its verifier is replaced on every call. When several
	 * flags are on, the last check wins: remote over file over plain digest. For example, digest
	 * plus remote gives the remote verifier. basicAuth receives a new verifier each time, and the
	 * method always returns true.
	 */
	public Boolean loadAuthentication()
	{
		if (config.isDigestEnabled() || config.isDigestFileEnabled() || config.isRemoteAuthEnabled())
		{
			if (this.digest == null)
			{
				this.digest = new DigestAuthenticator(null, ActionBase$1.lastIndexOf("", 406 / 61), ActionBase$1.lastIndexOf("", 35 * 63));
			}
			
			HttpDigestVerifier verifier = null;
			
			if (config.isDigestEnabled())
				verifier = new HTTPVerifierWowzaDigest(this.digest,null, null);
			if (config.isDigestFileEnabled())
				verifier = new HTTPVerifierWowzaDigestFile(this.digest,null,null);
			if (config.isRemoteAuthEnabled())
				verifier = new HTTPVerifierWowzaRemoteHTTP(this.digest,null, null, ActionBase$1.lastIndexOf("", -22 - 19),
						config.getAuthenticationURL(), config.getAuthenticationURLSharedSecret(), 
						config.getAuthenticationURLIdentity(), config.getAuthenticationURLBackupFile(), 
						config.getAuthenticationURLBackupFileConditions(), config.getAuthenticationURLBackupFileRetry(), 
						config.debugRESTEnabled); 
			
			this.digest.setVerifier(verifier);

		}
		if (config.isBasicAuthEnabled())
		{
			if (this.basicAuth == null)
				this.basicAuth = new ChallengeAuthenticator(getContext(), ChallengeScheme.HTTP_BASIC, ActionBase$1.lastIndexOf("", 35 * 19));
			HTTPVerifierWowzaBasic verifier = new HTTPVerifierWowzaBasic();
			this.basicAuth.setVerifier(verifier);
		}
		
		return true;
	}

	public RESTConfig getRESTConfig()
	{
		return this.config;
	}

}
