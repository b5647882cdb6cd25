/*
 * Tells whether a launcher shows ads.
 */
package com.ss.berris;

public interface IAdvertising {

    boolean isAdEnabled();
}
