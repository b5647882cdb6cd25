package com.ss.aris.open.pipes.pri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A typed resource, written "head://value": the head says what the value is (a script
 * "pipe://id=2/exe=…", the start text "admin.ss.init://…", a widget "com.ss.basic.widget://",
 * a link "http://…"). Parameters in the value are written "key=value" between slashes, with
 * their values URL-encoded.
 */
public class PRI {

    private static final String SEPARATOR = "://";
    private static final Pattern PATTERN = Pattern.compile("^([A-Za-z][\\w.\\-]*)://(.*)$", Pattern.DOTALL);

    public String head;
    public String value;

    public PRI(String head, String value) {
        // Null becomes empty, so toString never prints "null".
        this.head = head == null ? "" : head;
        this.value = value == null ? "" : value;
    }

    public PRI(String head) {
        this(head, "");
    }

    /**
     * @return null when the text is not written as a PRI
     */
    public static PRI parse(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(text);
        // The whole text must match: a leading space gives null.
        return matcher.matches() ? new PRI(matcher.group(1), matcher.group(2)) : null;
    }

    public String getParameter(String key) {
        for (String part : value.split("/")) {
            // The first "/"-separated part with this key wins; "=" is required, so "idx=3" is not
            // read as "id".
            if (part.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(part.substring(key.length() + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return part.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    /**
     * @return the "id" parameter, or -1 without one
     */
    public int getId() {
        try {
            // A missing id makes parseInt get null, which also throws NumberFormatException.
            return Integer.parseInt(getParameter("id"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getExecutable() {
        return getParameter("exe");
    }

    /**
     * Adds "key=value" (the value URL-encoded) as the next "/"-separated part, as getParameter reads it.
     */
    public PRI addParameter(String key, String value) {
        try {
            // Spaces become "+" and "/" becomes "%2F", so "a b/c" is stored as "a+b%2Fc" and
            // splitting on "/" leaves it whole.
            value = URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.value = (this.value.isEmpty() ? "" : this.value + "/") + key + "=" + value;
        return this;
    }

    public PRI addId(int id) {
        return addParameter("id", String.valueOf(id));
    }

    public PRI addExecutable(String executable) {
        return addParameter("exe", executable);
    }

    public String getAction() {
        return getParameter("action");
    }

    public void addKeep(String keep) {
        // Appended as is, without "/" or encoding, so it joins the last parameter's value unless
        // it starts with "/".
        value = value + keep;
    }

    @Override
    public String toString() {
        return head + SEPARATOR + value;
    }
}
