/*
 * Types all results into the console as one code-like line of their quoted display names.
 */
package com.talsavia.piping.home.effect;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

/**
 * Types the results as a line of code: results = ["a", "b"].
 */
public class CodeResultDisplayEffect implements IResultDisplayEffect {
    @Override
    public void showResults(Console console, Collection<Pipe> results) {
        StringBuilder builder = new StringBuilder("results = [");
        // The separator is empty before the first name and ", " after it. Two results give results
        // = ["a", "b"], and none give results = [].
        String separator = "";
        for (Pipe pipe : results) {
            builder.append(separator).append('"').append(pipe.getDisplayName()).append('"');
            separator = ", ";
        }
        console.input(builder.append("]").toString());
    }
}
