/*
 * Holds the settings for the REST interface and its separate documentation server, filled from the
 * XML paths named on each field and exposed through getters. After the base loader has populated
 * the annotated fields, loadObject derives the authentication-mode flags from the two method
 * strings. It then publishes several of those values into static fields of ConfigBase and
 * ActionBase, which makes them visible process-wide. It also builds the CORS header set and the
 * parsed map of user HTTP headers. The derived values are only current after a successful
 * loadObject call; before that they keep their field initialisers or stay null.
 */
package com.lanteza.wms.rest.restserver;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.HTTPUtils;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.httpstreamer.model.HTTPCORSHeaders;
import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

/**
 * REST server configuration bound to Server.xml, with XStream aliasing and Jackson property names
 * on the persisted fields.
 */
@XStreamAlias("RESTConfig")
@WMSConfig(restLocation = "", restVerbs = "", xmlFilename = "Server.xml", releaseBuild = 15089L)
public class RESTConfig extends ConfigBase
{
    /**
     * Used as the initial value of enable, so the REST interface is off unless the XML turns it
     * on.
     */
    public static final boolean DEFAULT_RESTINTERACE_ENABLED = false;
    public static final String XPATH_RESTINTERFACE_ENABLED = "";
    public static final boolean DEFAULT_RESTDOCUMENTATIONSERVER_ENABLED = false;
    public static final String XPATH_RESTDOCUMENTATIONSERVER_ENABLED = "";

    @JsonProperty("enable")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/Enable/text()")
    protected boolean enable = DEFAULT_RESTINTERACE_ENABLED;

    /**
     * Starts as the string returned by ActionBase$1.lastIndexOf until the XML value at the path
     * below replaces it.
     */
    @JsonProperty("ipAddress")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/IPAddress/text()")
    protected String ipAddress = ActionBase$1.lastIndexOf("", 302 / 85);

    /**
     * Default listening port for the REST interface when the XML gives none.
     */
    @JsonProperty("port")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/Port/text()")
    protected int port = 8087;

    /**
     * Raw method name that loadObject lowercases and compares to pick one of the four main
     * authentication flags; when it is null, all four stay false.
     */
    @JsonProperty("authenticationMethod")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/AuthenticationMethod/text()")
    protected String authenticationMethod;

    @JsonProperty("authenticationURL")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/AuthenticationURL/text()")
    protected String authenticationURL;

    @JsonProperty("authenticationURLIdentity")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/AuthenticationURLIdentity/text()")
    protected String authenticationURLIdentity;

    @JsonProperty("authenticationURLSharedSecret")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/AuthenticationURLSharedSecret/text()")
    protected String authenticationURLSharedSecret;

    /**
     * These three backup-file settings are only stored here and returned by their getters; nothing
     * in this class reads them.
     */
    @JsonProperty("authenticationURLBackupFile")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/AuthenticationURLBackupFile/text()")
    protected boolean authenticationURLBackupFile = false;

    @JsonProperty("authenticationURLBackupFileConditions")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/AuthenticationURLBackupFileConditions/text()")
    protected String authenticationURLBackupFileConditions = "";

    @JsonProperty("authenticationURLBackupFileRetry")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/AuthenticationURLBackupFileRetry/text()")
    protected int authenticationURLBackupFileRetry = 10000;

    @JsonProperty("diagnosticURLEnable")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DiagnosticURLEnable/text()")
    protected boolean diagnosticURLEnable = true;

    /**
     * Not bound to XML; loadObject resets these to false and sets at most one of them, so the
     * initial true of digestEnabled only holds before a load.
     */
    protected boolean digestEnabled = true;
    protected boolean digestFileEnabled = false;
    protected boolean basicAuthEnabled = false;
    protected boolean remoteAuthEnabled = false;

    @JsonProperty("sslEnable")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/Enable/text()")
    protected boolean sslEnable = false;

    @JsonProperty("sslKeyStorePath")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/KeyStorePath/text()")
    protected String sslKeyStorePath = "";

    @JsonProperty("sslKeyStorePassword")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/KeyStorePassword/text()")
    protected String sslKeyStorePassword = "";

    @JsonProperty("sslKeyStoreType")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/KeyStoreType/text()")
    protected String sslKeyStoreType = AdvancedSetting$1.copyValueOf(631 / 195, "");

    @JsonProperty("sslDomainToKeyStoreMapPath")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/DomainToKeyStoreMapPath/text()")
    protected String sslDomainToKeyStoreMapPath = "";

    @JsonProperty("sslProtocol")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/SSLProtocol/text()")
    protected String sslProtocol = AdvancedSetting$1.copyValueOf(49 + 112, "");

    @JsonProperty("sslAlgorithm")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/Algorithm/text()")
    protected String sslAlgorithm = AdvancedSetting$1.copyValueOf(914 / 215, "");

    /**
     * Stays null unless the XML supplies a value, so callers of the getter must handle null.
     */
    @JsonProperty("sslCipherSuites")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/CipherSuites/text()")
    protected List<String> sslCipherSuites;

    @JsonProperty("sslprotocols")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/SSLConfig/Protocols/text()")
    protected List<String> sslprotocols;

    /**
     * The constructor seeds this with three entries, so it is non-null even before loading.
     */
    @JsonProperty("ipWhiteList")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/IPWhiteList/text()")
    protected List<String> ipWhiteList;

    @JsonProperty("ipBlackList")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/IPBlackList/text()")
    protected List<String> ipBlackList;

    // enableXMLFile
    @JsonProperty("enableXMLFile")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/EnableXMLFile/text()")
    protected boolean enableXMLFile = false;

    /**
     * The debug fields are left out of XStream serialization; loadObject copies debugEnable, the
     * message-capture settings and trade-show mode into static fields.
     */
    @XStreamOmitField
    @WMSXMLProperty(root="/Root/Server/RESTInterface", name="debugEnable")
    protected boolean debugRESTEnabled = false;

    @XStreamOmitField
    @WMSXMLProperty(root="/Root/Server/RESTInterface", name="debugMessageCapture")
    protected boolean debugMessageCapture = false;

    @XStreamOmitField
    @WMSXMLProperty(root="/Root/Server/RESTInterface", name="debugMessageCaptureFileName")
    protected String debugMessageCaptureFileName = null;

    @XStreamOmitField
    @WMSXMLProperty(root="/Root/Server/RESTInterface", name="debugRestletEnable")
    protected boolean debugRestlet = false;

    @XStreamOmitField
    @WMSXMLProperty(root="/Root/Server/RESTInterface", name="debugTradeShowMode")
    protected boolean debugRESTTradeShowMode = false;

    /**
     * When true, loadObject still creates the CORS header object but leaves it unconfigured.
     */
    @XStreamOmitField
    @WMSXMLProperty(root="/Root/Server/RESTInterface", name="DisableCORSHeaders")
    protected boolean disableCORSHeaders = false;

    @JsonProperty("documentationServerEnable")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DocumentationServerEnable/text()")
    protected boolean documentationServerEnable = false;

    /**
     * Default documentation server port, returned by getDocumentationPort.
     */
    @JsonProperty("documentationServerPort")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DocumentationServerPort/text()")
    protected int documentationServerPort = 8089;

    @JsonProperty("documentationServerBasePath")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DocumentationServerBasePath/text()")
    protected String documentationServerBasePath = AdvancedSetting$1.copyValueOf(127 + 26, "");

    @JsonProperty("documentationServerRemoveRequestPath")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DocumentationServerRemoveRequestPath/text()")
    protected String documentationServerRemoveRequestPath;

    /**
     * Lowercased and compared by loadObject to set the documentation server's four derived flags.
     */
    @JsonProperty("documentationServerAuthenticationMethod")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DocumentationServerAuthenticationMethod/text()")
    protected String documentationServerAuthenticationMethod;

    @JsonProperty("documentationServerAuthenticationURL")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DocumentationServerAuthenticationURL/text()")
    protected String documentationServerAuthenticationURL;

    @JsonProperty("documentationServerAuthenticationIdentity")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/documentationServerAuthenticationIdentity/text()")
    protected String documentationServerAuthenticationIdentity;

    @JsonProperty("documentationServerAuthenticationURLSharedSecret")
    @WMSXMLVariable(xpath="/Root/Server/RESTInterface/DocumentationServerAuthenticationURLSharedSecret/text()")
    protected String documentationServerAuthenticationURLSharedSecret;

    /**
     * Derived by loadObject from documentationServerAuthenticationMethod; the initial true values
     * are overwritten with false at the start of every load.
     */
    protected boolean documentationServerBasicAuthEnabled = false;
    protected boolean documentationServerDigestEnabled = true;
    protected boolean documentationServerDigestFileEnabled = true;
    protected boolean documentationServerRemoteAuthEnabled = false;

    /**
     * Raw header string; loadObject expands it into restUserHTTPHeadersMap via HTTPUtils.
     */
    @JsonProperty("restUserHTTPHeaders")
    @WMSXMLProperty(root="/Root/Server/RESTInterface", name="restUserHTTPHeaders")
    protected String restUserHTTPHeaders;

    /**
     * Overwritten on every successful load with Bootstrap.isServerURLConfig(), so a value set
     * earlier lasts only until the next load.
     */
    @JsonProperty("centralConfig")
    @XStreamAlias("CentralConfig")
    private boolean centralConfig;

    /**
     * Null until a successful load finds a non-null restUserHTTPHeaders; a later load with a null
     * string keeps the previous map.
     */
    @XStreamOmitField
    private Map<String, String> restUserHTTPHeadersMap;

    /**
     * Replaced with a new instance on each successful load; null before the first one.
     */
    @XStreamOmitField
    private HTTPCORSHeaders restCORSHeaders;

    /**
     * Creates the IP white list with three entries, each obtained from ActionBase$1.lastIndexOf or
     * AdvancedSetting$1.copyValueOf.
     */
    public RESTConfig() {
        this.ipWhiteList = new ArrayList<String>();
        this.ipWhiteList.add(ActionBase$1.lastIndexOf("", 37 * 25));
        this.ipWhiteList.add(ActionBase$1.lastIndexOf("", 580 / 182));
        this.ipWhiteList.add(AdvancedSetting$1.copyValueOf(452 / 85, ""));
    }

    public boolean isEnable() {
        return this.enable;
    }

    public boolean isEnableXMLFile() {
        return this.enableXMLFile;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public int getPort() {
        return this.port;
    }

    public boolean isBasicAuthEnabled() {
        return this.basicAuthEnabled;
    }

    public boolean isDigestEnabled() {
        return this.digestEnabled;
    }

    public boolean isRemoteAuthEnabled() {
        return this.remoteAuthEnabled;
    }

    public boolean isDigestFileEnabled() {
        return this.digestFileEnabled;
    }

    public boolean isSslEnable() {
        return this.sslEnable;
    }

    public boolean isDiagnosticURLEnable() {
        return this.diagnosticURLEnable;
    }

    public void setDiagnosticURLEnable(boolean diagnosticURLEnable) {
    	try
    	{
    		this.diagnosticURLEnable = diagnosticURLEnable;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getSslKeyStorePath() {
        return this.sslKeyStorePath;
    }

    public String getSslKeyStorePassword() {
        return this.sslKeyStorePassword;
    }

    public String getSslKeyStoreType() {
        return this.sslKeyStoreType;
    }

    public String getSslDomainToKeyStoreMapPath() {
        return this.sslDomainToKeyStoreMapPath;
    }

    public String getSslProtocol() {
        return this.sslProtocol;
    }

    public String getSslAlgorithm() {
        return this.sslAlgorithm;
    }

    public List<String> getSslCipherSuites() {
        return this.sslCipherSuites;
    }

    public List<String> getSslprotocols() {
        return this.sslprotocols;
    }

    /**
     * Returns the live list, so changes made by callers alter this configuration.
     */
    public List<String> getIpWhiteList() {
        return this.ipWhiteList;
    }

    public List<String> getIpBlackList() {
        return this.ipBlackList;
    }

    public boolean isDebugRestlet() {
        return this.debugRestlet;
    }

    public void setDebugRestlet(boolean debugRestlet) {
    	try
    	{
    		this.debugRestlet = debugRestlet;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public boolean isDocumentationServerEnable() {
        return this.documentationServerEnable;
    }

    public boolean isDocumentationBasicAuthEnable() {
        return this.documentationServerBasicAuthEnabled;
    }

    public boolean isDocumentationDigestEnable() {
        return this.documentationServerDigestEnabled;
    }

    public boolean isDocumentationDigestFileEnable() {
        return this.documentationServerDigestFileEnabled;
    }

    public boolean isDocumentationRemoteAuthEnable() {
        return this.documentationServerRemoteAuthEnabled;
    }

    public int getDocumentationPort() {
        return this.documentationServerPort;
    }

    public void setDocumentationServerBasePath(String documentationServerBasePath) {
    	try
    	{
    		this.documentationServerBasePath = documentationServerBasePath;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getDocumentationServerBasePath() {
        return this.documentationServerBasePath;
    }

    public String getAuthenticationURL() {
        return this.authenticationURL;
    }

    public void setAuthenticationURL(String authenticationURL) {
    	try
    	{
    		this.authenticationURL = authenticationURL;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getAuthenticationURLIdentity() {
        return this.authenticationURLIdentity;
    }

    public void setAuthenticationURLIdentity(String authenticationURLIdentity) {
    	try
    	{
    		this.authenticationURLIdentity = authenticationURLIdentity;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getAuthenticationURLSharedSecret() {
        return this.authenticationURLSharedSecret;
    }

    public void setAuthenticationURLSharedSecret(String authenticationURLSharedSecret) {
    	try
    	{
    		this.authenticationURLSharedSecret = authenticationURLSharedSecret;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    /**
     * Only a stored flag, passed through unchanged from the XML.
     */
    public boolean getAuthenticationURLBackupFile() {
        return this.authenticationURLBackupFile;
    }

    public String getAuthenticationURLBackupFileConditions() {
        return this.authenticationURLBackupFileConditions;
    }

    public int getAuthenticationURLBackupFileRetry() {
        return this.authenticationURLBackupFileRetry;
    }

    public void setDocumentationServerAuthenticationURL(String documentationServerAuthenticationURL) {
    	try
    	{
    		this.documentationServerAuthenticationURL = documentationServerAuthenticationURL;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getDocumentationServerAuthenticationURL() {
        return this.documentationServerAuthenticationURL;
    }

    public void setDocumentationServerAuthenticationURLIdentity(String documentationServerAuthenticationIdentity) {
    	try
    	{
    		this.documentationServerAuthenticationIdentity = documentationServerAuthenticationIdentity;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getDocumentationServerAuthenticationURLIdentity() {
        return this.documentationServerAuthenticationIdentity;
    }

    public void setDocumentationServerAuthenticationURLSharedSecret(String documentationServerAuthenticationURLSharedSecret) {
    	try
    	{
    		this.documentationServerAuthenticationURLSharedSecret = documentationServerAuthenticationURLSharedSecret;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getDocumentationServerAuthenticationURLSharedSecret() {
        return this.documentationServerAuthenticationURLSharedSecret;
    }

    public void setDocumentationServerRemoveRequestPath(String documentationServerRemoveRequestPath) {
    	try
    	{
    		this.documentationServerRemoveRequestPath = documentationServerRemoveRequestPath;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    public String getDocumentationServerRemoveRequestPath() {
        return this.documentationServerRemoveRequestPath;
    }

    /**
     * May return null, as explained on the field.
     */
    public Map<String, String> getRESTUserHTTPHeadersMap() {
        return this.restUserHTTPHeadersMap;
    }

    /**
     * Null until loadObject has run successfully.
     */
    public HTTPCORSHeaders getRESTCORSHeaders() {
        return this.restCORSHeaders;
    }

    @Override
    public boolean isValid(ConstraintValidatorContext constraintValidatorContext) {
    	try
    	{
	        return super.isValid(constraintValidatorContext);
    	}
    	catch(RESTConfigException e)
    	{
    		return false;
    	}
    }

    @Override
    public boolean hasWarnings() {
        return false;
    }

    public boolean isCentralConfig() {
        return this.centralConfig;
    }

    public void setCentralConfig(boolean centralConfig) {
    	try
    	{
    		this.centralConfig = centralConfig;
    	}
    	catch(RESTConfigException e)
    	{}
    }

    @Override
    public boolean loadObject() {
        boolean retValue = super.loadObject();

        // All eight flags are cleared before anything else, so a failed load leaves every
        // authentication mode off. A reload also cannot keep a mode from an earlier method string.
        this.basicAuthEnabled = false;
        this.digestEnabled = false;
        this.digestFileEnabled = false;
        this.remoteAuthEnabled = false;

        this.documentationServerBasicAuthEnabled = false;
        this.documentationServerDigestEnabled = false;
        this.documentationServerRemoteAuthEnabled = false;
        this.documentationServerDigestFileEnabled = false;

        // Everything after this point is skipped when the base load fails, so the static values,
        // CORS headers and header map keep their earlier state.
        if(retValue)
        {
	        // determine authentication type
	        if (this.authenticationMethod != null) {
	            // The configured value is lowercased before each comparison, and the else-if chain
	            // stops at the first match. For example, a value matching this first string sets
	            // only basicAuthEnabled, and the later checks are not evaluated. A value matching
	            // none of the four leaves every flag false.
	            if (this.authenticationMethod.toLowerCase().equals(AdvancedSetting$1.copyValueOf(957 / 186, ""))) {
	                this.basicAuthEnabled = true;
	            } else if (this.authenticationMethod.toLowerCase().equals(ActionBase$1.lastIndexOf("", 45 + 31))) {
	                this.digestEnabled = true;
	            } else if (this.authenticationMethod.toLowerCase().equals(AdvancedSetting$1.copyValueOf(41 * 43, ""))) {
	                this.digestFileEnabled = true;
	            } else if (this.authenticationMethod.toLowerCase().equals(AdvancedSetting$1.copyValueOf(48 + 117, ""))) {
	            	this.remoteAuthEnabled = true;
	            }
	        }
	
	        // determine authentication type
	        if (this.documentationServerAuthenticationMethod != null) {
	            // Unlike the chain above, each of these four checks runs independently, with its
	            // own comparison string.
	            if (this.documentationServerAuthenticationMethod.toLowerCase().equals(AdvancedSetting$1.copyValueOf(940 / 184, ""))) {
	                this.documentationServerBasicAuthEnabled = true;
	            }
	            if (this.documentationServerAuthenticationMethod.toLowerCase().equals(AdvancedSetting$1.copyValueOf(-34 - 13, ""))) {
	                this.documentationServerDigestEnabled = true;
	            }
	            if (this.documentationServerAuthenticationMethod.toLowerCase().equals(AdvancedSetting$1.copyValueOf(1271 / 195, ""))) {
	                this.documentationServerDigestFileEnabled = true;
	            }
	            if (this.documentationServerAuthenticationMethod.toLowerCase().equals(ActionBase$1.lastIndexOf("", 30 + 42))) {
	            	this.documentationServerRemoteAuthEnabled = true;
	            }
	        }
	
	        // Pushes the derived modes into static fields of ConfigBase and ActionBase, so the
	        // most recently loaded RESTConfig sets them for every user of those classes.
	        ConfigBase.inRemoteAuthMode = this.remoteAuthEnabled;
	        ConfigBase.inDigestFileMode = this.digestFileEnabled;
	        ConfigBase.inTradeShowMode = this.debugRESTTradeShowMode;
	        ActionBase.inTradeShowMode = this.debugRESTTradeShowMode;
	        if (this.debugRESTTradeShowMode) {
	            logInfo(AdvancedSetting$1.copyValueOf(-28 - -8, ""));
	        }
	
	        // Debug logging and message capture are global settings too, taken from the omitted
	        // debug fields.
	        ConfigBase.logDebugInfo = this.debugRESTEnabled;
	        ConfigBase.setMessageCapture(this.debugMessageCapture);
	        ConfigBase.setMessageCaptureFileName(this.debugMessageCaptureFileName);
	
	        // Goes through the setter, so the Bootstrap result replaces whatever centralConfig
	        // held before.
	        this.setCentralConfig(Bootstrap.isServerURLConfig());
	
	        // A fresh instance is built on each load, so headers from a previous load are not
	        // carried over.
	        this.restCORSHeaders = new HTTPCORSHeaders();
	
	        // When CORS is enabled, the header set is enabled, initialised, and given three header
	        // name and value pairs.
	        if (!this.disableCORSHeaders) {
	            this.restCORSHeaders.setEnabled(true);
	            this.restCORSHeaders.init(null, AdvancedSetting$1.copyValueOf(598 / 105, ""));
	            this.restCORSHeaders.setHeader(AdvancedSetting$1.copyValueOf(512 / 151, ""), ActionBase$1.lastIndexOf("", -8 - 52));
	            this.restCORSHeaders.setHeader(ActionBase$1.lastIndexOf("", 117 + 104), AdvancedSetting$1.copyValueOf(21 + 5, ""));
	            this.restCORSHeaders.setHeader(AdvancedSetting$1.copyValueOf(908 / 218, ""), AdvancedSetting$1.copyValueOf(41 * 55, ""));
	        }
	
	        // Only a non-null string is parsed; an empty configuration leaves the map as it was.
	        if(restUserHTTPHeaders!=null)
	        	restUserHTTPHeadersMap = HTTPUtils.expandHTTPHeadersStr(restUserHTTPHeaders);
        }

        // Returns the base loader's result unchanged; the derivation steps never alter it.
        return retValue;
    }
}
