/*
 * Part of the IM stand-in (see ImServer): a small reader for an XMPP stream. It reads the stream
 * header as one element and then each top-level stanza as a whole element tree, and it escapes
 * text for the stanzas the server writes. Comments, CDATA and DTDs, which XMPP forbids, are not
 * handled.
 */
package standin.im;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {

    /** One element: its qualified name, attributes, child elements and text. */
    static final class Element {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<Element> children = new ArrayList<Element>();
        final StringBuilder text = new StringBuilder();

        Element(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.get(key);
        }

        /** The local name, without a prefix. */
        String local() {
            int colon = name.indexOf(':');
            return colon < 0 ? name : name.substring(colon + 1);
        }

        /** The first child with this local name, or null. */
        Element child(String localName) {
            for (Element e : children) {
                if (e.local().equals(localName)) {
                    return e;
                }
            }
            return null;
        }

        String childText(String localName) {
            Element e = child(localName);
            return e == null ? null : e.text.toString();
        }

        String text() {
            return text.toString();
        }
    }

    /** Reads a stream from a character source. */
    static final class StreamReader {
        private final Reader in;

        StreamReader(Reader in) {
            this.in = in;
        }

        /**
         * The next top-level item: the stream header (name "stream:stream", no children), or a
         * complete stanza or nonza. Null when the peer closed the stream or the connection.
         */
        Element next() throws IOException {
            while (true) {
                int c = read();
                if (c == -1) {
                    return null;
                }
                if (c != '<') {
                    continue;
                }
                Tag tag = readTag();
                if (tag.kind == Tag.SKIP) {
                    continue;
                }
                if (tag.kind == Tag.CLOSE) {
                    return null;
                }
                if (tag.kind == Tag.OPEN && !"stream:stream".equals(tag.element.name)) {
                    readContent(tag.element);
                }
                return tag.element;
            }
        }

        private void readContent(Element parent) throws IOException {
            StringBuilder raw = new StringBuilder();
            while (true) {
                int c = read();
                if (c == -1) {
                    throw new EOFException("stream ended inside <" + parent.name + ">");
                }
                if (c != '<') {
                    raw.append((char) c);
                    continue;
                }
                Tag tag = readTag();
                if (tag.kind == Tag.SKIP) {
                    continue;
                }
                if (tag.kind == Tag.CLOSE) {
                    parent.text.append(unescape(raw.toString()));
                    return;
                }
                parent.children.add(tag.element);
                if (tag.kind == Tag.OPEN) {
                    readContent(tag.element);
                }
            }
        }

        /** Reads a tag after its '<'. */
        private Tag readTag() throws IOException {
            int c = read();
            if (c == '?' || c == '!') {
                skipPast('>');
                return new Tag(Tag.SKIP, null);
            }
            if (c == '/') {
                skipPast('>');
                return new Tag(Tag.CLOSE, null);
            }
            StringBuilder name = new StringBuilder();
            while (c != -1 && !Character.isWhitespace(c) && c != '>' && c != '/') {
                name.append((char) c);
                c = read();
            }
            Element element = new Element(name.toString());
            while (true) {
                while (c != -1 && Character.isWhitespace(c)) {
                    c = read();
                }
                if (c == -1) {
                    throw new EOFException("stream ended inside a tag");
                }
                if (c == '>') {
                    return new Tag(Tag.OPEN, element);
                }
                if (c == '/') {
                    skipPast('>');
                    return new Tag(Tag.EMPTY, element);
                }
                StringBuilder key = new StringBuilder();
                while (c != -1 && c != '=' && !Character.isWhitespace(c)) {
                    key.append((char) c);
                    c = read();
                }
                while (c != -1 && c != '\'' && c != '"') {
                    c = read();
                }
                int quote = c;
                StringBuilder value = new StringBuilder();
                c = read();
                while (c != -1 && c != quote) {
                    value.append((char) c);
                    c = read();
                }
                element.attrs.put(key.toString(), unescape(value.toString()));
                c = read();
            }
        }

        private void skipPast(char end) throws IOException {
            int c;
            do {
                c = read();
            } while (c != -1 && c != end);
        }

        private int read() throws IOException {
            return in.read();
        }
    }

    private static final class Tag {
        static final int OPEN = 0;
        static final int EMPTY = 1;
        static final int CLOSE = 2;
        static final int SKIP = 3;

        final int kind;
        final Element element;

        Tag(int kind, Element element) {
            this.kind = kind;
            this.element = element;
        }
    }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            if (semi < 0) {
                out.append(c);
                i++;
                continue;
            }
            String entity = s.substring(i + 1, semi);
            if ("lt".equals(entity)) {
                out.append('<');
            } else if ("gt".equals(entity)) {
                out.append('>');
            } else if ("amp".equals(entity)) {
                out.append('&');
            } else if ("quot".equals(entity)) {
                out.append('"');
            } else if ("apos".equals(entity)) {
                out.append('\'');
            } else if (entity.startsWith("#x")) {
                out.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                out.appendCodePoint(Integer.parseInt(entity.substring(1)));
            } else {
                out.append(s, i, semi + 1);
            }
            i = semi + 1;
        }
        return out.toString();
    }

    /** Escapes text for an element body or a quoted attribute value. */
    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    private Xml() {
    }
}
