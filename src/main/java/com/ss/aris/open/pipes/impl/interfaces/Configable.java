/*
 * Deprecated contract exposing a single no-argument config() hook.
 */
package com.ss.aris.open.pipes.impl.interfaces;

@Deprecated
public interface Configable {
    void config();
}
