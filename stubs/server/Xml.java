/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * Reads and writes the XML that the app exchanges with the server.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * XML helpers: element trees become {@link Record}s and back. Replies start with the XML prologue,
 * which several screens test for ({@code body.startsWith("<?xml")}).
 */
public final class Xml {
    public static final String PROLOGUE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private Xml() {
    }

    /** Parses a document; its root element becomes the returned record. */
    public static Record parse(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            throw new IllegalArgumentException("Empty XML");
        }
        return parse(xml.trim().getBytes(StandardCharsets.UTF_8));
    }

    public static Record parse(byte[] xml) {
        try {
            Document doc = builder().parse(new ByteArrayInputStream(xml));
            return toRecord(doc.getDocumentElement());
        } catch (SAXException | IOException e) {
            throw new IllegalArgumentException("Malformed XML: " + e.getMessage(), e);
        }
    }

    public static Record parse(File file) throws IOException {
        try {
            Document doc = builder().parse(file);
            return toRecord(doc.getDocumentElement());
        } catch (SAXException e) {
            throw new IOException("Malformed XML in " + file + ": " + e.getMessage(), e);
        }
    }

    private static DocumentBuilder builder() {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(false);
            f.setExpandEntityReferences(false);
            try {
                f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Not every parser knows these features; the plain JDK one does.
            }
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(null);
            return b;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Record toRecord(Element e) {
        Record r = new Record(e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            r.set(a.getNodeName(), a.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                r.add(toRecord((Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        if (text.toString().trim().length() > 0) {
            r.text(text.toString());
        }
        return r;
    }

    /** A whole reply document: the prologue and the record's public part. */
    public static String document(Record root) {
        StringBuilder sb = new StringBuilder(PROLOGUE);
        write(root, true, sb, 0);
        return sb.toString();
    }

    /** A {@code <list>} document holding the public part of each record. */
    public static String list(Collection<Record> records) {
        return list("list", records);
    }

    public static String list(String rootName, Collection<Record> records) {
        Record root = new Record(rootName);
        for (Record r : records) {
            root.add(r);
        }
        return document(root);
    }

    /** One element as text; {@code publicOnly} leaves out the stand-in's private names. */
    public static String write(Record r, boolean publicOnly) {
        StringBuilder sb = new StringBuilder();
        write(r, publicOnly, sb, 0);
        return sb.toString();
    }

    private static void write(Record r, boolean publicOnly, StringBuilder sb, int depth) {
        indent(sb, depth);
        sb.append('<').append(r.kind());
        for (java.util.Map.Entry<String, String> a : r.attributes().entrySet()) {
            if (publicOnly && Record.isPrivate(a.getKey())) {
                continue;
            }
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
        }
        boolean hasChildren = false;
        for (Record c : r.children()) {
            if (!(publicOnly && Record.isPrivate(c.kind()))) {
                hasChildren = true;
                break;
            }
        }
        String text = r.text();
        if (!hasChildren && (text == null || text.isEmpty())) {
            sb.append("/>\n");
            return;
        }
        sb.append('>');
        if (text != null) {
            sb.append(escape(text, false));
        }
        if (hasChildren) {
            sb.append('\n');
            for (Record c : r.children()) {
                if (!(publicOnly && Record.isPrivate(c.kind()))) {
                    write(c, publicOnly, sb, depth + 1);
                }
            }
            indent(sb, depth);
        }
        sb.append("</").append(r.kind()).append(">\n");
    }

    private static void indent(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
    }

    /** Escapes text for an attribute value or element content. */
    public static String escape(String s, boolean attribute) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(attribute ? "&quot;" : "\""); break;
                case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
                case '\r': sb.append("&#13;"); break;
                case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
                default:
                    if (c < 0x20) {
                        // Not allowed in XML 1.0; dropped.
                        break;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
