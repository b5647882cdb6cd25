package com.ss.aris.open.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.widget.IResource;

import java.util.Collection;

/**
 * Shows the results found for the typed line; a tap on one runs it through the console helper.
 */
public interface IResultView {

    /**
     * Called with the console and helper that taps on results are passed to.
     */
    void setup(Context context, Console console, IConsoleHelper helper, ViewGroup group);

    /**
     * pipes are shown in the collection's own order; a TreeSet from search keeps Pipe's ordering.
     */
    void displayResult(Collection<Pipe> pipes, int selected);

    void clear();

    /**
     * Reads the colours again.
     */
    void refresh();

    void setResource(IResource resource);

    void setTypeface(Typeface typeface);
}
