/*
 * A console that can be asked to scroll its display down.
 */
package com.ss.aris.open.console.functionality;

public interface IScroll {
    void scrollDown();
}
