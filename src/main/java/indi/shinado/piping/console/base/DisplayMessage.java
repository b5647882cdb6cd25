/*
 * Pairs display text with the Pipe it belongs to.
 */
package indi.shinado.piping.console.base;

import com.ss.aris.open.pipes.entity.Pipe;

public class DisplayMessage {
	public String text;
	public Pipe pipe;

	public DisplayMessage(String text, Pipe pipe) {
		this.text = text;
		this.pipe = pipe;
	}
}
