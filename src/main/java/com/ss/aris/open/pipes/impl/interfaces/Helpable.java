package com.ss.aris.open.pipes.impl.interfaces;

/**
 * A pipe with help: a text (or a PRI) to show about it.
 */
public interface Helpable {
    String getHelp();
}
