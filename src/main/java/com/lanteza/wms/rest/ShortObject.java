/*
 * Id and description pair serialized to JSON by Jackson and to XML by XStream, where both fields
 * become attributes of the element.
 */
package com.lanteza.wms.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * A short entry of a list: its id (name) and description.
 */
public class ShortObject
{
	@JsonProperty(value = "id")
	@XStreamAlias(value = "id")
	@XStreamAsAttribute
	protected String id;

	@JsonProperty(value = "description")
	@XStreamAlias(value = "description")
	@XStreamAsAttribute
	protected String description;

	public ShortObject()
	{
	}

	/**
	 * The first argument becomes the id.
	 */
	public ShortObject(String name, String description)
	{
		this.id = name;
		this.description = description;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ShortObject))
			return false;
		ShortObject other = (ShortObject)o;
		return java.util.Objects.equals(id, other.id) && java.util.Objects.equals(description, other.description);
	}

	/**
	 * Hashes the id alone, which stays consistent with equals because objects equal on both fields
	 * share their id.
	 */
	@Override
	public int hashCode()
	{
		return java.util.Objects.hashCode(id);
	}
}
