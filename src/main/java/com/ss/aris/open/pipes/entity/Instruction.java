package com.ss.aris.open.pipes.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One typed line, read as "pre->body -param -param": pre is everything before the last "->"
 * (the pipes whose output feeds this one), body the text searched for, params the words after
 * " -".
 */
public class Instruction {

    public static final String CONNECTOR = "->";

    public String input;
    public String pre = "";
    public String body = "";
    public String[] params = new String[0];

    public Instruction(String input) {
        // A null line is read as empty.
        this.input = input == null ? "" : input;
        String last = this.input;
        // The last "->" splits the line: "a->b->c -x" gives pre "a->b", body "c" and params ["x"].
        int connection = last.lastIndexOf(CONNECTOR);
        if (connection >= 0) {
            pre = last.substring(0, connection).trim();
            last = last.substring(connection + CONNECTOR.length());
        }

        // The leading space lets a param stand first: "-x" gives an empty body and ["x"]. Only "
        // -" starts a param, so "a-b" stays in the body, and blank params are dropped.
        String[] parts = (" " + last).split(" -");
        body = parts[0].trim();
        List<String> found = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            String param = parts[i].trim();
            if (!param.isEmpty()) {
                found.add(param);
            }
        }
        params = found.toArray(new String[0]);
    }

    public boolean isBodyEmpty() {
        return body.isEmpty();
    }

    public boolean isPreEmpty() {
        return pre.isEmpty();
    }
}
