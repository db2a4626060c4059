/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * Reads and writes the XML that the app exchanges with the server.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML helpers: element trees become {@link Row}s and back. Replies start with the XML prologue,
 * which several screens test for ({@code body.startsWith("<?xml")}).
 */
public final class Xml {
    public static final String PROLOGUE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private Xml() {
    }

    /** Parses a document; its root element becomes the returned record. */
    public static Row parse(String xml) {
        if (xml == null || xml.trim().isEmpty()) {
            throw new IllegalArgumentException("Empty XML");
        }
        return parse(xml.trim().getBytes(StandardCharsets.UTF_8));
    }

    public static Row parse(byte[] xml) {
        try {
            return parse(new InputSource(new ByteArrayInputStream(xml)));
        } catch (SAXException | IOException e) {
            throw new IllegalArgumentException("Malformed XML: " + e.getMessage(), e);
        }
    }

    public static Row parse(File file) throws IOException {
        try {
            InputSource in = new InputSource(file.toURI().toString());
            return parse(in);
        } catch (SAXException e) {
            throw new IOException("Malformed XML in " + file + ": " + e.getMessage(), e);
        }
    }

    /** SAX keeps the attributes in document order (DOM would sort them). */
    private static Row parse(InputSource in) throws SAXException, IOException {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(false);
        final Deque<Row> open = new ArrayDeque<>();
        final Deque<StringBuilder> texts = new ArrayDeque<>();
        final Row[] root = new Row[1];
        try {
            try {
                f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException | SAXException ignored) {
                // Not every parser knows these features; the plain JDK one does.
            }
            SAXParser parser = f.newSAXParser();
            parser.parse(in, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    Row r = new Row(qName);
                    for (int i = 0; i < attributes.getLength(); i++) {
                        r.set(attributes.getQName(i), attributes.getValue(i));
                    }
                    if (open.isEmpty()) {
                        root[0] = r;
                    } else {
                        open.peek().add(r);
                    }
                    open.push(r);
                    texts.push(new StringBuilder());
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (!texts.isEmpty()) {
                        texts.peek().append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    Row r = open.pop();
                    String text = texts.pop().toString();
                    if (text.trim().length() > 0) {
                        r.text(text);
                    }
                }

                @Override
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        if (root[0] == null) {
            throw new SAXException("No root element");
        }
        return root[0];
    }

    /** A whole reply document: the prologue and the record's public part. */
    public static String document(Row root) {
        StringBuilder sb = new StringBuilder(PROLOGUE);
        write(root, true, sb, 0);
        return sb.toString();
    }

    /** A {@code <list>} document holding the public part of each record. */
    public static String list(Collection<Row> records) {
        return list("list", records);
    }

    public static String list(String rootName, Collection<Row> records) {
        Row root = new Row(rootName);
        for (Row r : records) {
            root.add(r);
        }
        return document(root);
    }

    /** One element as text; {@code publicOnly} leaves out the stand-in's private names. */
    public static String write(Row r, boolean publicOnly) {
        StringBuilder sb = new StringBuilder();
        write(r, publicOnly, sb, 0);
        return sb.toString();
    }

    private static void write(Row r, boolean publicOnly, StringBuilder sb, int depth) {
        indent(sb, depth);
        sb.append('<').append(r.kind());
        for (java.util.Map.Entry<String, String> a : r.attributes().entrySet()) {
            if (publicOnly && Row.isPrivate(a.getKey())) {
                continue;
            }
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
        }
        boolean hasChildren = false;
        for (Row c : r.children()) {
            if (!(publicOnly && Row.isPrivate(c.kind()))) {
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
            for (Row c : r.children()) {
                if (!(publicOnly && Row.isPrivate(c.kind()))) {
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
