package com.dalsato.allevents.model;

/**
 * A named deep-link pattern: OpenFromUrl matches a link against the regex and routes by the name.
 */
public class DeepLinkPattern {
    private String name;
    private String regex;

    public DeepLinkPattern(String name, String regex) {
        this.name = name;
        this.regex = regex;
    }

    public String getName() {
        return name;
    }

    public String getRegex() {
        return regex;
    }
}
