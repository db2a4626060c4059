/*
 * Robolectric shadow for android.util.Xml whose parse(String, ContentHandler) runs the JDK's SAX
 * parser over the string and sends its events to the given handler.
 */
package com.tms.android.testing;

import android.util.Xml;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import java.io.StringReader;
import javax.xml.parsers.SAXParserFactory;

/** Robolectric's Xml.parse needs the native Expat parser, which its native runtime lacks: parse with the JDK's SAX parser. */
@Implements(Xml.class)
public class ShadowXml {
  @Implementation
  protected static void parse(String xml, ContentHandler handler) throws org.xml.sax.SAXException {
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      // With namespace awareness on, the handler receives namespace URIs and local names in its
      // element callbacks.
      f.setNamespaceAware(true);
      XMLReader r = f.newSAXParser().getXMLReader();
      r.setContentHandler(handler);
      r.parse(new InputSource(new StringReader(xml)));
    } catch (java.io.IOException | javax.xml.parsers.ParserConfigurationException e) {
      throw new org.xml.sax.SAXException(e);
    }
  }
}
