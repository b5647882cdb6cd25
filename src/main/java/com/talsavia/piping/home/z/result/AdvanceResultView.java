/*
 * Shows results only as console indicator text: the first pipe of the collection and the chain of
 * pipes before it, joined with arrows. The selected index is ignored. setup must run before clear
 * or displayResult, because both write through the console it stores. Null or empty results reset
 * the indicator to "".
 */
package com.talsavia.piping.home.z.result;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.widget.IResource;

import java.util.Collection;

public class AdvanceResultView implements IResultView {

    private Console console;
    
    /**
     * Builds the path from the oldest previous pipe to pipe, e.g. "a -> b -> c"; a null pipe gives
     * "".
     */
    private String buildPath(Pipe pipe){
        if(pipe == null){
            return "";
        }else{
            Pipe previous = pipe.getPrevious().get();
            // Recursion reaches the oldest pipe first; for C whose previous is B, whose previous
            // is A, the result is "A -> B -> C".
            return previous == null? pipe.getDisplayName() : buildPath(previous) + " -> " + pipe.getDisplayName();
        }
    }

    @Override
    public void clear() {
        console.setIndicator("");
    }

    @Override
    public void displayResult(Collection<Pipe> pipes, int selected) {
        if(pipes == null || pipes.isEmpty()){
            console.setIndicator("");
        }else{
            // Only the first pipe in the collection's iteration order is used.
            Pipe first = (Pipe) pipes.toArray()[0];
            console.setIndicator(buildPath(first));
        }
    }

    @Override
    public void refresh() {
        
    }

    @Override
    public void setResource(IResource resource) {

    }

    @Override
    public void setTypeface(Typeface typeface) {

    }

    @Override
    public void setup(Context context, Console console, IConsoleHelper consoleHelper, ViewGroup viewGroup) {
        this.console = console;
    }
}
