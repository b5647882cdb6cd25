/*
 * Holds an intent's action, data, type and string extras as plain fields that Gson reads from
 * JSON. from parses and checks the text, and toIntent builds a platform Intent from those fields.
 */
package com.ss.aris.open.pipes.impl;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * An intent written as JSON, so it can travel in text (a feed item, a shared script).
 */
public class ShareIntent {

    public String action;
    public String data;
    public String type;
    public HashMap<String, String> extras = new HashMap<>();

    public ShareIntent(String action) {
        this.action = action;
    }

    /**
     * @throws IllegalArgumentException when the text is no intent with an action
     */
    public static ShareIntent from(String json) {
        ShareIntent intent;
        try {
            intent = new Gson().fromJson(json, ShareIntent.class);
        } catch (RuntimeException e) {
            // Malformed JSON becomes the same IllegalArgumentException that callers get for a
            // missing action.
            throw new IllegalArgumentException("not a share intent: " + json, e);
        }
        if (intent == null || intent.action == null) {
            throw new IllegalArgumentException("not a share intent: " + json);
        }
        // Gson may leave extras null, so it is reset before toIntent loops over it.
        if (intent.extras == null) {
            intent.extras = new HashMap<>();
        }
        return intent;
    }

    public String getAction() {
        return action;
    }

    public Intent toIntent() {
        Intent intent = new Intent(action);
        Uri uri = data == null ? null : Uri.parse(data);
        // setData alone would clear the type, and setType would clear the data, so both go through
        // setDataAndType when a type is given.
        if (type != null) {
            intent.setDataAndType(uri, type);
        } else if (uri != null) {
            intent.setData(uri);
        }
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            // The stream extra is put as a Uri; all other extras stay strings.
            if (Intent.EXTRA_STREAM.equals(extra.getKey())) {
                intent.putExtra(extra.getKey(), Uri.parse(extra.getValue()));
            } else {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
