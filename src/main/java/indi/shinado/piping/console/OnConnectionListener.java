package indi.shinado.piping.console;

/**
 * Told when the input line gets the connector "->", so that what follows goes on from the text
 * before it.
 */
public interface OnConnectionListener {
    /**
     * Called only after "->" is actually added, never for a field already ending with it.
     */
    void onConnected();
}
