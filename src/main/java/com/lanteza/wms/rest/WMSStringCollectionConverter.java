/*
 * XStream converter that writes each collection entry as a String child element and reads every
 * child element back as a string, for fields such as UserConfig.groups.
 */
package com.lanteza.wms.rest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter of a list of strings: one String child element an entry.
 */
public class WMSStringCollectionConverter implements Converter
{
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type)
	{
		return Collection.class.isAssignableFrom(type);
	}

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		for (Object item : (Collection<?>)source)
		{
			writer.startNode("String");
			// A null entry is written as an empty element; the null itself is not kept.
			writer.setValue(item == null ? "" : item.toString());
			writer.endNode();
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		List<String> list = new ArrayList<String>();
		// Child element names are not checked, so every child becomes an entry, in document order.
		while (reader.hasMoreChildren())
		{
			reader.moveDown();
			list.add(reader.getValue());
			reader.moveUp();
		}
		return list;
	}
}
