/*
 * One callback that is handed a Pipe through notify.
 */
package com.ss.arison;

import com.ss.aris.open.pipes.entity.Pipe;

public interface PipeNotifier {

    void notify(Pipe pipe);
}
