/*
 * Writes a two-line summary through the console's input: the executable of the collection's first
 * pipe and the result count, or a zero marker when the collection is empty.
 */
package com.talsavia.piping.home.effect;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

public class PipeResultDisplayEffect implements IResultDisplayEffect {
    @Override
    public void showResults(Console console, Collection<Pipe> results) {
        StringBuilder builder = new StringBuilder();

        // An empty collection yields just "this->found = 0" and no size line.
        if (!results.isEmpty()){
            // "First" follows the collection's own iteration order.
            Pipe pipe = (Pipe) results.toArray()[0];
            builder.append("this->found = ").append(pipe.getExecutable()).append("\n");
            builder.append("results.size = ").append(results.size());

        }else builder.append("this->found = ").append("0");

        console.input(builder.toString());
    }
}
