package com.ss.aris.open.console.impl;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.Collection;

/**
 * The console as a screen on the device: it shows the results found for the typed line and runs
 * the one chosen.
 */
public interface DeviceConsole extends Console {

    /**
     * @param selected the index of the result that Enter would run
     */
    void displayResult(Collection<Pipe> pipes, Instruction input, int selected);

    /**
     * Runs the chosen pipe; null when Enter found nothing to run.
     */
    void onEnter(Pipe pipe);

    /**
     * Told of a result that was chosen without being run.
     */
    void onSelected(Pipe pipe);

    Typeface getTypeface();

    /**
     * The view that holds the console's text.
     */
    TextView getDisplayTextView();

    int getInputType();

    void setInputType(int types);

    /**
     * Empties the display, the results and the input line.
     */
    void clear();

    void display(View view);

    /**
     * Puts the view in place of the current one rather than adding it below.
     */
    void replaceCurrentView(View view);

    void reshowTerminal();

    /**
     * Shows the lines of a pipe again, as its output may have changed.
     */
    void notify(Pipe pipe);

    /**
     * Like notify, for a pipe known only by its name.
     */
    void notifyByName(String name);
}
