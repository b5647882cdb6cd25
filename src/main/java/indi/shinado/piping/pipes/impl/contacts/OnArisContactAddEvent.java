package indi.shinado.piping.pipes.impl.contacts;

import com.ss.aris.open.pipes.entity.SearchableName;

/**
 * Posted when a contact inside a chat app is stored, so the contact pipe can find it at once.
 */
public class OnArisContactAddEvent {

    public ArisContact contact;
    public SearchableName searchableName;

    /**
     * The poster builds the searchable name, so the pipe can add the contact without a translator.
     */
    public OnArisContactAddEvent(ArisContact contact, SearchableName searchableName) {
        this.contact = contact;
        this.searchableName = searchableName;
    }
}
