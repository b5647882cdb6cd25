package indi.shinado.piping.addons.console;

/**
 * Asks the home screen to show a console skin; a null item puts the plain console back.
 */
public class ConsoleApplyEvent {

    private final ConsoleItem consoleItem;

    public ConsoleApplyEvent(ConsoleItem consoleItem) {
        this.consoleItem = consoleItem;
    }

    /**
     * Null when the plain console is wanted.
     */
    public ConsoleItem getConsoleItem() {
        return consoleItem;
    }
}
