package indi.shinado.piping.pipes.impl.manage;

/**
 * Posted when a script from the store is installed.
 */
public class OnScriptAddEvent {

    /**
     * The script as installed from the store.
     */
    public ScriptEntity entity;

    public OnScriptAddEvent(ScriptEntity entity) {
        this.entity = entity;
    }
}
