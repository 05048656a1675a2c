/*
 * Represents one host port of a virtual host as a configuration object that is served over REST
 * and kept in the vhost's XML file. Fields marked with an XPath are filled from that file, shown
 * in JSON only through their @JsonProperty names, and written back by updateXML. sslEnable has no
 * XPath of its own: loadXMLNode sets it from whether either keystore path is present, and
 * updateXML then uses it. loadSSLDomains builds the served domain list from a domain-to-keystore
 * map file through loadMapFile, or else from one keystore. In both cases getDomainNames reads the
 * certificate common names. updateXML may also swap the port's type node for a template node that
 * getTypeNode provides.
 */
package com.lanteza.wms.rest.vhosts;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSDescription;
import com.lanteza.wms.rest.WMSPathVariable;
import com.lanteza.wms.rest.WMSStringCollectionConverter;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Certificate;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@WMSConfig(restLocation = "/v2/servers/{serverName}/vhosts/{vhostName}/hostports/{portname}", restVerbs = {
		"GET" }, xmlFilename = "VHost.xml", releaseBuild = 15089l)
@WMSDescription(text = "VHost HostPort", get = "Retrieves the HostPort for the specifed vhost and port")
@XStreamAlias("HostPort")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, creatorVisibility = JsonAutoDetect.Visibility.NONE)
public class HostPortConfig extends ConfigBase {
    // Excluded from XStream output and has no JSON name. loadSSLDomains passes it as the base
    // value when expanding the map file and keystore paths.
    @XStreamOmitField
    protected String vhostPath;
    @XStreamOmitField
    protected String vhostName;
    // Excluded from XStream and JSON output; in this class it is only read and written through its
    // accessors.
    @XStreamOmitField
    protected boolean removed;

    // Bound to the {portname} path segment. Each XPath below selects the HostPort whose Name
    // equals that value, so every field reads from the same element.
    @WMSPathVariable(name = "portname", description = "The port name")
    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/Name/text()")
    @XStreamAlias("Name")
    @JsonProperty("name")
    protected String name;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/Type/text()")
    @XStreamAlias("Type")
    @JsonProperty("type")
    protected String type;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/Port/text()")
    @XStreamAlias("Port")
    @JsonProperty("port")
    protected String port;

    @XStreamAlias("IPAddress")
    @JsonProperty("ipAddress")
    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/IpAddress/text()")
    protected String ipAddress;

    // Has no XPath source, so it is not loaded from XML. loadXMLNode derives it after each
    // successful load, and it otherwise stays false unless setSslEnable is called.
    @XStreamAlias("SSLEnable")
    @JsonProperty("sslEnable")
    protected boolean sslEnable = false;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePath/text()")
    @XStreamAlias("SSLKeyStorePath")
    @JsonProperty("sslKeyStorePath")
    protected String sslKeyStorePath;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePassword/text()")
    @XStreamAlias("SSLKeyStorePassword")
    @JsonProperty("sslKeyStorePassword")
    protected String sslKeyStorePassword;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStoreType/text()")
    @XStreamAlias("SSLKeyStoreType")
    @JsonProperty("sslKeyStoreType")
    protected String sslKeyStoreType;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/DomainToKeyStoreMapPath/text()")
    @XStreamAlias("SSLDomainToKeyStoreMapPath")
    @JsonProperty("sslDomainToKeyStoreMapPath")
    protected String sslDomainToKeyStoreMapPath;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/SSLProtocol/text()")
    @XStreamAlias("SSLProtocol")
    @JsonProperty("sslProtocol")
    protected String sslProtocol;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Algorithm/text()")
    @XStreamAlias("SSLAlgorithm")
    @JsonProperty("sslAlgorithm")
    protected String sslAlgorithm;

    // Loaded from the CipherSuites element despite its JSON name. The collection converter maps
    // the list for XStream.
    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/CipherSuites/text()")
    @XStreamAlias("SSLCipherSuites")
    @XStreamConverter(WMSStringCollectionConverter.class)
    @JsonProperty("ssl")
    protected List<String> ssl;

    @WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Protocols/text()")
    @XStreamAlias("SSLProtocols")
    @XStreamConverter(WMSStringCollectionConverter.class)
    @JsonProperty("sslProtocols")
    protected List<String> sslProtocols;

    // Has no XML source; it is filled only by loadSSLDomains.
    @XStreamAlias("SSLDomains")
    @XStreamConverter(WMSStringCollectionConverter.class)
    @JsonProperty("sslDomains")
    protected List<String> sslDomains;

    public HostPortConfig() {
	// The no-argument form only sets a default type, leaving name and vhostName null until they
	// are loaded or set.
	type = AdvancedSetting$1.copyValueOf(105 - 76, "");
    }

    public HostPortConfig(String vhostName, String name) {
	type = AdvancedSetting$1.copyValueOf(85 - 34, "");
	this.vhostName = vhostName;
	this.name = name;

	// Registers the port name and the vhost name in the string key map under computed keys,
	// alongside setting the fields.
	addToStringKeyMap(AdvancedSetting$1.copyValueOf(352 / 73, ""), name);
	addToStringKeyMap(ActionBase$1.lastIndexOf("", 59 + 64), vhostName);
    }

    @Override
    protected void doInit() throws ResourceException {
	// The base initialisation runs first, and then two values taken from the request are added to
	// the string key map.
	super.doInit();

	addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(824 / 121, ""));
	addToStringKeyMapFromRequest(AdvancedSetting$1.copyValueOf(58 + 49, ""));
    }

    @Override
    protected void initFieldsForKeyMap() {
	// Keeps the base class's field mappings and adds one more pair.
	super.initFieldsForKeyMap();

	addFieldForKeyMap(ActionBase$1.lastIndexOf("", 53 * 59), ActionBase$1.lastIndexOf("", 1297 / 188));
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getPort() {
	return port;
    }

    public void setPort(String port) {
	this.port = port;
    }

    public String getIpAddress() {
	return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
	this.ipAddress = ipAddress;
    }

    public String getType() {
	return type;
    }

    public void setType(String type) {
	this.type = type;
    }

    public boolean isSslEnable() {
	return sslEnable;
    }

    public void setSslEnable(boolean sslEnable) {
	this.sslEnable = sslEnable;
    }

    public String getSslKeyStorePath() {
	return sslKeyStorePath;
    }

    public void setSslKeyStorePath(String sslKeyStorePath) {
	this.sslKeyStorePath = sslKeyStorePath;
    }

    public String getSslKeyStorePassword() {
	return sslKeyStorePassword;
    }

    public void setSslKeyStorePassword(String sslKeyStorePassword) {
	this.sslKeyStorePassword = sslKeyStorePassword;
    }

    public String getSslKeyStoreType() {
	return sslKeyStoreType;
    }

    public void setSslKeyStoreType(String sslKeyStoreType) {
	this.sslKeyStoreType = sslKeyStoreType;
    }

    public String getSslDomainToKeyStoreMapPath() {
	return sslDomainToKeyStoreMapPath;
    }

    public void setSslDomainToKeyStoreMapPath(String sslDomainToKeyStoreMapPath) {
	this.sslDomainToKeyStoreMapPath = sslDomainToKeyStoreMapPath;
    }

    public List<String> getSslDomains() {
	return sslDomains;
    }

    public void setSslDomains(List<String> sslDomains) {
	this.sslDomains = sslDomains;
    }

    public String getSslProtocol() {
	return sslProtocol;
    }

    public void setSslProtocol(String sslProtocol) {
	this.sslProtocol = sslProtocol;
    }

    public String getSslAlgorithm() {
	return sslAlgorithm;
    }

    public void setSslAlgorithm(String sslAlgorithm) {
	this.sslAlgorithm = sslAlgorithm;
    }

    public List<String> getSsl() {
	return ssl;
    }

    public void setSsl(List<String> ssl) {
	this.ssl = ssl;
    }

    public List<String> getSslProtocols() {
	return sslProtocols;
    }

    public void setSslProtocols(List<String> sslProtocols) {
	this.sslProtocols = sslProtocols;
    }

    public boolean isRemoved() {
	return removed;
    }

    public void setRemoved(boolean removed) {
	this.removed = removed;
    }

    @Override
    public String getFilename() {
	String xmlPath = null;
	// The vhost directory is looked up through a value from the string key map. If either the
	// directory or the XML file name is null, the result is null instead of a partial path.
	// Otherwise it is directory + fixed separator text + file name.
	String tempPath = VHostsConfig.getVHostDir(getStringVariable(AdvancedSetting$1.copyValueOf(-31 - 47, "")));
	String tempFilename = getXMLFilename();
	if (tempPath != null && tempFilename != null)
	    xmlPath = tempPath + (AdvancedSetting$1.copyValueOf(-35 - -43, "")) + tempFilename;
	return xmlPath;
    }

    // Fills the URL template from two parameters, fetches the object through the base helper, and
    // casts the result to this type.
    public static HostPortConfig getObjectFromREST(String vhostName, String name, WMSClientSecurity wmsClientSecurity) {
	HashMap<String, String> params = new HashMap<String, String>();
	params.put(ActionBase$1.lastIndexOf("", 7 * 63), vhostName);
	params.put(AdvancedSetting$1.copyValueOf(101 - 25, ""), name);

	return (HostPortConfig) getObjectFromREST(getUrl(params, HostPortConfig.class), HostPortConfig.class, wmsClientSecurity);
    }

    @Override
    public boolean hasWarnings() {
	// Adds no checks of its own; the result comes entirely from the base class.
	return super.hasWarnings();
    }

    @Override
    public boolean isValid(ConstraintValidatorContext context) {
	return super.isValid(context);
    }

    public void loadSSLDomains() {
	// When SSL is off, sslDomains is left as it was. When SSL is on, it is always replaced, even
	// by an empty list.
	if (sslEnable) {
	    List<String> domainNames = new ArrayList<String>();
	    boolean gotDomainNames = false;
	    KeyStore keyStore = null;

	    // A non-empty map path takes precedence. Once it is set, the single keystore path is
	    // ignored even if the map file yields no domains.
	    if (sslDomainToKeyStoreMapPath != null && !sslDomainToKeyStoreMapPath.isEmpty()) {
		String mapPath = decodeStorageDir(vhostPath, sslDomainToKeyStoreMapPath);
		domainNames = loadMapFile(mapPath, vhostPath, port);
		gotDomainNames = true;
	    }

	    if (!gotDomainNames && sslKeyStorePath != null && !sslKeyStorePath.isEmpty()) {
		String keyStorePath = decodeStorageDir(vhostPath, sslKeyStorePath);
		try {
		    File file = new File(keyStorePath);
		    try (FileInputStream is = new FileInputStream(file)) {
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// A null password makes toCharArray throw. Like a missing file or a bad keystore, the
			// exception is swallowed, leaving domainNames empty.
			keyStore.load(is, sslKeyStorePassword.toCharArray());
		    }
		    domainNames.addAll(getDomainNames(keyStore, port));
		} catch (Exception e) {
		}
	    }
	    sslDomains = domainNames;
	}
    }

    @Override
    public boolean loadXMLNode(Node currentXmlNode, String fileName) {
	// sslEnable is recomputed only after a successful base load. For example, a KeyStorePath of
	// "ks.jks" with no map path gives true, while two empty paths give false.
	boolean ret = super.loadXMLNode(currentXmlNode, fileName);
	if (ret) {
	    sslEnable = ((sslKeyStorePath != null && !sslKeyStorePath.isEmpty()) || (sslDomainToKeyStoreMapPath != null && !sslDomainToKeyStoreMapPath.isEmpty()));
	}
	return ret;
    }

    @Override
    protected boolean updateXML(Document document) {
	boolean ret = super.updateXML(document);
	if (ret) {
	    XPath xpath = XPathFactory.newInstance().newXPath();
	    Element root = document.getDocumentElement();
	    // With SSL off, the node matched for this port is removed. A whitespace-only text node
	    // just before it is removed too, so no blank gap is left in the file.
	    if (!sslEnable) {
		String xpathCmd = AdvancedSetting$1.copyValueOf(49 * 5, "") + name + ActionBase$1.lastIndexOf("", 123 + 41);
		try {
		    XPathExpression xpathExpr = xpath.compile(resolveVariables(xpathCmd));
		    Node result = (Node) xpathExpr.evaluate(root, XPathConstants.NODE);
		    if (result != null) {
			Node parentNode = result.getParentNode();
			Node prevNode = result.getPreviousSibling();
			if (prevNode != null && prevNode.getNodeType() == Node.TEXT_NODE && prevNode.getNodeValue().trim().length() == 0)
			    parentNode.removeChild(prevNode);
			parentNode.removeChild(result);
		    }

		} catch (XPathExpressionException e) {
		    logException(ActionBase$1.lastIndexOf("", 534 / 92), e);
		}
	    }
	    // If this lookup finds nothing, the port's current type node is replaced by a fresh copy
	    // of the template for the same type.
	    String xpathCmd = AdvancedSetting$1.copyValueOf(37 + 22, "") + name + AdvancedSetting$1.copyValueOf(48 - -9, "");
	    try {
		XPathExpression xpathExpr = xpath.compile(resolveVariables(xpathCmd));
		Node result = (Node) xpathExpr.evaluate(root, XPathConstants.NODE);
		if (result == null) {
		    Node typeNode = getTypeNode(type);
		    if (typeNode != null) {
			xpathCmd = AdvancedSetting$1.copyValueOf(80 + 75, "") + name + AdvancedSetting$1.copyValueOf(62 - -16, "");
			xpathExpr = xpath.compile(resolveVariables(xpathCmd));
			Node currentType = (Node) xpathExpr.evaluate(root, XPathConstants.NODE);
			if (currentType != null) {
			    Node typeParent = currentType.getParentNode();
			    typeParent.removeChild(currentType);

			    // clone the new type node back in
			    typeNode = document.adoptNode(typeNode.cloneNode(true));

			    Element nameElement = document.createElement(AdvancedSetting$1.copyValueOf(34 + 111, ""));
			    nameElement.appendChild(document.createTextNode(name));

			    Element ipAddressElement = document.createElement(ActionBase$1.lastIndexOf("", -15 - -25));
			    ipAddressElement.appendChild(document.createTextNode(ipAddress));

			    Element portElement = document.createElement(ActionBase$1.lastIndexOf("", 9 * 3));
			    portElement.appendChild(document.createTextNode(port));

			    // Each element is inserted before the current first child, so inserting ipAddress,
			    // then port, then name gives the order name, port, ipAddress, followed by the
			    // template's own children. The new node is appended at the end of the parent, not
			    // in the old node's position.
			    typeNode.insertBefore(ipAddressElement, typeNode.getFirstChild());
			    typeNode.insertBefore(portElement, typeNode.getFirstChild());
			    typeNode.insertBefore(nameElement, typeNode.getFirstChild());
			    typeParent.appendChild(typeNode);

			    // Runs the update again on the changed document. Its result is ignored, so this
			    // call still returns ret from the first base update.
			    updateXML(document);
			}
		    }
		}

	    } catch (XPathExpressionException e) {
		logException(AdvancedSetting$1.copyValueOf(7 * 41, ""), e);
	    }
	}
	return ret;
    }

    private final Node getTypeNode(String type) {
	Node typeNode = null;
	// The template is looked for under the inherited base path. If it is not there, a bundled
	// resource is read; if neither loads, a warning is logged and null is returned.
	String templatePath = wowzaBasePath + ActionBase$1.lastIndexOf("", 683 / 143) + ActionBase$1.lastIndexOf("", 5 * 51);
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	DocumentBuilder builder;
	try {
	    builder = factory.newDocumentBuilder();

	    Document typeDocument = null;

	    boolean gotDocument = false;
	    File templateFile = new File(templatePath);
	    if (!gotDocument && templateFile.exists()) {
		try {
		    // A template file that exists but fails to parse is ignored silently, which lets the
		    // resource fallback below run.
		    typeDocument = builder.parse(templatePath);
		    gotDocument = true;
		} catch (Exception e) {
		}
		if (gotDocument)
		    log.info(ActionBase$1.lastIndexOf("", 39 - -1));
	    }

	    if (!gotDocument) {
		try {
		    typeDocument = getDocumentFromResouce(ActionBase$1.lastIndexOf("", 40 - 48));
		    gotDocument = true;
		} catch (Exception e) {
		    logException(ActionBase$1.lastIndexOf("", 254 / 59), e);
		}
	    }
	    if (!gotDocument)
		log.warn(AdvancedSetting$1.copyValueOf(115 - 65, ""));
	    else {

		XPath xpath = XPathFactory.newInstance().newXPath();
		Element root = typeDocument.getDocumentElement();
		// Selects the template node for the requested type. A null result is passed back to
		// updateXML, which then changes nothing.
		String xpathCmd = AdvancedSetting$1.copyValueOf(45 * 41, "") + type + ActionBase$1.lastIndexOf("", 49 * 13);
		XPathExpression xpathExpr = xpath.compile(resolveVariables(xpathCmd));
		typeNode = (Node) xpathExpr.evaluate(root, XPathConstants.NODE);

		// A second node matched for the same type is removed from the parsed template before
		// typeNode is returned. The caller's deep clone therefore sees the template after this
		// removal.
		xpathCmd = AdvancedSetting$1.copyValueOf(23 + 107, "") + type + ActionBase$1.lastIndexOf("", 21 * 35);
		xpathExpr = xpath.compile(resolveVariables(xpathCmd));
		Node result = (Node) xpathExpr.evaluate(root, XPathConstants.NODE);
		if (result != null) {
		    Node parentNode = result.getParentNode();
		    parentNode.removeChild(result);
		}

	    }
	} catch (ParserConfigurationException e) {
	    logException(ActionBase$1.lastIndexOf("", 1107 / 187), e);
	} catch (XPathExpressionException e) {
	    logException(AdvancedSetting$1.copyValueOf(51 - -53, ""), e);
	}
	return typeNode;
    }

    // Reads the map file line by line, trimming each line and skipping empty ones. Each entry
    // splits into a domain part and a JSON options part. Any exception stops the reading and
    // returns the domains gathered so far. A missing file gives an empty list.
    public List<String> loadMapFile(String filePath, String storagePath, String port) {
	BufferedReader br = null;
	List<String> domains = new ArrayList<String>();
	try {
	    File file = new File(filePath);
	    if (file.exists()) {
		br = new BufferedReader(new FileReader(file));
		String line = null;
		while ((line = br.readLine()) != null) {
		    line = line.trim();
		    if (line.length() > 0) {
			if (!line.startsWith("")) {
			    int delimIdx = line.indexOf("");
			    if (delimIdx > 0) {
				String domainName = line.substring(0, delimIdx).trim();
				String json = line.substring(delimIdx + 1).trim();
				boolean loadedJson = false;
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				try {
				    ObjectMapper mapper = new ObjectMapper();
				    // The parser is lenient, so an entry like {path:'a.jks', password:'x'} with
				    // unquoted names and single quotes still parses. Entries that fail to parse
				    // are skipped without a log.
				    mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
				    mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
				    hmap = mapper.readValue(json, HashMap.class);
				    loadedJson = true;
				} catch (JsonParseException e) {
				} catch (Exception e) {
				}
				if (loadedJson) {
				    String keyStorePath = null;
				    String keyStorePassword = null;
				    // The keystore type starts from a default and is overridden only when the
				    // entry holds a string value for it.
				    String keyStoreType = ActionBase$1.lastIndexOf("", 59 * 63);

				    keyStorePath = getStringValue(hmap, AdvancedSetting$1.copyValueOf(51 * 23, ""));
				    keyStorePassword = getStringValue(hmap, AdvancedSetting$1.copyValueOf(104 + 74, ""));
				    String type = getStringValue(hmap, AdvancedSetting$1.copyValueOf(82 + 80, ""));
				    if (type != null)
					keyStoreType = type;

				    if (keyStorePath != null && keyStorePassword != null && keyStoreType != null) {
					// Only paths that contain a marker are expanded against storagePath; other
					// paths are used exactly as written.
					if (keyStorePath.contains(AdvancedSetting$1.copyValueOf(578 / 151, "")))
					    keyStorePath = decodeKeyStoreMapDir(storagePath, keyStorePath);
					KeyStore kstore = loadKeyStore(keyStorePath, keyStorePassword);
					ArrayList<String> domainNames = getDomainNames(kstore, port);
					// An entry whose keystore is missing, unreadable or holds no certificates with
					// common names adds nothing and logs an error.
					if (domainNames.size() > 0)
					    domains.addAll(domainNames);
					else
					    log.error(AdvancedSetting$1.copyValueOf(59 * 63, ""));
				    }
				}

			    }
			}
		    }
		}
	    }
	} catch (Exception e) {
	}

	// The reader is closed after the loop, whether or not reading failed; a failure on close is
	// ignored.
	if (br != null) {
	    try {
		br.close();
	    } catch (Exception e) {
	    }
	}
	return domains;
    }

    private final String getStringValue(HashMap<String, Object> hmap, String key) {
	String ret = null;
	Object obj = hmap.get(key);
	// Non-string values give null, not their text. For example, a numeric type value of 5 leaves
	// the default keystore type in place.
	if (obj != null && obj instanceof String)
	    ret = (String) obj;
	return ret;
    }

    // Returns null if the file does not exist or loading throws. Loading always uses the platform
    // default keystore type.
    private final KeyStore loadKeyStore(String keyStorePath, String keyStorePassword) {
	KeyStore keyStore = null;
	try {
	    File file = new File(keyStorePath);
	    if (file.exists()) {
		try (FileInputStream is = new FileInputStream(file)) {
		    keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    keyStore.load(is, keyStorePassword.toCharArray());
		}
	    }
	} catch (Exception e) {
	}
	return keyStore;
    }

    private final ArrayList<String> getDomainNames(KeyStore keyStore, String port) {
	ArrayList<String> domainNames = new ArrayList<String>();
	// The port falls back to 443 when it cannot be parsed. For example, "1935" gives 1935, while
	// null or "abc" stays at 443.
	int intPort = 443;

	try {
	    intPort = Integer.valueOf(port);
	} catch (Exception e) {
	}

	try {
	    if (keyStore != null) {
		// Every alias is visited, and each CN in a certificate's subject adds one entry, so a
		// certificate with two CNs contributes two names. Any exception, such as an alias without
		// a certificate, ends the scan but keeps the names already added.
		Enumeration enumeration = keyStore.aliases();
		while (enumeration.hasMoreElements()) {
		    String alias = (String) enumeration.nextElement();
		    java.security.cert.Certificate cert = keyStore.getCertificate(alias);
		    Certificate certAsn1Struct = Certificate.getInstance(cert.getEncoded());
		    X500Name commonNameFromCert = certAsn1Struct.getSubject();

		    RDN[] rdn = commonNameFromCert.getRDNs(BCStyle.CN);
		    for (int i = 0; i < rdn.length; i++) {
			String domainName = IETFUtils.valueToString(rdn[i].getFirst().getValue());
			domainName = ActionBase$1.lastIndexOf("", 105 + 93) + domainName;
			// The suffix depends on the port: port 443 gets one fixed text, and any other port
			// gets text that includes the port number.
			domainNames.add(domainName + (intPort == 443 ? ("") : ("" + String.valueOf(intPort))));
		    }
		}
	    }
	} catch (Exception e) {
	}
	return domainNames;
    }

    public String decodeDir(String vhostPath, String path) {
	// A null vhostPath leaves the map empty, so the path is expanded with no vhost-specific
	// variable.
	Map<String, String> decodeMap = new HashMap<String, String>();
	if (vhostPath != null)
	    decodeMap.put(AdvancedSetting$1.copyValueOf(19 * 25, ""), vhostPath);
	return SystemUtils.expandEnvironmentVariables(path, decodeMap);
    }

    // Delegates unchanged to decodeDir.
    public String decodeStorageDir(String vhostPath, String sslKeyStorePath) {
	return decodeDir(vhostPath, sslKeyStorePath);
    }

    // Delegates unchanged to decodeDir. The caller passes the storage path as the vhost base.
    public String decodeKeyStoreMapDir(String vhostPath, String sslKeyStorePath) {
	return decodeDir(vhostPath, sslKeyStorePath);
    }

}
