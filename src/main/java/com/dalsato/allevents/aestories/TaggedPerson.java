package com.dalsato.allevents.aestories;

import java.io.Serializable;

/**
 * A person tagged on a story photo, as the publish screen names them.
 */
public class TaggedPerson implements Serializable {
    protected String name;

    public String getName() {
        return name;
    }
}
