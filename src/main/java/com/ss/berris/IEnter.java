package com.ss.berris;

/**
 * Told of the id of each pipe run from the console.
 */
public interface IEnter {

    /**
     * Called for each pipe run, with that pipe's id.
     */
    void onEnterPipe(int id);
}
