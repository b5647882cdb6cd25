/*
 * Holds the title, content, executable and action read from a feed PRI, plus the row's timestamp,
 * for building one feed card.
 */
package com.talsavia.piping.home.z.display;

import com.ss.aris.open.pipes.pri.PRI;

class NotificationHelpItem {
    String executable = "", title = "", content = "", action = "";
    long timestamp;

    NotificationHelpItem(PRI pri, long timestamp) {
        this.title = pri.getParameter("title");
        this.content = pri.getParameter("content");
        this.executable = pri.getExecutable();
        this.action = pri.getAction();
        this.timestamp = timestamp;
    }
}
