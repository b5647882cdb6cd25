/*
 * Pairs a command string with one pipe, rebuilding the command as an Instruction and returning the
 * pipe inside a fresh one-element TreeSet.
 */
package indi.shinado.piping.console;

import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.TreeSet;

class History {
    String command;
    private Pipe pipe;

    History(String command, Pipe pipe) {
        this.command = command;
        this.pipe = pipe;
    }

    TreeSet<Pipe> getPipeSet() {
        TreeSet<Pipe> pipes =new TreeSet<>();
        pipes.add(pipe);
        return pipes;
    }

    Instruction toInstruction() {
        return new Instruction(command);
    }
}
