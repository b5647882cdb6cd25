package com.ss.aris.open.pipes.entity;

import java.util.Locale;

/**
 * The name a pipe is found by: its words in lower case, and an optional syntax mark that a typed
 * body has to start with to reach the pipe.
 */
public class SearchableName {

    private String name = "";
    private String syntax = "";

    public SearchableName() {
    }

    public SearchableName(String name) {
        this.name = name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
    }

    public void setSyntax(String syntax) {
        this.syntax = syntax == null ? "" : syntax;
    }

    /**
     * How well the typed body fits: 0 the whole name, 1 the start of the name, 2 the start of one
     * of its words, 3 anywhere inside it; -1 not at all.
     */
    public int match(String body) {
        // The body is lower-cased and trimmed the same way as the name, so matching ignores case
        // and outer spaces.
        String key = body.toLowerCase(Locale.ROOT).trim();
        if (!syntax.isEmpty()) {
            if (!key.startsWith(syntax)) {
                return -1;
            }
            key = key.substring(syntax.length());
        }
        // A body that is only the syntax mark counts as the start of the name (1), or as the whole
        // name when the name is empty.
        if (key.isEmpty()) {
            return name.isEmpty() ? 0 : 1;
        }
        if (name.equals(key)) {
            return 0;
        }
        if (name.startsWith(key)) {
            return 1;
        }
        // Words split at spaces, "_", "." and "-": "my_app.lite" gives "my", "app" and "lite", so
        // "app" scores 2.
        for (String word : name.split("[\\s_.\\-]+")) {
            if (word.startsWith(key)) {
                return 2;
            }
        }
        return name.contains(key) ? 3 : -1;
    }

    @Override
    public String toString() {
        return syntax + name;
    }
}
