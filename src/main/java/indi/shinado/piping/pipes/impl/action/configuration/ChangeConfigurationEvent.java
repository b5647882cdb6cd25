/*
 * Pairs an int type with a value; ConfigurationHelper posts it with types 1 and 3.
 */
package indi.shinado.piping.pipes.impl.action.configuration;

public class ChangeConfigurationEvent {

    public int type;
    public Object value;

    public ChangeConfigurationEvent(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
