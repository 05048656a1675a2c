package com.lanteza.wms.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One advanced setting of a ConfigBaseAdv: where it lives, its type and value,
 * and whether it is enabled, documented and may be removed.
 */
@XStreamAlias("AdvancedSetting")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdvancedSetting
{
	@JsonProperty("section")
	@XStreamAlias("Section")
	public String section;

	@JsonProperty("sectionName")
	@XStreamAlias("SectionName")
	public String sectionName;

	@JsonProperty("name")
	@XStreamAlias("Name")
	public String name;

	@JsonProperty("type")
	@XStreamAlias("Type")
	public String type;

	@JsonProperty("value")
	@XStreamAlias("Value")
	public String value;

	@JsonProperty("defaultValue")
	@XStreamAlias("DefaultValue")
	public String defaultValue;

	@JsonProperty("enabled")
	@XStreamAlias("Enabled")
	public boolean enabled;

	@JsonProperty("documented")
	@XStreamAlias("Documented")
	public boolean documented;

	@JsonProperty("canRemove")
	@XStreamAlias("CanRemove")
	public boolean canRemove;

	public AdvancedSetting()
	{
	}
}
