package indi.shinado.piping.pipes.impl.action.text;

/**
 * Posted when the instant-run shortcuts were edited.
 */
public class InstantRunChangeEvent {
}
