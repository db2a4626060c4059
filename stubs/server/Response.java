/*
 * Stand-in for the TMS server (part of the server stand-in in stubs/server, see Server).
 * A reply to the app.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A reply: status, content type, body and extra headers. Error replies always carry a text body,
 * since the app's HTTP client reads the body of an error reply.
 */
public final class Response {
    public static final String XML = "application/xml; charset=UTF-8";
    public static final String TEXT = "text/plain; charset=UTF-8";

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    /** 200 with the public part of a record as the document. */
    public static Response xml(Row root) {
        return xml(200, root);
    }

    public static Response xml(int status, Row root) {
        return new Response(status, XML, Xml.document(root.publicCopy()).getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with {@code <list>} of the public part of the records. */
    public static Response list(Collection<Row> records) {
        return list("list", records);
    }

    public static Response list(String rootName, Collection<Row> records) {
        Row root = new Row(rootName);
        for (Row r : records) {
            root.add(r.publicCopy());
        }
        return new Response(200, XML, Xml.document(root).getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with a plain-text body. */
    public static Response text(String text) {
        return text(200, text);
    }

    public static Response text(int status, String text) {
        return new Response(status, TEXT, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    public static Response bytes(String contentType, byte[] data) {
        return new Response(200, contentType, data);
    }

    /** 200 with a one-page PDF (Helvetica, no library) showing the text lines. */
    public static Response pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 10 Tf 40 800 Td 12 TL\n");
        for (int n = 0; n < lines.length && n < 64; n++) {
            text.append('(').append(pdfEscape(lines[n])).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", o));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return bytes("application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A PDF string's text: parentheses and backslashes escaped, characters outside Latin-1 as "?". */
    private static String pdfEscape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\');
            }
            b.append(c < 32 || c > 255 ? '?' : c);
        }
        return b.toString();
    }

    /** 204 No Content: how the server says "nothing found" on several calls. */
    public static Response noContent() {
        return new Response(204, TEXT, new byte[0]);
    }

    /** An error with its message as the text body. */
    public static Response error(int status, String message) {
        String m = message == null || message.isEmpty() ? "HTTP " + status : message;
        return text(status, m);
    }

    public static Response notFound(String message) {
        return error(404, message);
    }

    public Response header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
