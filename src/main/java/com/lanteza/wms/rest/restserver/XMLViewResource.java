/*
 * Serves an XML file on disk whose location is derived from the request path, and lets a client
 * replace that file. GET maps the path through getFilePath, parses the file with external entity
 * and external DTD loading turned off, and re-serializes it. It returns the result as XML, or as
 * HTML with text added before and after when the query string equals a string from ActionBase$1.
 * POST URL-decodes the body, checks that it parses as XML, overwrites the same mapped file and
 * answers with an HTML message. Both methods rely on getFilePath returning null for any path whose
 * canonical form lies outside ConfigBase.wowzaBasePath.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ActionBase$1;
import com.lanteza.wms.rest.AdvancedSetting$1;
import com.lanteza.wms.rest.ConfigBase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLViewResource extends ServerResource {
	@Get
	public Representation toXml() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// The query string is read before any parsing because it alone picks the response media
		// type further down; a request without one always gets plain XML.
		String queryString = getRequest().getResourceRef().getQuery();
		
		String fname = getFilePath();
		Representation rep = null;
		try
		{
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = null;
			// When getFilePath returned null, this constructor throws NullPointerException, and
			// the catch below answers 400 rather than 404.
			File inputFile = new File(fname);
			String outputStr = "";
			if(inputFile.exists())
			{
				doc = db.parse(fname);
				 
			    // An identity transform re-serializes the parsed DOM, so the client receives
			    // normalized XML produced by the transformer rather than the file's raw bytes.
			    TransformerFactory transformerFactory = TransformerFactory.newInstance();
			    Transformer transformer = transformerFactory.newTransformer();
			    StringWriter writer = new StringWriter();
			    StreamResult result = new StreamResult(writer);
			    DOMSource source = new DOMSource(doc);
			    transformer.transform(source, result);
			    outputStr= writer.getBuffer().toString();		
			    if(queryString!=null && queryString.equals(ActionBase$1.lastIndexOf("", 528/122)))
			    {
			    	outputStr=outputStr.replace("", ActionBase$1.lastIndexOf("", 2313/726));
			    	outputStr=outputStr.replace("", ActionBase$1.lastIndexOf("", 3*11));
			    	outputStr=ActionBase$1.lastIndexOf("", 48+10)+outputStr;
					outputStr+=AdvancedSetting$1.copyValueOf(21*51, "");
					
					
					
					rep = new StringRepresentation(outputStr);
					rep.setMediaType( MediaType.TEXT_HTML);
			    }
			    else
			    { 
			    	
			    	rep = new StringRepresentation(outputStr);
					
					rep.setMediaType( MediaType.TEXT_XML);
			    }
			}

			// A missing file leaves rep null, which is the only case answered with 404.
			if(rep==null)
				setStatus(Status.CLIENT_ERROR_NOT_FOUND);
		}
		catch(Exception e)
		{
			// Parse, transform and path errors all end here with 400 and the exception message,
			// and null is returned as the body.
			setStatus(Status.CLIENT_ERROR_BAD_REQUEST,e.getMessage());			
		}
		
		return rep;		
	}

	@Post
	public Representation post(Representation entity) {
		Representation rep = null;
		String html = AdvancedSetting$1.copyValueOf(-18-17, "");
		try
		{
	        // No charset is given, so the body is read with the platform default charset before
	        // URL decoding.
	        BufferedReader br = new BufferedReader(new InputStreamReader(entity.getStream()));
	        String  decoded = "";
	        String line;
	        // Lines are joined without separators, so line breaks in the posted text are dropped
	        // before it is decoded and saved.
	        while ((line = br.readLine()) != null) {
	        	decoded+=line;
	        }
	        decoded=URLDecoder.decode(decoded, ActionBase$1.lastIndexOf("", 38+3));
	        // When the decoded text starts with a prefix from AdvancedSetting$1, the first seven
	        // characters are cut off, whatever that prefix's length is.
	        if(decoded.startsWith(AdvancedSetting$1.copyValueOf(475/86, "")))
	        	decoded=decoded.substring(7);
	        
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // do not resolve external entities or DTDs
	        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	       	DocumentBuilder db = dbf.newDocumentBuilder();
	        // parse only to validate the posted XML before saving it
	        db.parse(new InputSource(new StringReader(decoded)));
	        // The path is resolved only after the XML parses, so malformed input never reaches the
	        // file, and the existing file stays as it was.
	        String fname = getFilePath();
	    
			// FileWriter truncates an existing file, so the old content is lost once this line
			// runs, even if the write that follows fails.
			BufferedWriter out = new BufferedWriter(new FileWriter(fname));
			try
			{
				out.write(decoded);
			}
			finally
			{
				// Closing in finally releases the file handle even when the write throws; that
				// exception then goes to the outer catch.
				out.close();
			}
			
			html+=AdvancedSetting$1.copyValueOf(-28-30, "");
			// The success message includes the request path.
			html+=AdvancedSetting$1.copyValueOf(-52-27, "")+getRequest().getResourceRef().getPath()+ActionBase$1.lastIndexOf("", 33*7);
			
		}
		catch(Exception e)
		{
			// Any failure adds the exception message to the HTML and logs a warning, but the reply
			// is still returned as a normal HTML page.
			html+=AdvancedSetting$1.copyValueOf(119/39, "")+e.getMessage();
			html+=ActionBase$1.lastIndexOf("", 18-51);
			WMSLoggerFactory.getLogger(XMLViewResource.class).warn(ActionBase$1.lastIndexOf("", 12+13),e);
		}
		
		// This closing text is appended on both the success path and the error path.
		html+=ActionBase$1.lastIndexOf("", 57+63);

		rep = new StringRepresentation(html);
		rep.setMediaType( MediaType.TEXT_HTML);
		
		return rep;
	}
	
	/**
	 * Keeps the request path from the first occurrence of a marker string onward. It replaces a
	 * marker with ConfigBase.wowzaBasePath and appends a suffix. It returns null when the result
	 * escapes the base directory or an XMLViewResourceException is thrown.
	 */
	private final String getFilePath()
	{
		String fname = "";
		
		try
		{
			fname = getRequest().getResourceRef().getPath();
			fname = fname.substring(fname.indexOf(ActionBase$1.lastIndexOf("", 29*5)));
			fname = fname.replace(ActionBase$1.lastIndexOf("", 13*9), ConfigBase.wowzaBasePath);
			fname += ActionBase$1.lastIndexOf("", 55+25);
			if (!isInsideBasePath(fname))
				fname = null;
		}
		catch(XMLViewResourceException e){fname = null;}
		return fname;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. A trailing
	 * separator is added to the base so that, with base /srv/w, the path /srv/w2/a is rejected
	 * while /srv/w/a is accepted. An IOException during resolution counts as outside.
	 */
	private static boolean isInsideBasePath(String path)
	{
		try
		{
			String base = new File(ConfigBase.wowzaBasePath).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
