/*
 * Holds one string, which ConfigurationHelper fills with the full applied JSON text rather than a
 * name.
 */
package indi.shinado.piping.pipes.impl.action.configuration;

public class ThemeAppliedEvent {

    public String themeName;

    public ThemeAppliedEvent(String themeName){
        this.themeName = themeName;
    }
}
