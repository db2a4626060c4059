package com.tms.android.core;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Android's default SAX parser reports namespaces; the JDK's does not unless asked. AndroidSVG (the branding
 * logo is an SVG) looks elements up by namespace, so tests that show branding install this factory with
 * {@link #install()}: the JDK's own parser, namespace-aware by default.
 */
public class NamespaceAwareSaxFactory extends SAXParserFactory {
    private final SAXParserFactory jdk = SAXParserFactory.newInstance(
            "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl", null);

    public NamespaceAwareSaxFactory() {
        jdk.setNamespaceAware(true);
    }

    public static void install() {
        System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxFactory.class.getName());
    }

    /** Back to the JDK's default factory, so tests that run later see what they saw before. */
    public static void uninstall() {
        System.clearProperty("javax.xml.parsers.SAXParserFactory");
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jdk.newSAXParser();
    }

    @Override
    public void setNamespaceAware(boolean awareness) {
        // stays namespace-aware, as on Android
    }

    @Override
    public void setValidating(boolean validating) {
        jdk.setValidating(validating);
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
