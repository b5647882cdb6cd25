/*
 * Strategy that presents a collection of result pipes on a given console.
 */
package com.talsavia.piping.home.effect;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

public interface IResultDisplayEffect {
    void showResults(Console console, Collection<Pipe> results);
}
