/*
 * Contract for setting padding and margins, either on every side at once or on one side chosen by
 * a DIR_ constant (0 to 3).
 */
package com.ss.aris.open.console.functionality;

public interface IConsole {

    int DIR_LEFT    = 0;
    int DIR_RIGHT   = 1;
    int DIR_TOP     = 2;
    int DIR_BOTTOM  = 3;

    void setPadding(int padding);

    void setMargin(int direction, int margins);

    void setMargins(int margins);

    void setPadding(int direction, int padding);
}
