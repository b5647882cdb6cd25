/*
 * EventBus message carrying the item whose purchase was clicked.
 */
package com.talsavia.piping.store.base;

public class PurchaseEvent {
    public Object item;
}
