/*
 * Exercises ConfigBase's binding of fields to Items.xml in a fresh install copy. Entry maps value
 * through an xpath and limit through a named Property of the Item. Item adds the list of all
 * Items, each keyed by its Name, and a REST location whose {item} comes from the key map entry of
 * that name. One test loads and saves directly. The other goes through PUT to show that a check
 * failing in isValid blocks the write.
 */
package com.lanteza.wms.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.restserver.RESTServer;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.junit.jupiter.api.Test;

public class ConfigBaseTest
{
	public static class Entry extends ConfigBase
	{
		@JsonProperty("value")
		@XStreamAlias("Value")
		@WMSXMLVariable(xpath = "/Root/List/Item[Name='{item}']/Value/text()")
		public String value;

		@JsonProperty("limit")
		@WMSXMLProperty(root = "/Root/List/Item[Name='{item}']", name = "limit")
		public int limit;

		public boolean isValid(ConstraintValidatorContext context)
		{
			// The error added here makes the request fail: the PUT in aFailedCheckStopsTheSave
			// gets 400, and the file keeps its old value.
			if ("bad".equals(value))
				addErrorMessage(context, "value", "must not be bad");
			return super.isValid(context);
		}
	}

	@XStreamAlias("Item")
	@WMSConfig(restLocation = "/v2/items/{item}", restVerbs = "GET,PUT", xmlFilename = "Items.xml", releaseBuild = 1L)
	public static class Item extends Entry
	{
		@JsonProperty("items")
		@WMSXMLList(xpath = "/Root/List", keyxpath = "/Item/Name", keyName = "item")
		public List<Entry> items;
	}

	private static Item item(String name)
	{
		Item item = new Item();
		// The key "item" fills {item} in every xpath, so item("a") binds to the Item whose Name is
		// a.
		item.stringKeyMap.put("item", name);
		return item;
	}

	@Test
	public void xpathVariablesPropertiesAndListsBindToTheFile() throws Exception
	{
		File install = RestTestSupport.newInstall();
		Path file = install.toPath().resolve("conf/Items.xml");
		Files.writeString(file, "<Root><List><Item><Name>a</Name><Value>1</Value></Item><Item><Name>b</Name><Value>2</Value>"
			+ "<Properties><Property><Name>limit</Name><Value>7</Value><Type>Integer</Type></Property></Properties></Item></List></Root>");

		Item a = item("a");
		assertTrue(a.loadObject());
		assertEquals("1", a.value);
		// Item a has no Properties, so limit is not found and is recorded as missing instead of
		// failing the load.
		assertTrue(a.missingVariables.contains("limit"));
		assertEquals(2, a.items.size());
		// Each list element gets its own key map entry from its Name, which is how b reads its
		// limit of 7.
		assertEquals("b", a.items.get(1).stringKeyMap.get("item"));
		assertEquals(7, a.items.get(1).limit);

		a.limit = 5;
		a.value = "3";
		a.items = null;
		assertTrue(a.saveObject().isSuccess());
		Item reread = item("a");
		reread.loadObject();
		assertEquals("3", reread.value);
		assertEquals(5, reread.limit);
		// The save wrote the limit as a Property, so the reload finds it.
		assertFalse(reread.missingVariables.contains("limit"));

		// No Item named c exists, so the save adds one; the regex then pulls out the Value of that
		// new element.
		Item c = item("c");
		c.value = "new";
		c.saveObject();
		assertEquals("new", Files.readString(file).replaceAll(".*<Item><Name>c</Name><Value>([^<]*)</Value>.*", "$1"));
	}

	@Test
	public void aFailedCheckStopsTheSave() throws Exception
	{
		File install = RestTestSupport.newInstall();
		Path file = install.toPath().resolve("conf/Items.xml");
		Files.writeString(file, "<Root><List><Item><Name>a</Name><Value>1</Value></Item></List></Root>");
		RESTServer server = RestTestSupport.startServer(install, Item.class);
		try
		{
			String url = RestTestSupport.url(server, "/v2/items/a");
			HttpResponse<String> bad = RestTestSupport.send("PUT", url, "<Item><Value>bad</Value></Item>", "application/xml");
			// send uses the XML type for both Accept and Content-Type, so the error comes back as
			// an XML body.
			assertEquals(400, bad.statusCode());
			assertTrue(bad.body().contains("<success>false</success>") && bad.body().contains("must not be bad"), bad.body());
			assertTrue(Files.readString(file).contains("<Value>1</Value>"));

			HttpResponse<String> good = RestTestSupport.send("PUT", url, "{\"value\":\"ok\"}", null);
			assertTrue(good.body().contains("\"success\":true"), good.body());
			assertTrue(Files.readString(file).contains("<Value>ok</Value>"));
			assertEquals(404, RestTestSupport.send("GET", RestTestSupport.url(server, "/v2/nothing"), null, null).statusCode());
		}
		finally
		{
			server.stop();
		}
	}
}
