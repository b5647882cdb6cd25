/*
 * A single callback, updateInstantRuns, with no arguments and no result.
 */
package indi.shinado.piping.bridge;

public interface IInstantRun {

    void updateInstantRuns();
}
