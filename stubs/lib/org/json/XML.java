/*
 * Stand-in for json.org's org.json.XML, which Android's org.json lacks: a small working replacement
 * holding toJSONObject only, built on Android's JSONObject and JSONArray.
 */
package org.json;

/**
 * Turns an XML document into JSON. Each element becomes a key named after it: an element with
 * child elements (or attributes) becomes a JSONObject, an element with text only becomes that text
 * (trimmed), an empty element becomes "". Repeated sibling names become a JSONArray in document
 * order. Attributes become keys of the element's object, and the text of an element that also has
 * children or attributes goes under "content". All text stays a string; nothing is coerced to
 * numbers, booleans or null.
 */
public class XML {

    private final String mXml;
    private int mPos;

    private XML(String xml) {
        mXml = xml;
    }

    /**
     * Declarations, processing instructions, comments and DOCTYPE are skipped; CDATA sections
     * count as text. Malformed XML throws a JSONException.
     */
    public static JSONObject toJSONObject(String xml) throws JSONException {
        XML parser = new XML(xml);
        JSONObject result = new JSONObject();
        while (true) {
            int start = parser.mPos;
            while (parser.mPos < xml.length() && xml.charAt(parser.mPos) != '<') {
                parser.mPos++;
            }
            if (xml.substring(start, parser.mPos).trim().length() > 0) {
                // json.org's XML skips text outside elements, while this replacement throws for
                // it.
                throw parser.error("Text outside the root element");
            }
            if (parser.mPos == xml.length()) {
                return result;
            }
            if (!parser.skipMarkup(true)) {
                parser.mPos++;
                parser.readElement(result);
            }
        }
    }

    /**
     * At a '<': skips a declaration, processing instruction, comment or (at top level) DOCTYPE and
     * returns true; returns false when the '<' opens something else.
     */
    private boolean skipMarkup(boolean topLevel) throws JSONException {
        if (mXml.startsWith("<?", mPos)) {
            skipPast("?>");
        } else if (mXml.startsWith("<!--", mPos)) {
            skipPast("-->");
        } else if (topLevel && mXml.startsWith("<!DOCTYPE", mPos)) {
            // An internal subset in brackets may hold '>' of its own.
            int depth = 0;
            for (mPos += 9; ; mPos++) {
                if (mPos >= mXml.length()) {
                    throw error("Unclosed DOCTYPE");
                }
                char c = mXml.charAt(mPos);
                if (c == '[') {
                    depth++;
                } else if (c == ']') {
                    depth--;
                } else if (c == '>' && depth <= 0) {
                    mPos++;
                    break;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the element whose name starts at the current position (just past its '<') and
     * accumulates its value into parent under its name.
     */
    private void readElement(JSONObject parent) throws JSONException {
        String name = readName();
        JSONObject object = new JSONObject();

        // Attributes, up to '>' or '/>'.
        while (true) {
            skipWhitespace();
            if (mPos >= mXml.length()) {
                throw error("Unclosed tag <" + name);
            }
            char c = mXml.charAt(mPos);
            if (c == '/') {
                if (!mXml.startsWith("/>", mPos)) {
                    throw error("Expected '/>' in <" + name);
                }
                mPos += 2;
                parent.accumulate(name, object.length() == 0 ? "" : object);
                return;
            }
            if (c == '>') {
                mPos++;
                break;
            }
            String attribute = readName();
            skipWhitespace();
            expect('=');
            skipWhitespace();
            char quote = mPos < mXml.length() ? mXml.charAt(mPos) : 0;
            if (quote != '"' && quote != '\'') {
                throw error("Expected a quoted value for " + attribute);
            }
            mPos++;
            int end = mXml.indexOf(quote, mPos);
            if (end < 0) {
                throw error("Unclosed value of " + attribute);
            }
            object.accumulate(attribute, unescape(mXml.substring(mPos, end)));
            mPos = end + 1;
        }

        // Content, up to the matching end tag.
        StringBuilder text = new StringBuilder();
        while (true) {
            int lt = mXml.indexOf('<', mPos);
            if (lt < 0) {
                throw error("Unclosed element <" + name + ">");
            }
            text.append(unescape(mXml.substring(mPos, lt)));
            mPos = lt;
            if (mXml.startsWith("<![CDATA[", mPos)) {
                int end = mXml.indexOf("]]>", mPos);
                if (end < 0) {
                    throw error("Unclosed CDATA");
                }
                text.append(mXml, mPos + 9, end);
                mPos = end + 3;
            } else if (mXml.startsWith("</", mPos)) {
                mPos += 2;
                String closing = readName();
                if (!closing.equals(name)) {
                    throw error("Mismatched </" + closing + "> for <" + name + ">");
                }
                skipWhitespace();
                expect('>');
                break;
            } else if (!skipMarkup(false)) {
                mPos++;
                readElement(object);
            }
        }

        String content = text.toString().trim();
        if (object.length() == 0) {
            parent.accumulate(name, content);
        } else {
            if (content.length() > 0) {
                object.accumulate("content", content);
            }
            parent.accumulate(name, object);
        }
    }

    private String readName() throws JSONException {
        int start = mPos;
        while (mPos < mXml.length()) {
            char c = mXml.charAt(mPos);
            if (Character.isWhitespace(c) || c == '/' || c == '>' || c == '=' || c == '<') {
                break;
            }
            mPos++;
        }
        if (mPos == start) {
            throw error("Expected a name");
        }
        return mXml.substring(start, mPos);
    }

    private void skipWhitespace() {
        while (mPos < mXml.length() && Character.isWhitespace(mXml.charAt(mPos))) {
            mPos++;
        }
    }

    private void skipPast(String end) throws JSONException {
        int index = mXml.indexOf(end, mPos);
        if (index < 0) {
            throw error("Expected '" + end + "'");
        }
        mPos = index + end.length();
    }

    private void expect(char c) throws JSONException {
        if (mPos >= mXml.length() || mXml.charAt(mPos) != c) {
            throw error("Expected '" + c + "'");
        }
        mPos++;
    }

    private JSONException error(String message) {
        return new JSONException(message + " at " + mPos);
    }

    /**
     * Decodes the five named entities and numeric references; any other '&' stays as written.
     */
    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            String decoded = semi > i ? entity(s.substring(i + 1, semi)) : null;
            if (decoded == null) {
                sb.append(c);
                i++;
            } else {
                sb.append(decoded);
                i = semi + 1;
            }
        }
        return sb.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "amp":
                return "&";
            case "lt":
                return "<";
            case "gt":
                return ">";
            case "quot":
                return "\"";
            case "apos":
                return "'";
        }
        if (name.startsWith("#")) {
            try {
                int code = name.startsWith("#x") || name.startsWith("#X")
                        ? Integer.parseInt(name.substring(2), 16)
                        : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
