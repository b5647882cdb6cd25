/*
 * Effect the factory returns for type 0 and unknown types; it ignores both the console and the
 * results.
 */
package com.talsavia.piping.home.effect;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

public class NothingResultDisplayEffect implements IResultDisplayEffect {
    @Override
    public void showResults(Console console, Collection<Pipe> results) {

    }
}
