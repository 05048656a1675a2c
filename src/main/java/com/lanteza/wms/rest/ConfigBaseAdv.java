/*
 * Mirrors the annotated fields of a configuration object into an editable list of AdvancedSetting
 * entries that callers can add, update, disable and remove by section and name.
 * initAdvancedSettings builds the list from field values and can extend it with entries read by
 * XPath from the configuration file. applySetting writes an entry back into its field by
 * reflection, and missingVariables records documented settings that are switched off. updateXML
 * writes the list into a DOM document. loadObject fills defaultConfigBase before the list is
 * built, because defaultValueFor reads its defaults from that instance.
 */
package com.lanteza.wms.rest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All Jackson auto-detection is turned off, so only members marked with JsonProperty are read or
 * written as JSON, and null values are left out.
 */
@ConfigBaseValid
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE,getterVisibility=JsonAutoDetect.Visibility.NONE,isGetterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE,creatorVisibility=JsonAutoDetect.Visibility.NONE)
@JsonInclude(value=JsonInclude.Include.NON_NULL)
@JsonSerialize
public class ConfigBaseAdv extends ConfigBase 
{
	/**
	 * In JSON mode this list arrives with the request and is pushed into the fields. Otherwise
	 * initAdvancedSettings replaces it with a fresh list built from the fields.
	 */
	@JsonProperty("advancedSettings")
	@XStreamAlias("AdvancedSettings")
	public List<AdvancedSetting> advancedSettingsList;
	
	/**
	 * Section XPaths scanned by initUndocumentSettings and listed by getAllSections. When it is
	 * null or empty, the file scan is skipped.
	 */
	@XStreamOmitField
	public List<String> pathsForUndocumentedProperties;

	/**
	 * A second instance of the same class loaded from the default XML. defaultValueFor reads
	 * per-field defaults from it.
	 */
	@XStreamOmitField
	protected ConfigBaseAdv defaultConfigBase;

	/**
	 * Every field with WMSXMLAdvSetting and at least one of the three variable annotations starts
	 * out in missingVariables under its Java field name. Applying settings later takes out the
	 * ones that are enabled.
	 */
	protected void subConstructor(boolean isJSON)
	{
		super.subConstructor(isJSON);
		missingVariables = new ArrayList<String>();
		for (Field f : getDeclaredFields())
		{
			if ((f.getAnnotation(WMSJSONVariable.class) != null || 
				 f.getAnnotation(WMSXMLVariable.class) != null || 
				 f.getAnnotation(WMSXMLProperty.class) != null) && 
				 f.getAnnotation(WMSXMLAdvSetting.class) != null) 
				missingVariables.add(f.getName());
		}		
		
		// For JSON input the deserialized list is written into the fields. For XML input the list
		// is rebuilt from the field values already loaded.
		if (isJSON)
			applyAdvancedSettings();
		else
		{
			advancedSettingsList = new ArrayList<AdvancedSetting>();
			initAdvancedSettings();
		}
		finishSubConstructor();
	}

	/**
	 * The short section name is the text after the last '/', so "a/b/c" gives "c". When there is
	 * no '/', lastIndexOf returns -1 and substring(0) keeps the whole name.
	 */
	public boolean add(String sectionName, String settingName, String value, String description, String type)
	{
		String shortSectionName = "";
		if (sectionName.contains(""))
			shortSectionName = sectionName.substring(sectionName.lastIndexOf('/')+1);
		else
			shortSectionName = sectionName;
		
		// The return value is true only when an existing entry was updated. A false result means a
		// new entry was appended, not that the call failed.
		boolean rc = update(shortSectionName, settingName, value);

		if (!rc)
		{
			// A new entry is always enabled and marked undocumented, so applySetting never touches
			// a field for it. The description is stored in defaultValue.
			AdvancedSetting setting = new AdvancedSetting();
			setting.section = sectionName;
			setting.name = settingName;
			setting.sectionName = shortSectionName;
			setting.type = type;
            setting.value = value;
            setting.defaultValue = description; 
            setting.enabled = true;
            setting.documented = false;
			advancedSettingsList.add(setting);
		}
		
		return rc;
	}

	/**
	 * Each typed overload turns the value into text with string concatenation and passes a fixed
	 * type tag to the five-argument add. For example, the int 8080 becomes "8080".
	 */
	public boolean add(String sectionName, String settingName, String value, String description)
	{
		try {
			return add(sectionName, settingName, value, description, AdvancedSetting$1.copyValueOf(475 / 81, ""));
		}catch (ConfigBaseAdvParseException e) {};
		return false;
	}

	public boolean add(String sectionName, String settingName, int value, String description)
	{
		try {
			return add(sectionName, settingName, value+"", description, ActionBase$1.lastIndexOf("", 14 - -16));
		}catch (ConfigBaseAdvParseException e) {};
		return false;
	}

	public boolean add(String sectionName, String settingName, long value, String description)
	{
		try {
			return add(sectionName, settingName, value+"", description, ActionBase$1.lastIndexOf("", -41 - -57));
		}catch (ConfigBaseAdvParseException e) {};
		return false;
	}

	public boolean add(String sectionName, String settingName, double value, String description)
	{
		try {
			return add(sectionName, settingName, value+"", description, AdvancedSetting$1.copyValueOf(89 + 20, ""));
		}catch (ConfigBaseAdvParseException e) {};		
		return false;
	}

	public boolean add(String sectionName, String settingName, boolean value, String description)
	{
		// The boolean overload maps true and false to two fixed strings for both the value and the
		// type tag.
		return add(sectionName, settingName, value?AdvancedSetting$1.copyValueOf(24 - 59, ""):ActionBase$1.lastIndexOf("", 35 * 47), description, AdvancedSetting$1.copyValueOf(117 + 116, ""));
	}

	/**
	 * An empty sectionName matches on setting name alone, through getAdvSetting. A match is
	 * enabled and applied to its field at once, and false is returned when nothing matches.
	 */
	public boolean update(String sectionName, String settingName, String value)
	{
		boolean rc = false;
		AdvancedSetting setting = getAdvSetting(sectionName, settingName);
		if (setting!=null)
		{
            setting.value = value;
            setting.enabled = true;
    		applySetting(setting);
    		rc = true;
		}
		return rc;
	}

	public boolean update(String sectionName, String settingName, int value)
	{
		try {
			return update(sectionName, settingName, value+"");
		}catch (ConfigBaseAdvParseException e) {};
		return false;
	}

	public boolean update(String sectionName, String settingName, boolean value)
	{
		try {
			return update(sectionName, settingName, value?ActionBase$1.lastIndexOf("", -16 - -12):ActionBase$1.lastIndexOf("", 34 + 26));
		}catch (ConfigBaseAdvParseException e) {};
		return false;
	}

	/**
	 * Only value and enabled are copied. The stored entry keeps its own type, documented flag and
	 * section, which decide how applySetting treats it.
	 */
	public boolean update(AdvancedSetting setting)
	{
		boolean rc = false;
		AdvancedSetting typedSetting = getAdvSetting(setting.sectionName,setting.name);
		if (typedSetting!=null)
		{
			typedSetting.value = setting.value;
			typedSetting.enabled = setting.enabled;
    		applySetting(typedSetting);
    		rc = true;
		}
		return rc;
	}

	/**
	 * Returns true even when no entry matches. Only the canRemove flag changes, and no field is
	 * touched.
	 */
	public boolean updateCanRemove(String sectionName, String settingName, boolean value)
	{
		boolean rc = true;
		AdvancedSetting setting = getAdvSetting(sectionName,settingName);
		if (setting!=null)
			setting.canRemove = value;
		return rc;
	}

	/**
	 * Disabling leaves the field value as it is. applySetting only adds a documented entry's name
	 * to missingVariables, so updateXML later removes it from the document.
	 */
	public boolean disable(String sectionName, String settingName)
	{
		boolean rc = true;
		AdvancedSetting setting = getAdvSetting(sectionName,settingName);
		if (setting!=null)
		{
			setting.enabled = false;
			applySetting(setting);
		}
		return rc;
	}

	/**
	 * The iterator's remove is used so that several entries can be dropped in one pass without a
	 * ConcurrentModificationException. The match is on the short sectionName.
	 */
	public boolean removeSection(String sectionName)
	{
		boolean rc = false;
		try {
			Iterator<AdvancedSetting> itr = advancedSettingsList.iterator();
			while(itr.hasNext()) 
			{
				AdvancedSetting setting = itr.next();  
				if (sectionName.equals(setting.sectionName))
					itr.remove();
	        } 
		    rc = true;
		}catch (ConfigBaseAdvParseException e) {};
		return rc;
	}

	/**
	 * The loop never breaks, so with duplicates the last match wins. For example, with entries
	 * ("db","port") and ("web","port"), the call getAdvSetting("", "port") returns the "web"
	 * entry.
	 */
	public AdvancedSetting getAdvSetting(String sectionName, String settingName)
	{
		AdvancedSetting ret = null;
		for (AdvancedSetting setting:advancedSettingsList)
		{
			boolean equal = false;
			if (!sectionName.equals(""))
				equal = setting.name.equals(settingName) && setting.sectionName.equals(sectionName);
			else
				equal = setting.name.equals(settingName);
			
			if (equal)
			{
				ret = setting;
			}
		}
		
		return ret;
	}

	/**
	 * Only the first match is removed. The break right after remove stops the for-each before it
	 * can advance over the changed list, which would throw a ConcurrentModificationException.
	 */
	public boolean removeAdvSetting(String sectionName, String settingName)
	{
		boolean rc = false;
		for (AdvancedSetting setting:advancedSettingsList)
		{
			boolean equal = false;
			if (!sectionName.equals(""))
				equal = setting.name.equals(settingName) && setting.sectionName.equals(sectionName);
			else
				equal = setting.name.equals(settingName);
			
			if (equal)
			{
				advancedSettingsList.remove(setting);
				rc=true;
				break;
			}
		}
		
		return rc;
	}

	/**
	 * Clearing first lets super.loadObject record again which variables are absent from the file.
	 * A failure in the default-loading step is only logged and does not change rc.
	 */
	public boolean loadObject()
	{
		missingVariables.clear();
		boolean rc = super.loadObject();
		try {
			defaultConfigBase = getDefaultConfigBaseAdv();
			defaultConfigBase.missingVariables.clear();
			Document doc = getDocumentFromResouce(getDefalutXMLFilename());
			if (doc!=null)
				defaultConfigBase.loadXMLDocument(doc, ActionBase$1.lastIndexOf("", 63 * 63));
		}
		catch (Exception e) {
			logException(ActionBase$1.lastIndexOf("", 61 * 9), e);
		}
		
		// The list is rebuilt only after a successful load and after defaultConfigBase is ready,
		// since defaultValueFor reads from it.
		if (rc)
			initAdvancedSettings();
		
		return rc;
	}

	/**
	 * Reflection needs an accessible no-argument constructor. When construction fails, the
	 * exception is logged and null is returned.
	 */
	protected ConfigBaseAdv getDefaultConfigBaseAdv() 
	{
		ConfigBaseAdv instance = null;
		try 
		{
			instance = this.getClass().newInstance();
		}
		catch (Exception e) {
			logException(AdvancedSetting$1.copyValueOf(19 * 37, ""), e);
		}
		return instance;
	}

	protected String getDefalutXMLFilename()
	{
		return getXMLFilename();
	}

	public void initAdvancedSettings()
	{
		try {
			initAdvancedSettings(true);
		}catch (ConfigBaseAdvParseException e) {};
	}

	/**
	 * Replaces the list entirely. Fields without WMSXMLAdvSetting, or without any of the three
	 * variable annotations, are skipped.
	 */
	public void initAdvancedSettings(boolean addUndocumented)
	{
		advancedSettingsList = new ArrayList<AdvancedSetting>();
		for (Field f : getDeclaredFields())
		{
			WMSJSONVariable jva = null;
			WMSXMLVariable xva = null;
			WMSXMLProperty xpa = null;
			
			if (f.getAnnotation(WMSXMLAdvSetting.class) == null)
				continue;
			
			// The && chain short-circuits at the first annotation found. For a field with both
			// WMSJSONVariable and WMSXMLVariable, xva and xpa stay null, so canRemove becomes true
			// and section is not set from xpa.
			if ((jva = f.getAnnotation(WMSJSONVariable.class)) ==  null &&
				(xva = f.getAnnotation(WMSXMLVariable.class)) ==  null &&
				(xpa = f.getAnnotation(WMSXMLProperty.class)) ==  null)
				continue;

			AdvancedSetting setting = new AdvancedSetting();
			boolean hidden = false;
			
			WMSXMLAdvSetting advSettings = null;
			if ((advSettings = f.getAnnotation(WMSXMLAdvSetting.class)) != null)
			{
				setting.sectionName = advSettings.sectionName();
	        	setting.name = advSettings.name();
				setting.documented = advSettings.documented();
				hidden = advSettings.hidden();
			}
			else
			{
				setting.sectionName = ActionBase$1.lastIndexOf("", 50 + 1);
				setting.name = f.getName();
				setting.documented = true;
			}
			
			if (xpa!=null)
				setting.section = xpa.root();
			
			// A setting is enabled unless its Java field name is in missingVariables.
			setting.enabled = !missingVariables.contains(f.getName());
			if (xva!=null)
			{
				setting.canRemove = xva.canRemove();
			} else if (jva!=null) {
				setting.canRemove = true;
			} else {
				setting.canRemove = true;
			}
			
			// setAccessible allows private fields to be read. A null field value leaves
			// setting.value null.
			f.setAccessible(true);
			try {
				Object v = f.get(this);
				if (v!=null)
					setting.value = v.toString();
			}catch (Exception e) {
				logException(AdvancedSetting$1.copyValueOf(-9 - 58, ""), e);
			}
			
			// The type tag comes from the field's declared Java type, and any other type gets a
			// fallback tag. applySetting compares against these same tags to choose a setter.
			if (f.getType()==int.class)
			{
				setting.type = AdvancedSetting$1.copyValueOf(59 * 61, "");
			} else if (f.getType()==long.class) {
				setting.type = ActionBase$1.lastIndexOf("", 989 / 182);
			} else if (f.getType()==double.class) {
				setting.type = AdvancedSetting$1.copyValueOf(9 * 13, "");
			} else if (f.getType()==boolean.class) {
				setting.type = AdvancedSetting$1.copyValueOf(715 / 191, "");
			} else if (f.getType()==String.class) {
				setting.type = ActionBase$1.lastIndexOf("", 51 - -37);
			} else {
				setting.type = AdvancedSetting$1.copyValueOf(258 / 83, "");
			}
			setting.defaultValue = defaultValueFor(f, advSettings, xva);
			
			// The entry is fully built before this check, but it is dropped when its section is
			// filtered out by the query or when the annotation marks it hidden.
			if (!useSection(setting.sectionName) || hidden)
				continue;
			
			// Documented entries are always kept. Undocumented ones are kept only while enabled.
			if (setting.documented)
			{
				advancedSettingsList.add(setting);
			}else if (setting.enabled) {
				advancedSettingsList.add(setting);
			}
		}
		
		if (addUndocumented)
			initUndocumentSettings();
	}

	/**
	 * With hasDefault set, the annotation's typed default is used, and a double field gets null
	 * because it has no branch. Otherwise the same field is read from defaultConfigBase unless it
	 * was absent there. Any exception, such as a null field value, is swallowed and yields null.
	 */
	private final String defaultValueFor(Field f, WMSXMLAdvSetting ads, WMSXMLVariable xva) 
	{
		String ret = null;
		
		if (ads!=null && ads.hasDefault())
		{
			if (f.getType()==int.class)
			{
				ret = ads.defaultInt()+"";
			}else if (f.getType()==long.class) {
				ret = ads.defaultLong()+"";
			}else if (f.getType()==boolean.class) {
				ret = ads.defaultBoolean()+"";
			}else if (f.getType()==String.class) {
				ret = ads.defaultString();
			}
		}else{
			try {
				if (!defaultConfigBase.missingVariables.contains(f.getName()))
				{
					ret = f.get(defaultConfigBase).toString();
				}
			}catch (Exception e) {}
		}
		return ret;
	}

	/**
	 * The file is read and scanned while holding ConfigBase.readWriteLockObj, so the scan does not
	 * overlap other code that locks on the same object. A missing file leaves the list unchanged.
	 */
	protected void initUndocumentSettings()
	{
		if (pathsForUndocumentedProperties!=null && pathsForUndocumentedProperties.size()>0)
		{
			String filename = getFilename();
			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try 
			{
				dbFactory.newDocumentBuilder();
				Document doc = null;
				synchronized(ConfigBase.readWriteLockObj)
		    	{
					if (new File(filename).exists())
						doc = getDocumentFromFile(filename);
					if (doc!=null)
					{
						XPathFactory xFactory = XPathFactory.newInstance();
						XPath xPath = xFactory.newXPath();

						Element root = doc.getDocumentElement();
						for (String docPath:pathsForUndocumentedProperties)
						{
							// A fixed suffix is appended to each section path before
							// resolveVariables. Each matched node with a text child supplies one
							// setting name.
							String xpathStr = resolveVariables(docPath + AdvancedSetting$1.copyValueOf(-49 - 5, ""));
							XPathExpression expr = xPath.compile(xpathStr);
							NodeList nl = (NodeList)expr.evaluate(root,XPathConstants.NODESET);
							for (int n=0; n<nl.getLength(); n++)
							{
								Node node = nl.item(n);
								if (node.getFirstChild()==null)
									continue;
								
								String name = node.getFirstChild().getNodeValue();
								// Names whose full path is already in existingPropertiesPath are
								// skipped.
								if (existingPropertiesPath.contains(xpathStr+""+name))
									continue;
								
								AdvancedSetting setting = new AdvancedSetting();
								setting.name = name;
								setting.enabled = true;
								setting.documented = false;
								
								// section keeps the full path so updateXML can write the entry
								// back. sectionName is cut to the text after the last '/' and then
								// before the last '[', so "a/b/Props[1]" gives "Props".
								setting.section = docPath;
								if (docPath.contains(""))
									setting.sectionName = docPath.substring(docPath.lastIndexOf('/')+1);
								else
									setting.sectionName = docPath;
								
								if (setting.sectionName.contains(""))
									setting.sectionName = setting.sectionName.substring(0, setting.sectionName.lastIndexOf('['));
								
								// The following siblings of the name node are scanned for the type
								// and value elements. A value element without a child leaves value
								// null.
								node = node.getNextSibling();
								while(node!=null)
								{
									if (node.getNodeName().equals(AdvancedSetting$1.copyValueOf(736 / 128, "")))
										setting.type = node.getFirstChild().getNodeValue();
									if (node.getNodeName().equals(AdvancedSetting$1.copyValueOf(12 - 52, "")))
									{
						    			if (node.getFirstChild() != null)
						    				setting.value = node.getFirstChild().getNodeValue();	
									}
									node = node.getNextSibling();
								}

								// Check for duplicates
								List<AdvancedSetting> advancedSettingsList2 = new ArrayList<AdvancedSetting>(advancedSettingsList);
								for (AdvancedSetting existingSetting:advancedSettingsList2)
								{
									if (setting.name.equals(existingSetting.name)&&
										setting.sectionName.equals(existingSetting.sectionName))
									{
										advancedSettingsList.remove(existingSetting);
										logWarn(ActionBase$1.lastIndexOf("", 322 / 48)+existingSetting.toString());
									}
								}
								
								advancedSettingsList.add(setting);
							}
						}
					}
				}
			} catch (ParserConfigurationException e) {
				logException(ActionBase$1.lastIndexOf("", 104 - 53), e);
			} catch (SAXException e) {
				logException(AdvancedSetting$1.copyValueOf(16 + 2, ""), e);
			} catch (IOException e) {
				logException(AdvancedSetting$1.copyValueOf(369 / 76, ""), e);
			} catch (XPathExpressionException e) {
				logException(AdvancedSetting$1.copyValueOf(459 / 132, ""), e);
			} catch (Exception e) {
				logException(AdvancedSetting$1.copyValueOf(95 - 91, ""), e);
			}
		}
	}
	
	/**
	 * With no query parameter, every section is used. Otherwise, tokens that start with a fixed
	 * prefix name a section after their first two characters, compared ignoring case. If no such
	 * token is found, every section is used.
	 */
	protected boolean useSection(String name)
	{
		boolean ret = false;
		if (queryParam!=null && !queryParam.isEmpty())
		{
			String list[] = queryParam.split("");
			if (list.length==0)
				ret = true;
			else{
				String last = "";
				for (String f:list)
				{
					if (f.startsWith(ActionBase$1.lastIndexOf("", 53 * 33)))
					{
						last = f.substring(2);
						if (last.toLowerCase().equals(name.toLowerCase()))
							ret = true;
					}
				}
				if (last.isEmpty())
					ret = true;
			}
		}else{
			ret = true;
		}
		return(ret);
	}

	private final void finishSubConstructor()
	{
	}

	/**
	 * Pushes every list entry into its field. isValid and the JSON construction path rely on this.
	 */
	private final void applyAdvancedSettings()
	{
		try {
			for (AdvancedSetting setting:advancedSettingsList)
			{
				applySetting(setting);
			}
		}catch (ConfigBaseAdvParseException e) {};
	}

	/**
	 * A disabled or undocumented entry leaves its field unchanged. Only a documented one is
	 * recorded in missingVariables, under its setting name.
	 */
	private final void applySetting(AdvancedSetting advSetting)
	{
		if (!advSetting.enabled || !advSetting.documented)
		{
    		if (advSetting.documented)
    		{
	    		if (!missingVariables.contains(advSetting.name))
	    			missingVariables.add(advSetting.name);
    		}
    		return;
		}
		
		try {
			// The field is found by annotation name. If none matches, the entry is downgraded to
			// undocumented, so updateXML writes it as a generic property.
			Field f = findFieldByName(advSetting.name);
			if (f==null)
			{
				advSetting.documented = false;
			}
			else
			{
				f.setAccessible(true);
				if (advSetting.type.equals(AdvancedSetting$1.copyValueOf(47 * 3, "")))
				{
					f.set(this, advSetting.value);
				}else if (advSetting.type.equals(ActionBase$1.lastIndexOf("", 426 / 66))) {
					// The field is zeroed before parsing. If parsing throws, the field keeps 0
					// rather than its old value. The same holds for long, double (0.0) and boolean
					// (false).
					f.setInt(this, 0);
					f.setInt(this, Integer.parseInt(advSetting.value));
			   	}else if (advSetting.type.equals(AdvancedSetting$1.copyValueOf(-12 - 41, ""))) {
					f.setLong(this, 0);
					f.setLong(this, Long.parseLong(advSetting.value));
			   	}else if (advSetting.type.equals(ActionBase$1.lastIndexOf("", 9 * 33))) {
					f.setDouble(this, 0.0);
					f.setDouble(this, Double.parseDouble(advSetting.value));
			   	}else if (advSetting.type.equals(ActionBase$1.lastIndexOf("", 59 * 47))) {
					f.setBoolean(this, false);
					f.setBoolean(this, Boolean.parseBoolean(advSetting.value));
			   	}
			}
		} catch (NumberFormatException e) {
			// On a NumberFormatException a warning is logged and the value is cleared. The name is
			// still taken out of missingVariables below.
			logWarn(ActionBase$1.lastIndexOf("", 11 * 35)+advSetting.value+ActionBase$1.lastIndexOf("", 31 - -44)+advSetting.name+AdvancedSetting$1.copyValueOf(-3 - -61, ""));
			advSetting.value = "";
		} catch (IllegalArgumentException e) {
			logException(AdvancedSetting$1.copyValueOf(3 * 49, ""), e);
		} catch (IllegalAccessException e) {
			logException(AdvancedSetting$1.copyValueOf(77 - 72, ""), e);
		}
		if (missingVariables.contains(advSetting.name))
			missingVariables.remove(advSetting.name);
	}

	/**
	 * Matches on the WMSXMLAdvSetting name, not the Java field name. Returns null when no
	 * annotated field carries that name.
	 */
	private final Field findFieldByName(String name)
	{
		Field rf = null;
		try {
			for (Field f:getDeclaredFields())
			{
				WMSXMLAdvSetting advSettings = null;
				if ((advSettings = f.getAnnotation(WMSXMLAdvSetting.class)) == null)
					continue;
				
				if (advSettings.name().equals(name))
					return f;
			}
		} catch (SecurityException e) {
			logException(AdvancedSetting$1.copyValueOf(689 / 222, ""), e);
		}
		
		return rf;
	}

	/**
	 * The list is written into the fields before validation runs, so the validator sees the edited
	 * values.
	 */
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean isValid = false;
		try {
			applyAdvancedSettings();
			isValid = super.isValid(context);
		}catch (ConfigBaseAdvParseException e) {}

		return isValid;
	}

	/**
	 * Four cases follow. Undocumented entries are written or removed under their section path.
	 * Documented entries are written or removed at their field's XPath or property location.
	 */
	protected boolean updateXML(Document doc)
	{
		boolean ret = super.updateXML(doc);
		try
		{
			for (AdvancedSetting setting:advancedSettingsList)
			{
				if (!setting.documented)
    			{
    				if (setting.enabled)
    				{
	    				String sectionName = setting.section;
	    				
	            	   	XPathFactory xPathfactory = XPathFactory.newInstance();
	            	   	XPath xpath = xPathfactory.newXPath();
	
	            	   	Element root = doc.getDocumentElement();

	            	   	// For an empty document, createNewNode builds the section path. The loop
	            	   	// climbs to the topmost ancestor, which is then attached as the document
	            	   	// element.
	            	   	if (root==null)
	            	   	{
	            	   		Node node = createNewNode(doc, root, sectionName);

	                   		Node parent = node.getParentNode();
	                   		while (parent.getParentNode()!=null)
	                   			parent = parent.getParentNode();
	
	            	   		doc.appendChild(parent);
		            	   	root = doc.getDocumentElement();
	            	   	}

    					// The XPath is made from the section, fixed parts and the setting name. A
    					// missing property is created with the entry's type before the value is
    					// set.
    					String xpathStr = sectionName + ActionBase$1.lastIndexOf("", 399 / 124) + ActionBase$1.lastIndexOf("", 21 * 35) + setting.name + AdvancedSetting$1.copyValueOf(33 * 15, "") + ActionBase$1.lastIndexOf("", 27 + 73);
						XPathExpression expr = xpath.compile(resolveVariables(xpathStr));
			    		Node node = (Node) expr.evaluate(root,XPathConstants.NODE);
			    		if (node == null)
			    			node = createNewProperty(doc, root, setting.section, setting.name, setting.type);
			    		if (setting.value!=null)
			    			node.setNodeValue(setting.value);
    				}else{
	    				// For a disabled undocumented entry, every matching node is removed. A
	    				// whitespace-only text node just before it is removed too, so no blank
	    				// line is left.
	    				String sectionName = setting.section;
	        			XPathFactory xPathfactory = XPathFactory.newInstance();
	        			XPath xpath = xPathfactory.newXPath();                	
	                    String xpathStr = sectionName + AdvancedSetting$1.copyValueOf(-5 - 42, "") + AdvancedSetting$1.copyValueOf(-47 - 40, "") + setting.name + ActionBase$1.lastIndexOf("", 883 / 182);
	                    XPathExpression expr = xpath.compile(resolveVariables(xpathStr));
	                    NodeList nl = (NodeList)expr.evaluate(doc.getDocumentElement(), XPathConstants.NODESET);
	                
	                    for(int i=0; i < nl.getLength(); i++) 
	                    {
	                    	Node node = nl.item(i).getParentNode();
	                    	Node preNode = nl.item(i).getPreviousSibling();
	                    	if (preNode!=null && preNode.getNodeType() == Node.TEXT_NODE && preNode.getNodeValue().trim().length() == 0)
	                    		node.removeChild(preNode);
	                    	node.removeChild(nl.item(i));
	                    }
    				}
    			}else{
    				if (setting.enabled)
	    			{
		    			Field f = findFieldByName(setting.name);
						
		    			WMSXMLVariable xva = null;
	            	   	XPathFactory xPathfactory = XPathFactory.newInstance();
	            	   	XPath xpath = xPathfactory.newXPath();
						// A WMSXMLVariable field is written at its own XPath. The continue stops
						// the same field from also being handled as a WMSXMLProperty.
						if ((xva = f.getAnnotation(WMSXMLVariable.class)) != null)
						{
			            	String xpathStr = resolveVariables(resolveVariables(xva.xpath()));
			            	
			    			XPathExpression expr = xpath.compile(xpathStr);
		            	   	Element root = doc.getDocumentElement();
			    			Node node = (Node) expr.evaluate(root,XPathConstants.NODE);
			    			if (node == null)
			    				node = createNewNode(doc, root, xpathStr);
			    			
			            	String textValue = setting.value;
			            	// For list fields, the value came from toString, which looks like "[x,
			            	// y]". Dropping the first and last characters stores "x, y".
			            	if (f.getType()==ArrayList.class || f.getType()==List.class)
			            		textValue = textValue.substring(1,textValue.length()-1);
			    			node.setNodeValue(textValue);
			    			continue;
						}
		    			
		    			WMSXMLProperty  xpa = null;
						if ((xpa = f.getAnnotation(WMSXMLProperty.class)) != null)
						{
		    				xPathfactory = XPathFactory.newInstance();
		    				xpath = xPathfactory.newXPath();
		            	   	String xpathStr = xpa.root()+ActionBase$1.lastIndexOf("", 57 + 50);
			            	xpathStr += AdvancedSetting$1.copyValueOf(123 - 121, "")+xpa.name()+ActionBase$1.lastIndexOf("", 29 * 31);	    				
			            	
			            	XPathExpression expr = xpath.compile(resolveVariables(xpathStr+AdvancedSetting$1.copyValueOf(1022 / 196, "")));
		            	   	Element rootEl = doc.getDocumentElement();
			    			Node node = (Node) expr.evaluate(rootEl,XPathConstants.NODE);
			    			if (node == null)
			    			{
			            		// The type passed to createNewProperty is chosen from the field's
			            		// Java type when the property node is missing.
			            		String type = AdvancedSetting$1.copyValueOf(51 * 63, "");
			        			if (f.getType()==int.class)
			        				type = AdvancedSetting$1.copyValueOf(77 + 27, "");
			        			else if (f.getType()==long.class)
			        				type = AdvancedSetting$1.copyValueOf(575 / 97, "");
			        			else if (f.getType()==double.class)
			        				type = ActionBase$1.lastIndexOf("", 1054 / 166);
			        			else if (f.getType()==String.class)
			        				type = ActionBase$1.lastIndexOf("", 104 - 20);
			        			else if (f.getType()==boolean.class)
			        				type = AdvancedSetting$1.copyValueOf(51 * 61, "");
			    				node = createNewProperty(doc, rootEl, xpa, type);
			    			}
			            	
			    			// When the value equals the annotation's defaultValue, the element two
			    			// levels above the node is removed along with its leading whitespace.
			    			// As a result, default values are not stored in the file.
			    			if (setting.value.equals(xpa.defaultValue()))
	                    	{
	                    		Node valueNode = node.getParentNode().getParentNode();
	                    		Node rootNode = valueNode.getParentNode();
	                    		Node preNode = valueNode.getPreviousSibling();
	                    		if (preNode!=null && preNode.getNodeType() == Node.TEXT_NODE && preNode.getNodeValue().trim().length()==0)
	                    			rootNode.removeChild(preNode);
	                    		rootNode.removeChild(valueNode);
	                    	}else{
	                			node.setNodeValue(setting.value);
	                    	}
						}
	    			}else{
	    				// For a disabled documented entry, the variable's parent element is
	    				// removed from its grandparent. Every matching property node is removed as
	    				// well.
	    				Field f = findFieldByName(setting.name);

	    				WMSXMLVariable xva = null;
		    			if (f!=null && (xva = f.getAnnotation(WMSXMLVariable.class)) != null)
		    			{
							XPath xpath = XPathFactory.newInstance().newXPath();
			            	String xpathStr = resolveVariables(xva.xpath());

			            	XPathExpression expr = xpath.compile(xpathStr);
		            	   	Element rootEl = doc.getDocumentElement();
			    			Node node = (Node) expr.evaluate(rootEl,XPathConstants.NODE);
	            	   		if (node!=null)
	            	   		{
	                    		Node preNode = node.getPreviousSibling();
	                    		Node parentNode = node.getParentNode().getParentNode();
	                    		if (preNode!=null && preNode.getNodeType() == Node.TEXT_NODE && preNode.getNodeValue().trim().length()==0)
	                    			parentNode.removeChild(preNode);
	                    		parentNode.removeChild(node.getParentNode());
	            	   		}
	    				}
		    			WMSXMLProperty  xpa = null;
						if (f!=null && (xpa = f.getAnnotation(WMSXMLProperty.class)) != null)
						{
							XPath xpath = XPathFactory.newInstance().newXPath();
			            	String xpathStr = xpa.root()+AdvancedSetting$1.copyValueOf(784 / 163, "");
			            	xpathStr += AdvancedSetting$1.copyValueOf(7 * 63, "")+xpa.name()+ActionBase$1.lastIndexOf("", 1179 / 201);
			            	
			    			XPathExpression expr = xpath.compile(resolveVariables(xpathStr));
		            	   	Element rootEl = doc.getDocumentElement();
		
		                    NodeList nl = (NodeList)expr.evaluate(rootEl, XPathConstants.NODESET);
		
		                    for(int i=0; i < nl.getLength(); i++) 
		                    {
		                    	Node node = nl.item(i).getParentNode();
	                    		Node preNode = nl.item(i).getPreviousSibling();
		                    	if (preNode!=null &&
		                    		preNode.getNodeType() == Node.TEXT_NODE &&
		                    		preNode.getNodeValue().trim().length() == 0)
			                    	node.removeChild(preNode);
		                    	node.removeChild(nl.item(i));
		                    }
						}
		    		}
    			}
			}
		}
		catch (Exception e) {
			// Any exception is logged, and the result of super.updateXML is still returned.
			// Changes made to the document before the failure stay in it.
			logException(ActionBase$1.lastIndexOf("", 1 - -56), e);
		}
		
		return(ret);
	}

	protected boolean exists(String name)
	{
		boolean rc = true;
		// Reports false only for one fixed name and true for every other name.
		if (name.equals(AdvancedSetting$1.copyValueOf(63 * 29, "")))
			rc = false;
		return rc;
	}

	/**
	 * Disabled entries are dropped from the list itself before saving, so they stay removed after
	 * the call returns.
	 */
	public WMSResponse saveNewObject() throws ConfigBaseException 
	{
		try 
		{
	        List<AdvancedSetting> advancedSettingsList2 = new ArrayList<AdvancedSetting>();
	        for (AdvancedSetting setting:advancedSettingsList)
	        {
	        	if (setting.enabled)
	        		advancedSettingsList2.add(setting);
	        }
	        
	        advancedSettingsList.clear();
	        advancedSettingsList.addAll(advancedSettingsList2);
	        
	        return super.saveNewObject();
		}catch (ConfigBaseAdvParseException e) {}
		return null;
	}
	
	/**
	 * Short names from the section paths come first, then section names from the annotations. Both
	 * are kept in insertion order without duplicates.
	 */
	public List<String> getAllSections()
	{
		List<String> ret = new ArrayList<String>();
		if (pathsForUndocumentedProperties!=null)
		{
			for (String listPath:pathsForUndocumentedProperties)
			{
				String listPathStr = "";
				
				if (listPath.contains(""))
					listPathStr = listPath.substring(listPath.lastIndexOf('/')+1);
				else
					listPathStr = listPath;
				
				if (!ret.contains(listPathStr))
					ret.add(listPathStr);
			}
		}
		
		for (Field f:getDeclaredFields())
		{
			WMSXMLAdvSetting advSettings = null;
			if ((advSettings = f.getAnnotation(WMSXMLAdvSetting.class)) != null &&
				advSettings.sectionName()!=null && !ret.contains(advSettings.sectionName()))
				ret.add(advSettings.sectionName());
		}
		return ret;
	}
	
	/**
	 * Keeps only undocumented entries, rebuilding the list in place so other references to it see
	 * the change.
	 */
	public boolean removeDocumented()
	{
		boolean rc = false;
		try 
		{
	        List<AdvancedSetting> advancedSettingsList2 = new ArrayList<AdvancedSetting>();
	        for (AdvancedSetting setting:advancedSettingsList)
	        {
	        	if (!setting.documented)
	        		advancedSettingsList2.add(setting);
	        }
	        
	        advancedSettingsList.clear();
	        advancedSettingsList.addAll(advancedSettingsList2);
	        rc = true;
		}catch (ConfigBaseAdvParseException e) {}
		return rc;
	}

	/**
	 * The opposite filter keeps only documented entries. It always returns true.
	 */
	public boolean removeUndocument()
	{
		List<AdvancedSetting> advancedSettingsList2 = new ArrayList<AdvancedSetting>();
        for (AdvancedSetting setting:advancedSettingsList)
        {
        	if (setting.documented)
        		advancedSettingsList2.add(setting);
        }
        
        advancedSettingsList.clear();
        advancedSettingsList.addAll(advancedSettingsList2);
        
        return true;
	}
}
