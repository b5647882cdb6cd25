package indi.shinado.piping.addons.result;

/**
 * Asks the home screen to draw its result chips with a downloaded look.
 */
public class ResultViewApplyEvent {

    private final ResultTextViewItem textViewItem;

    public ResultViewApplyEvent(ResultTextViewItem textViewItem) {
        this.textViewItem = textViewItem;
    }

    public ResultTextViewItem getTextViewItem() {
        return textViewItem;
    }
}
