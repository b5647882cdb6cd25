/*
 * An empty event type with only a no-argument constructor.
 */
package indi.talsavia.piping.config;

public class ConfigChangeEvent {
    public ConfigChangeEvent() {

    }
}
