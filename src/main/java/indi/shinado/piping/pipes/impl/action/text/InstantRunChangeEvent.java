package indi.shinado.piping.pipes.impl.action.text;

/**
 * Tells that the instant-run entries changed.
 */
public class InstantRunChangeEvent {
}
