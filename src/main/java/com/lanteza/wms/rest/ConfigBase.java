/*
 * Binds configuration objects to XML files under wowzaBasePath + "conf/" and serves them over
 * REST. doInit fills stringKeyMap from route attributes and key fields, binds @WMSPathVariable
 * fields, and keeps the query and the user. GET loads the file through XPath expressions taken
 * from the field annotations and answers the object as JSON or XML. PUT and POST parse the body
 * into a fresh instance of the same class, record which fields the body named, validate it and
 * write only those fields back into the XML document, creating missing elements and properties.
 * File reads, writes and capture output all share one static lock, and static helpers fetch
 * objects from a remote server as a client.
 */
package com.lanteza.wms.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.mapper.MapperWrapper;
import com.lanteza.wms.bootstrap.Bootstrap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.validation.ConstraintValidatorContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeRequest;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.representation.Variant;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.restlet.resource.ServerResource;
import org.restlet.routing.Template;
import org.restlet.security.User;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Base of every configuration resource: an object whose annotated fields are bound to an XML
 * file of the install folder, answered as JSON or XML and written back on PUT and POST.
 */
public class ConfigBase extends ServerResource
{
	/**
	 * Prefix of every path built by getFilename; it is joined directly to "conf/", so a non-empty
	 * value needs a trailing separator.
	 */
	public static String wowzaBasePath = "";

	public static boolean inTradeShowMode = false;
	public static boolean inRemoteAuthMode = false;
	public static boolean inDigestFileMode = false;
	public static boolean logDebugInfo = false;

	/**
	 * One lock for every load, save and capture-file write across all instances, so within this
	 * process a load never overlaps a save.
	 */
	static final Object readWriteLockObj = new Object();

	/**
	 * The media types a client may negotiate; when none of them is acceptable,
	 * getPreferredMediaType falls back to JSON.
	 */
	public static List<MediaType> supportedMediaTypes = Arrays.asList(MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML, MediaType.TEXT_XML);

	protected static Logger log = Logger.getLogger(ConfigBase.class);

	protected static boolean messageCapture = false;
	protected static String messageCaptureFileName = null;

	private static final ThreadLocal<HashMap<String, ConfigBase>> userThreadLocal = new ThreadLocal<HashMap<String, ConfigBase>>();

	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * One configured XStream per class, built lazily by getXStream and shared between request
	 * threads through the concurrent map.
	 */
	private static final Map<Class<?>, XStream> xstreams = new ConcurrentHashMap<Class<?>, XStream>();

	static
	{
		// With all auto-detection off, Jackson sees only members carrying @JsonProperty, so the
		// inherited Restlet state and the bookkeeping fields here stay out of the JSON.
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		// Unknown keys in a body are dropped instead of failing, and an object with no annotated
		// field serialises as {}.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
	}

	/**
	 * Names of annotated fields whose XPath matched nothing during loading; subConstructor
	 * replaces it with a new empty list.
	 */
	protected List<String> missingVariables;
	/**
	 * Values substituted for {key} placeholders in annotation XPaths by resolveVariables; filled
	 * from route attributes, key fields and, for list items, the parent's map.
	 */
	public Map<String, String> stringKeyMap = new HashMap<String, String>();
	/**
	 * Maps a placeholder key to the name of the field that supplies or receives its value;
	 * subclasses fill it from initFieldsForKeyMap.
	 */
	protected Map<String, String> fieldsForKeyMap = new HashMap<String, String>();
	protected String queryParam = null;
	protected Set<String> existingPropertiesPath = new HashSet<String>();
	protected User restletUser = null;
	public ConfigBaseException currentException = null;
	/**
	 * Names of the fields the request body actually carried; null means updateXML writes every
	 * eligible field.
	 */
	protected List<String> saveFieldList = null;
	/**
	 * Filled through addErrorMessage; isValid answers true only while it is empty.
	 */
	protected List<String> errorMessages = new ArrayList<String>();

	public ConfigBase()
	{
		// Both calls are virtual and run from this constructor, so subclass overrides execute
		// before the subclass's own field initialisers have run.
		subConstructor(false);
		initFieldsForKeyMap();
	}

	/**
	 * The flag is true when the object was built from a request body or a REST response and false
	 * from the constructor; this base version ignores it and only resets missingVariables.
	 */
	protected void subConstructor(boolean isJSON)
	{
		missingVariables = new ArrayList<String>();
	}

	public static class ConfigBaseException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ConfigBaseException(String message)
		{
			super(message);
		}

		public ConfigBaseException(String message, Throwable cause)
		{
			super(message, cause);
		}

		/**
		 * Builds a standalone failure document; only &, < and > are escaped, which covers element
		 * text, e.g. "a<b" becomes "a&lt;b".
		 */
		public String getXML()
		{
			String message = getMessage() == null ? "" : getMessage();
			message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><success>false</success><message>" + message + "</message></Response>";
		}
	}

	// logging

	public static void logInfo(String msg)
	{
		log.info(msg);
	}

	public static void logWarn(String msg)
	{
		log.warn(msg);
	}

	public static void logError(String msg)
	{
		log.error(msg);
	}

	public static void logException(String msg, Throwable e)
	{
		log.error(msg, e);
	}

	public static void setMessageCapture(boolean capture)
	{
		messageCapture = capture;
	}

	public static void setMessageCaptureFileName(String fileName)
	{
		messageCaptureFileName = fileName;
	}

	protected void captureMessage(String text)
	{
		// Capture stays off unless the flag is set and the file name is non-empty.
		if (!messageCapture || messageCaptureFileName == null || messageCaptureFileName.isEmpty())
			return;
		// Outside a request only the text is written; inside one, the method and full reference
		// head the entry.
		String request = getRequest() == null ? "" : getMethod() + " " + getReference() + "\n";
		// The shared lock keeps entries from concurrent requests from interleaving and orders them
		// with config file I/O.
		synchronized (readWriteLockObj)
		{
			// true opens the file in append mode; an I/O failure is only logged, and the request
			// goes on.
			try (FileWriter writer = new FileWriter(messageCaptureFileName, true))
			{
				writer.write(request + text + "\n");
			}
			catch (IOException e)
			{
				logException("Could not write message capture file " + messageCaptureFileName, e);
			}
		}
	}

	public static ThreadLocal<HashMap<String, ConfigBase>> getUserthreadlocal()
	{
		return userThreadLocal;
	}

	// the string key map

	protected void initFieldsForKeyMap()
	{
	}

	protected void addFieldForKeyMap(String key, String fieldName)
	{
		fieldsForKeyMap.put(key, fieldName);
	}

	protected void addToStringKeyMap(String key, String value)
	{
		stringKeyMap.put(key, value);
	}

	protected void addToStringKeyMapFromRequest(String key)
	{
		if (getRequest() == null)
			return;
		String value = getAttribute(key);
		if (value != null)
			stringKeyMap.put(key, value);
	}

	protected String getStringVariable(String key)
	{
		return stringKeyMap.get(key);
	}

	protected void fillStringKeyMap()
	{
		// Step one copies every String-valued request attribute, route variables among them, into
		// the map.
		if (getRequest() != null)
		{
			for (Map.Entry<String, Object> entry : getRequestAttributes().entrySet())
			{
				if (entry.getValue() instanceof String)
					stringKeyMap.put(entry.getKey(), getAttribute(entry.getKey()));
			}
		}
		// Step two ties each registered key to its field in both directions: a non-null field
		// value overrides the key (field appName="live" sets {appName} to live), while a null
		// String field takes the key's value instead.
		for (Map.Entry<String, String> entry : fieldsForKeyMap.entrySet())
		{
			Field f = findField(getClass(), entry.getValue());
			// A key whose field name matches no field between the runtime class and ConfigBase is
			// skipped without a log entry.
			if (f == null)
				continue;
			try
			{
				f.setAccessible(true);
				Object value = f.get(this);
				String keyValue = stringKeyMap.get(entry.getKey());
				if (value != null)
					stringKeyMap.put(entry.getKey(), value.toString());
				else if (keyValue != null && f.getType() == String.class)
					f.set(this, keyValue);
			}
			catch (IllegalAccessException e)
			{
				logException("Could not read field " + entry.getValue(), e);
			}
		}
	}

	protected Map<String, String> getQueryParamMap()
	{
		Map<String, String> params = new HashMap<String, String>();
		if (queryParam == null || queryParam.isEmpty())
			return params;
		// Splits "a=1&b&c=x=y" into a→1, b→"" and c→"x=y": only the first '=' separates, values
		// are not URL-decoded, and a repeated key keeps its last value.
		for (String pair : queryParam.split("&"))
		{
			int pos = pair.indexOf('=');
			if (pos < 0)
				params.put(pair, "");
			else
				params.put(pair.substring(0, pos), pair.substring(pos + 1));
		}
		return params;
	}

	public static HashMap<String, String> fillStringKeyMapFromUri(String template, String uri)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		Map<String, Object> variables = new HashMap<String, Object>();
		// Restlet's Template fills variables from the matched URI, e.g. template
		// "/servers/{serverName}" on "/servers/a" gives serverName→a.
		new Template(template).parse(uri, variables);
		for (Map.Entry<String, Object> entry : variables.entrySet())
			result.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
		return result;
	}

	protected String resolveVariables(String str)
	{
		if (str == null)
			return null;
		String ret = str;
		// Each entry replaces its literal {key}; entries with a null key or value are skipped, and
		// an unknown placeholder stays as written, e.g. "/Root/{app}/X" with app=live gives
		// "/Root/live/X".
		for (Map.Entry<String, String> entry : stringKeyMap.entrySet())
		{
			if (entry.getKey() != null && entry.getValue() != null)
				ret = ret.replace("{" + entry.getKey() + "}", entry.getValue());
		}
		return ret;
	}

	// REST handling

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		setNegotiated(false);
		// fillStringKeyMap runs before bindPathVariables, so a field set from the key map can then
		// be overwritten by a non-null @WMSPathVariable attribute.
		fillStringKeyMap();
		bindPathVariables();
		queryParam = getReference().getQuery();
		restletUser = getClientInfo().getUser();
	}

	// a field marked @WMSPathVariable takes the path variable of its name (the field's own name by default)
	private void bindPathVariables()
	{
		for (Field f : getDeclaredFields())
		{
			WMSPathVariable pathVariable = f.getAnnotation(WMSPathVariable.class);
			// Only String fields are bound; a missing attribute leaves the field as it was.
			if (pathVariable == null || f.getType() != String.class)
				continue;
			String value = getAttribute(pathVariable.name().isEmpty() ? f.getName() : pathVariable.name());
			try
			{
				f.setAccessible(true);
				if (value != null)
					f.set(this, value);
			}
			catch (IllegalAccessException e)
			{
				logException("Could not set path variable " + f.getName(), e);
			}
		}
	}

	@Override
	protected Representation get() throws ResourceException
	{
		// A class that names no file always loads and exists, so it answers its current field
		// values; otherwise a missing or unreadable file answers 404.
		boolean loaded = loadObject();
		if (!loaded || !exists())
		{
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
		try
		{
			// this is serialised; ConfigBase's own fields are kept out by the mapper visibility
			// and by the XStream member filter.
			return toRepresentation(this, (Variant)null);
		}
		catch (IOException e)
		{
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
		}
	}

	@Override
	public Representation put(Representation entity)
	{
		return save(entity, false);
	}

	@Override
	public Representation post(Representation entity)
	{
		return save(entity, true);
	}

	/**
	 * Binds this resource to the given request and the current context and response, then posts as
	 * usual.
	 */
	public Representation post(Representation entity, Request request)
	{
		init(Context.getCurrent(), request, Response.getCurrent());
		return post(entity);
	}

	@Override
	protected Representation delete() throws ResourceException
	{
		// The load result is ignored; only the existence of the file decides the 404.
		loadObject();
		if (!exists())
		{
			setStatus(Status.CLIENT_ERROR_NOT_FOUND);
			return null;
		}
		return answer(deleteObject());
	}

	private Representation save(Representation entity, boolean isNew)
	{
		WMSResponse response = new WMSResponse();
		currentException = null;
		try
		{
			// The body becomes a new instance of the runtime class; validation and saving happen
			// on that instance, while the status is set on this resource.
			ConfigBase obj = toObject(entity, getClass());
			if (!obj.isValid(null))
			{
				// Messages join as "field: msg; field2: msg2".
				response.message = String.join("; ", obj.errorMessages);
				setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			}
			else
				response = isNew ? obj.saveNewObject() : obj.saveObject();
		}
		catch (ConfigBaseException e)
		{
			// Kept on this resource until the next save clears it at its start.
			currentException = e;
			response.message = e.getMessage();
			setStatus(Status.SERVER_ERROR_INTERNAL);
		}
		catch (ResourceException e)
		{
			// An empty or unreadable body arrives here with the 400 that toObject set.
			response.message = e.getMessage();
			setStatus(e.getStatus());
		}
		return answer(response);
	}

	private Representation answer(WMSResponse response)
	{
		try
		{
			return toRepresentation(response, (Variant)null);
		}
		catch (IOException e)
		{
			throw new ResourceException(Status.SERVER_ERROR_INTERNAL, e);
		}
	}

	protected MediaType getPreferredMediaType()
	{
		MediaType mediaType = null;
		if (getRequest() != null)
			mediaType = getClientInfo().getPreferredMediaType(supportedMediaTypes);
		// Outside a request, or when the client accepts none of supportedMediaTypes, JSON is
		// chosen.
		return mediaType == null ? MediaType.APPLICATION_JSON : mediaType;
	}

	private static boolean isXML(MediaType mediaType)
	{
		// The true flag ignores parameters, so "application/xml; charset=UTF-8" still counts as
		// XML.
		return mediaType != null && (MediaType.APPLICATION_XML.equals(mediaType, true) || MediaType.TEXT_XML.equals(mediaType, true));
	}

	@Override
	public Representation toRepresentation(Object source, Variant target) throws IOException
	{
		// An explicit variant media type wins over negotiation; the answer text is also appended
		// to the capture file.
		MediaType mediaType = target != null && target.getMediaType() != null ? target.getMediaType() : getPreferredMediaType();
		Representation rep = writeRepresentation(source, mediaType);
		captureMessage(rep.getText());
		return rep;
	}

	// the one writer of answers: XML (XStream) where asked for, else JSON (Jackson)
	static Representation writeRepresentation(Object source, MediaType mediaType) throws IOException
	{
		// XML uses the XStream built for the source's class and is labelled application/xml even
		// when text/xml was negotiated.
		if (isXML(mediaType))
			return new StringRepresentation(getXStream(source.getClass()).toXML(source), MediaType.APPLICATION_XML);
		return new StringRepresentation(mapper.writeValueAsString(source), MediaType.APPLICATION_JSON);
	}

	@Override
	public <T> T toObject(Representation entity, Class<T> target) throws ResourceException
	{
		try
		{
			// An absent, empty or blank body is rejected with 400 before anything is parsed.
			String text = entity == null ? null : entity.getText();
			if (text == null || text.trim().isEmpty())
				throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "The request has no body");
			captureMessage(text);
			T obj;
			List<String> names = new ArrayList<String>();
			// XML is chosen by the declared media type or, failing that, by a body starting with
			// '<'; anything else is read as JSON.
			if (isXML(entity.getMediaType()) || text.trim().startsWith("<"))
			{
				// XStream fills a fresh instance made by the no-argument constructor, so that
				// constructor and initFieldsForKeyMap run first.
				obj = target.getDeclaredConstructor().newInstance();
				getXStream(target).fromXML(text, obj);
				// The body is parsed a second time as DOM only to list the root's direct child
				// elements, whose aliases map back to field names, e.g. <Name> on a field aliased
				// "Name" gives name.
				NodeList children = getDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement().getChildNodes();
				for (int i = 0; i < children.getLength(); i++)
				{
					if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
						names.add(fieldNameFor(target, children.item(i).getNodeName(), false));
				}
			}
			else
			{
				JsonNode tree = mapper.readTree(text);
				obj = mapper.treeToValue(tree, target);
				// JSON keys map through @JsonProperty in the same way; a key that matches no
				// annotation is kept as it stands.
				for (Iterator<String> it = tree.fieldNames(); it.hasNext();)
					names.add(fieldNameFor(target, it.next(), true));
			}
			if (obj instanceof ConfigBase)
			{
				ConfigBase config = (ConfigBase)obj;
				// The new object inherits this resource's placeholder values and request, so its
				// XPaths resolve with the values from the URL.
				config.stringKeyMap.putAll(stringKeyMap);
				if (getRequest() != null)
					config.init(getContext(), getRequest(), getResponse());
				// saveFieldList limits updateXML to the fields the body named;
				// subConstructor(true) then resets missingVariables.
				config.saveFieldList = names;
				config.subConstructor(true);
			}
			return obj;
		}
		catch (ResourceException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Any other parse or construction failure becomes 400 carrying the cause's message.
			throw new ResourceException(Status.CLIENT_ERROR_BAD_REQUEST, "Could not read the request body: " + e.getMessage(), e);
		}
	}

	private static String fieldNameFor(Class<?> cls, String externalName, boolean json)
	{
		// Walks from cls up to, but excluding, ConfigBase and returns the first field whose JSON
		// or XML alias equals the external name; with no match the external name itself is
		// returned.
		for (Class<?> c = cls; c != null && c != ConfigBase.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				JsonProperty jp = f.getAnnotation(JsonProperty.class);
				XStreamAlias xa = f.getAnnotation(XStreamAlias.class);
				if ((json && jp != null && jp.value().equals(externalName)) || (!json && xa != null && xa.value().equals(externalName)))
					return f.getName();
			}
		}
		return externalName;
	}

	private static XStream getXStream(Class<?> cls)
	{
		// Check then put without a lock: concurrent first calls may each build an XStream, and the
		// last put remains in the map.
		XStream xstream = xstreams.get(cls);
		if (xstream == null)
		{
			xstream = new XStream(new PureJavaReflectionProvider())
			{
				@Override
				protected MapperWrapper wrapMapper(MapperWrapper next)
				{
					return new MapperWrapper(next)
					{
						@SuppressWarnings("rawtypes")
						@Override
						public boolean shouldSerializeMember(Class definedIn, String fieldName)
						{
							// Members declared in ConfigBase itself or in Restlet classes are
							// never written or read, so only subclass fields reach the XML.
							if (definedIn == ConfigBase.class || definedIn.getName().startsWith("org.restlet."))
								return false;
							return super.shouldSerializeMember(definedIn, fieldName);
						}
					};
				}
			};
			// Only types under com.lanteza may be created from XML; unknown elements are skipped
			// rather than failing, and the class's annotations set the aliases.
			xstream.allowTypesByWildcard(new String[] { "com.lanteza.**" });
			xstream.ignoreUnknownElements();
			xstream.processAnnotations(cls);
			xstreams.put(cls, xstream);
		}
		return xstream;
	}

	// client side

	public static String getUrl(Class<?> cls)
	{
		return getUrl(new HashMap<String, String>(), cls);
	}

	public static String getUrl(String key, String value, Class<?> cls)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return getUrl(params, cls);
	}

	public static String getUrl(Map<String, String> params, Class<?> cls)
	{
		String url = "";
		WMSConfig config = cls.getAnnotation(WMSConfig.class);
		if (config != null)
			url = config.restLocation();
		// Each non-null parameter replaces its {key} in the @WMSConfig restLocation, and a class
		// without @WMSConfig yields an empty base; any {serverName} left is then filled with
		// _defaultServer_, e.g. "/servers/{serverName}/vhosts/{vhost}" with vhost=a becomes
		// "/servers/_defaultServer_/vhosts/a".
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			if (entry.getValue() != null)
				url = url.replace("{" + entry.getKey() + "}", entry.getValue());
		}
		return url.replace("{serverName}", "_defaultServer_");
	}

	public static Object getObjectFromREST(String url, Class<?> cls, WMSClientSecurity security)
	{
		// A URL that does not start with http is taken as relative to the security object's server
		// URL.
		String fullUrl = url.startsWith("http") ? url : security.getServerURL() + url;
		ClientResource client = new ClientResource(fullUrl);
		try
		{
			client.accept(MediaType.APPLICATION_JSON);
			if (security.isBasicAuth())
				client.setChallengeResponse(ChallengeScheme.HTTP_BASIC, security.getUsername(), security.getPassword());
			Representation rep;
			try
			{
				rep = client.get();
			}
			catch (ResourceException e)
			{
				// On failure, a retry with digest credentials happens once, and only for a 401
				// carrying an HTTP Digest challenge when the security object asks for digest; the
				// last digest challenge found is used, and any other failure is rethrown.
				ChallengeRequest digest = null;
				for (ChallengeRequest challenge : client.getChallengeRequests())
				{
					if (ChallengeScheme.HTTP_DIGEST.equals(challenge.getScheme()))
						digest = challenge;
				}
				if (!security.isDigest() || digest == null || e.getStatus().getCode() != 401)
					throw e;
				// A null password becomes empty so toCharArray cannot fail.
				String password = security.getPassword() == null ? "" : security.getPassword();
				client.setChallengeResponse(new ChallengeResponse(digest, client.getResponse(), security.getUsername(), password.toCharArray()));
				rep = client.get();
			}
			// The body is read as JSON into cls; every error, from transport to parsing, is logged
			// as a warning and answered as null.
			Object obj = mapper.readValue(rep.getText(), cls);
			if (obj instanceof ConfigBase)
				((ConfigBase)obj).subConstructor(true);
			return obj;
		}
		catch (Exception e)
		{
			log.warn("Could not get " + fullUrl + ": " + e.getMessage());
			return null;
		}
		finally
		{
			// Frees the client's resources whether the call succeeded or not.
			client.release();
		}
	}

	// XML files

	public String getFilename()
	{
		// E.g. base "/opt/x/" and xmlFilename "Server.xml" give "/opt/x/conf/Server.xml".
		return wowzaBasePath + "conf/" + getXMLFilename();
	}

	protected String getXMLFilename()
	{
		WMSConfig config = getClass().getAnnotation(WMSConfig.class);
		return config == null ? null : config.xmlFilename();
	}

	protected boolean usesCentralConfig()
	{
		return Bootstrap.isServerURLConfig();
	}

	// a class that names no XML file has nothing to read: it exists and loads as it is
	private boolean namesNoXMLFile()
	{
		String xmlFilename = getXMLFilename();
		return xmlFilename == null || xmlFilename.isEmpty();
	}

	public boolean exists()
	{
		// With no XML file named, exists and loadObject both answer true.
		if (namesNoXMLFile())
			return true;
		String filename = getFilename();
		// Only a regular file counts; a directory of that name does not.
		return filename != null && new File(filename).isFile();
	}

	private static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	protected Document getDocumentFromFile(String filename) throws ParserConfigurationException, SAXException, IOException
	{
		return getDocumentBuilder().parse(new File(filename));
	}

	protected Document getDocumentFromResouce(String name) throws ParserConfigurationException, SAXException, IOException
	{
		try (InputStream is = ConfigBase.class.getClassLoader().getResourceAsStream(name))
		{
			// A missing resource yields null instead of an exception; the stream is closed after
			// parsing.
			return is == null ? null : getDocumentBuilder().parse(is);
		}
	}

	protected Document getDocumentFromCentralConfig(String name) throws ParserConfigurationException, SAXException, IOException
	{
		String serverURL = System.getProperty(Bootstrap.SERVER_URL_PROPERTY);
		return getDocumentBuilder().parse(serverURL + (serverURL.endsWith("/") ? "" : "/") + name);
	}

	public boolean loadObject()
	{
		if (namesNoXMLFile())
			return true;
		String filename = getFilename();
		if (filename == null)
			return false;
		// Reading under the shared lock means a load never overlaps a save from another request.
		synchronized (readWriteLockObj)
		{
			return loadObjectFromFile(filename);
		}
	}

	protected boolean loadObjectFromFile(String filename)
	{
		// A missing file answers a plain false with nothing logged; parse errors are logged and
		// also answer false.
		if (!new File(filename).isFile())
			return false;
		try
		{
			return loadXMLDocument(getDocumentFromFile(filename), filename);
		}
		catch (Exception e)
		{
			logException("Could not read " + filename, e);
			return false;
		}
	}

	protected boolean loadXMLDocument(Document doc, String filename)
	{
		return loadXMLNode(doc, filename);
	}

	public boolean loadXMLNode(Node node, String filename)
	{
		XPath xpath = XPathFactory.newInstance().newXPath();
		try
		{
			// Each field's annotation decides how it is read: @WMSXMLVariable is an XPath to the
			// node whose value is taken, @WMSXMLProperty reads the Value text of the Property with
			// a matching Name, and @WMSXMLList loads child objects; unannotated fields are
			// skipped, and the checks run in that order.
			for (Field f : getDeclaredFields())
			{
				f.setAccessible(true);
				WMSXMLVariable xva = f.getAnnotation(WMSXMLVariable.class);
				WMSXMLProperty xpa = f.getAnnotation(WMSXMLProperty.class);
				WMSXMLList xla = f.getAnnotation(WMSXMLList.class);
				Node valueNode = null;
				if (xva != null)
					valueNode = (Node)xpath.evaluate(resolveVariables(xva.xpath()), node, XPathConstants.NODE);
				else if (xpa != null)
				{
					// E.g. root "/Root/Server" and name "x" give
					// "/Root/Server/Properties/Property[Name='x']/Value/text()".
					valueNode = (Node)xpath.evaluate(propertyXPath(xpa) + "/Value/text()", node, XPathConstants.NODE);
					existingPropertiesPath.add(resolveVariables(xpa.root()) + "/Properties/Property/Name" + xpa.name());
				}
				else if (xla != null)
				{
					f.set(this, loadXMLList(f, xla, node, filename));
					continue;
				}
				else
					continue;

				// An absent node, including an empty <Value/> with no text, leaves the field at
				// its current value and records its name once in missingVariables.
				if (valueNode == null)
				{
					if (!missingVariables.contains(f.getName()))
						missingVariables.add(f.getName());
				}
				else
					setFieldValue(f, valueNode.getNodeValue());
			}
			// A failure anywhere aborts the load midway; fields already set keep their new values.
			return true;
		}
		catch (Exception e)
		{
			logException("Could not load " + filename, e);
			return false;
		}
	}

	private List<ConfigBase> loadXMLList(Field f, WMSXMLList xla, Node node, String filename) throws Exception
	{
		List<ConfigBase> list = new ArrayList<ConfigBase>();
		// The element type comes from the field's generic declaration, so the field must be a
		// parameterised List whose items are ConfigBase subclasses with a no-argument constructor.
		Class<?> itemClass = (Class<?>)((ParameterizedType)f.getGenericType()).getActualTypeArguments()[0];
		XPath xpath = XPathFactory.newInstance().newXPath();
		// xpath and keyxpath are concatenated before resolving; each matched node yields one item
		// keyed under keyName by the node's text, which then evaluates its own XPaths relative to
		// that node with the parent's placeholders.
		NodeList keys = (NodeList)xpath.evaluate(resolveVariables(xla.xpath() + xla.keyxpath()), node, XPathConstants.NODESET);
		for (int i = 0; i < keys.getLength(); i++)
		{
			ConfigBase item = (ConfigBase)itemClass.getDeclaredConstructor().newInstance();
			item.stringKeyMap.putAll(stringKeyMap);
			item.stringKeyMap.put(xla.keyName(), keys.item(i).getTextContent());
			item.loadXMLNode(keys.item(i), filename);
			list.add(item);
		}
		return list;
	}

	private String propertyXPath(WMSXMLProperty xpa)
	{
		return resolveVariables(xpa.root()) + "/Properties/Property[Name='" + xpa.name() + "']";
	}

	private void setFieldValue(Field f, String text) throws IllegalAccessException
	{
		Class<?> type = f.getType();
		try
		{
			// Converts by field type, trimming numbers and booleans; other types are left
			// untouched, and parseBoolean gives false for anything but a case-insensitive "true".
			if (type == String.class)
				f.set(this, text);
			else if (type == int.class)
				f.setInt(this, Integer.parseInt(text.trim()));
			else if (type == long.class)
				f.setLong(this, Long.parseLong(text.trim()));
			else if (type == double.class)
				f.setDouble(this, Double.parseDouble(text.trim()));
			else if (type == boolean.class)
				f.setBoolean(this, Boolean.parseBoolean(text.trim()));
			else if (type == List.class || type == ArrayList.class)
			{
				List<String> list = new ArrayList<String>();
				// A list is stored as comma-separated text: " a, ,b " becomes [a, b], and
				// toXMLText writes it back as "a,b".
				for (String item : text.split(","))
				{
					if (!item.trim().isEmpty())
						list.add(item.trim());
				}
				f.set(this, list);
			}
		}
		catch (NumberFormatException e)
		{
			// An unparsable number leaves the field unchanged and logs a warning instead of
			// failing the load.
			logWarn("Invalid value '" + text + "' for " + f.getName());
		}
	}

	private static String toXMLText(Object value)
	{
		if (value instanceof List)
		{
			StringBuilder text = new StringBuilder();
			for (Object item : (List<?>)value)
				text.append(text.length() > 0 ? "," : "").append(item);
			return text.toString();
		}
		return value.toString();
	}

	protected Field[] getDeclaredFields()
	{
		List<Field> fields = new ArrayList<Field>();
		// Stops before ConfigBase, so neither its own state nor Restlet's takes part in loading or
		// saving.
		for (Class<?> c = getClass(); c != null && c != ConfigBase.class; c = c.getSuperclass())
			fields.addAll(Arrays.asList(c.getDeclaredFields()));
		return fields.toArray(new Field[fields.size()]);
	}

	private static Field findField(Class<?> cls, String name)
	{
		for (Class<?> c = cls; c != null && c != ConfigBase.class; c = c.getSuperclass())
		{
			try
			{
				// The first class in the chain that declares the name wins, so a subclass field
				// hides a superclass field of the same name.
				return c.getDeclaredField(name);
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		return null;
	}

	// writing

	protected boolean updateXML(Document doc)
	{
		XPath xpath = XPathFactory.newInstance().newXPath();
		try
		{
			Element root = doc.getDocumentElement();
			for (Field f : getDeclaredFields())
			{
				// Fields marked @WMSXMLAdvSetting are never written here; for an object read from
				// a body only the named fields are written, and a null value leaves its node
				// alone.
				if (f.getAnnotation(WMSXMLAdvSetting.class) != null || (saveFieldList != null && !saveFieldList.contains(f.getName())))
					continue;
				f.setAccessible(true);
				Object value = f.get(this);
				if (value == null)
					continue;
				WMSXMLVariable xva = f.getAnnotation(WMSXMLVariable.class);
				WMSXMLProperty xpa = f.getAnnotation(WMSXMLProperty.class);
				WMSXMLList xla = f.getAnnotation(WMSXMLList.class);
				Node node = null;
				if (xva != null)
				{
					String xpathStr = resolveVariables(xva.xpath());
					node = root == null ? null : (Node)xpath.evaluate(xpathStr, root, XPathConstants.NODE);
					// A missing variable node is built from its XPath, creating any elements on
					// the way.
					if (node == null)
						node = createNewNode(doc, root, xpathStr);
				}
				else if (xpa != null)
				{
					Node valueElement = root == null ? null : (Node)xpath.evaluate(propertyXPath(xpa) + "/Value", root, XPathConstants.NODE);
					// Three cases: no Value element creates a whole Property typed after the
					// field; an empty Value gets a new text node; otherwise its first child is
					// overwritten.
					if (valueElement == null)
						node = createNewProperty(doc, root, xpa, typeName(f.getType()));
					else if (valueElement.getFirstChild() == null)
						node = valueElement.appendChild(doc.createTextNode(""));
					else
						node = valueElement.getFirstChild();
				}
				else if (xla != null)
				{
					// Each item writes into the same document; it takes placeholders it lacks from
					// this object but keeps its own, and one failing item fails the whole update.
					for (Object item : (List<?>)value)
					{
						ConfigBase config = (ConfigBase)item;
						for (Map.Entry<String, String> entry : stringKeyMap.entrySet())
							config.stringKeyMap.putIfAbsent(entry.getKey(), entry.getValue());
						if (!config.updateXML(doc))
							return false;
					}
					continue;
				}
				if (node != null)
				{
					// In an empty document the first node built hangs from a parentless chain; its
					// top becomes the document element, so later fields find a root.
					if (root == null)
					{
						Node top = node;
						while (top.getParentNode() != null)
							top = top.getParentNode();
						doc.appendChild(top);
						root = doc.getDocumentElement();
					}
					// toXMLText joins lists with commas and uses toString for anything else.
					node.setNodeValue(toXMLText(value));
				}
			}
			return true;
		}
		catch (Exception e)
		{
			logException("Could not update the XML document", e);
			return false;
		}
	}

	private static String typeName(Class<?> type)
	{
		// long is labelled "Integer" too; any type besides the listed primitives is labelled
		// "String".
		if (type == int.class || type == long.class)
			return "Integer";
		if (type == boolean.class)
			return "Boolean";
		if (type == double.class)
			return "Double";
		return "String";
	}

	protected Node createNewNode(Document doc, Element root, String xpathStr) throws XPathExpressionException
	{
		String path = xpathStr;
		// A trailing /text() names the text node, so the element path is built and its first text
		// child is returned, created empty if absent.
		if (path.endsWith("/text()"))
			path = path.substring(0, path.length() - "/text()".length());
		Element element = createElements(doc, root, path);
		if (element.getFirstChild() != null && element.getFirstChild().getNodeType() == Node.TEXT_NODE)
			return element.getFirstChild();
		return element.appendChild(doc.createTextNode(""));
	}

	// finds or creates the element chain of an absolute xpath such as /Root/A/B[Name='x']/C
	private Element createElements(Document doc, Element root, String path) throws XPathExpressionException
	{
		XPath xpath = XPathFactory.newInstance().newXPath();
		// Steps are resolved from the root: a first step naming the root itself is skipped, and
		// each later step is looked up as a relative XPath and created when missing. With no root,
		// the first step creates it and every later step is created without any lookup.
		List<String> steps = splitSteps(path);
		Element current = root;
		int first = 0;
		if (current == null)
		{
			current = createStep(doc, steps.get(0));
			first = 1;
		}
		else if (!steps.isEmpty() && stepName(steps.get(0)).equals(current.getNodeName()))
			first = 1;
		for (int i = first; i < steps.size(); i++)
		{
			Node child = root == null ? null : (Node)xpath.evaluate(steps.get(i), current, XPathConstants.NODE);
			if (child == null)
				child = current.appendChild(createStep(doc, steps.get(i)));
			current = (Element)child;
		}
		return current;
	}

	private static List<String> splitSteps(String path)
	{
		List<String> steps = new ArrayList<String>();
		int depth = 0;
		StringBuilder step = new StringBuilder();
		// Splits on '/' only outside brackets and drops empty steps, so "/Root/A[B='x/y']/C" gives
		// Root, A[B='x/y'] and C.
		for (char c : path.toCharArray())
		{
			if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			if (c == '/' && depth == 0)
			{
				if (step.length() > 0)
					steps.add(step.toString());
				step.setLength(0);
			}
			else
				step.append(c);
		}
		if (step.length() > 0)
			steps.add(step.toString());
		return steps;
	}

	private static String stepName(String step)
	{
		int pos = step.indexOf('[');
		// E.g. "Property[Name='x']" gives "Property".
		return pos < 0 ? step : step.substring(0, pos);
	}

	// an element for a step; a predicate such as [Name='x'] becomes a child element holding its value
	private static Element createStep(Document doc, String step)
	{
		Element element = doc.createElement(stepName(step));
		int pos = step.indexOf('[');
		if (pos >= 0)
		{
			// A key=value predicate becomes a child element: [Name='x'] creates <Name>x</Name>,
			// with one quote stripped at each end; a predicate without '=' gives a bare element.
			String predicate = step.substring(pos + 1, step.lastIndexOf(']'));
			int eq = predicate.indexOf('=');
			if (eq > 0)
			{
				Element keyElement = doc.createElement(predicate.substring(0, eq).trim());
				keyElement.appendChild(doc.createTextNode(predicate.substring(eq + 1).trim().replaceAll("^['\"]|['\"]$", "")));
				element.appendChild(keyElement);
			}
		}
		return element;
	}

	protected Node createNewProperty(Document doc, Element root, String section, String name, String type) throws XPathExpressionException
	{
		// Finds or builds the section chain, reuses its last Properties child if there is one, and
		// appends a new Property with Name, an empty Value and Type; the Value's text node is
		// returned for the caller to fill.
		Element sectionElement = createElements(doc, root, resolveVariables(section));
		Element properties = null;
		for (Node child = sectionElement.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Properties"))
				properties = (Element)child;
		}
		if (properties == null)
			properties = (Element)sectionElement.appendChild(doc.createElement("Properties"));
		Element property = (Element)properties.appendChild(doc.createElement("Property"));
		property.appendChild(doc.createElement("Name")).appendChild(doc.createTextNode(name));
		Node value = property.appendChild(doc.createElement("Value")).appendChild(doc.createTextNode(""));
		property.appendChild(doc.createElement("Type")).appendChild(doc.createTextNode(type));
		return value;
	}

	protected Node createNewProperty(Document doc, Element root, WMSXMLProperty xpa, String type) throws XPathExpressionException
	{
		return createNewProperty(doc, root, xpa.root(), xpa.name(), type);
	}

	protected void writeDocument(Document doc, String filename) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Replaces the whole file, written in UTF-8 with no indentation requested.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(new DOMSource(doc), new StreamResult(new File(filename)));
	}

	public WMSResponse saveObject() throws ConfigBaseException
	{
		WMSResponse response = new WMSResponse();
		String filename = getFilename();
		if (filename == null)
			throw new ConfigBaseException("No configuration file for " + getClass().getSimpleName());
		synchronized (readWriteLockObj)
		{
			try
			{
				// An existing file is parsed and updated in place, otherwise a new empty document
				// is filled; the file is written only when updateXML succeeds.
				Document doc = new File(filename).isFile() ? getDocumentFromFile(filename) : getDocumentBuilder().newDocument();
				if (!updateXML(doc))
					throw new ConfigBaseException("Could not update " + filename);
				writeDocument(doc, filename);
			}
			catch (ConfigBaseException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				// Other failures become a ConfigBaseException that keeps the cause, which save
				// reports as 500.
				throw new ConfigBaseException("Could not save " + filename + ": " + e.getMessage(), e);
			}
		}
		response.success = true;
		response.message = "Saved " + getClass().getSimpleName();
		return response;
	}

	public WMSResponse saveNewObject() throws ConfigBaseException
	{
		// POST saves exactly as PUT does unless a subclass overrides this.
		return saveObject();
	}

	public WMSResponse deleteObject()
	{
		WMSResponse response = new WMSResponse();
		// Answers 405; delete calls it only after the file has been found.
		response.message = "Delete is not supported by " + getClass().getSimpleName();
		setStatus(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED);
		return response;
	}

	// checks

	public boolean isValid(ConstraintValidatorContext context)
	{
		// True while no message has been added; this base version checks nothing itself and
		// ignores the context.
		return errorMessages.isEmpty();
	}

	public boolean hasWarnings()
	{
		return false;
	}

	protected void addErrorMessage(ConstraintValidatorContext context, String field, String msg)
	{
		// The message always goes into errorMessages as "field: msg"; with a context it is also
		// reported as a bean-validation violation on that property.
		errorMessages.add(field + ": " + msg);
		if (context != null)
			context.buildConstraintViolationWithTemplate(msg).addPropertyNode(field).addConstraintViolation();
	}
}
