package com.ss.aris.open.pipes.search.translator;

import com.ss.aris.open.pipes.entity.SearchableName;

/**
 * Turns a display name into the name it is searched by.
 */
public abstract class AbsTranslator {

    /**
     * Gives the name that SearchableName.match checks typed text against.
     */
    public abstract SearchableName getName(String name);
}
