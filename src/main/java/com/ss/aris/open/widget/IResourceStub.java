package com.ss.aris.open.widget;

/**
 * A view that takes its drawables and fonts from the package it came in.
 */
public interface IResourceStub {
    /**
     * Called with the resource of the package the view came from.
     */
    void setResource(IResource resource);
}
