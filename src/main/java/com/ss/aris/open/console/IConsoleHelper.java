package com.ss.aris.open.console;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * What a result view asks of the console's input: run a result, or take it into the input line.
 */
public interface IConsoleHelper {

    /**
     * Runs the pipe that was chosen in the results.
     */
    void execute(Pipe pipe);

    /**
     * Called on a long press of a result, in place of execute.
     */
    void selectOnLongPress(Pipe pipe);
}
