/*
 * Builds a MimeTypeRegistry from an XML pull parser by walking events to the end of the document.
 * Each type element adds one extension-to-type mapping, while the MimeTypes root and other tags
 * are ignored. parse stores the parser in the field that parseMimeTypes and readTypeEntry read, so
 * parse is the entry point.
 */
package net.renvivel.androxplorer.mime;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MimeTypesXmlParser {
	private XmlPullParser parser;
	private MimeTypeRegistry registry;
	
	private void readTypeEntry() {
		String extension = parser.getAttributeValue(null, "extension");
		String mimetype = parser.getAttributeValue(null, "mimetype");
		registry.addMapping(extension, mimetype);
	}
	
	public MimeTypeRegistry parseMimeTypes() throws IOException, XmlPullParserException {
	    // Each call starts a new registry; a repeated extension keeps the later entry.
	    registry = new MimeTypeRegistry();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT){
		    // getName returns null on text events, and it is only used in the tag cases.
		    String name=parser.getName();
		    switch (event){
		    	case XmlPullParser.START_TAG:
		    		if(!name.equals("MimeTypes")){
		    			if(name.equals("type")){
		    				readTypeEntry();
		    			}
		    		}
		    		break;
		    	case XmlPullParser.END_TAG:
		    		if(name.equals("MimeTypes")){
		    		}
		    		break;
		    }
		    event = parser.next();
		}
		return registry;
	}
	
	public MimeTypeRegistry parse(XmlResourceParser parser) throws IOException, XmlPullParserException{
		this.parser = parser;
		return parseMimeTypes();
	}
}
