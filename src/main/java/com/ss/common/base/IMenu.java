/*
 * Lets a fragment name the menu resource that its hosting activity inflates.
 */
package com.ss.common.base;

public interface IMenu {
    int getMenuId();
}
