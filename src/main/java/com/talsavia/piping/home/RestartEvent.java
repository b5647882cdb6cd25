/*
 * Declares an empty class with no fields or methods; only its type carries meaning.
 */
package com.talsavia.piping.home;

public class RestartEvent {
}
