/*
 * Holds one untyped payload, public for receivers to read and cast.
 */
package indi.shinado.piping.pipes.events;

public class OnPipeAddEvent {

    public Object payload;

    public OnPipeAddEvent(Object payload){
        this.payload = payload;
    }
}
