package com.dalsato.allevents.model;

/**
 * A fixed search category of the search screen: its name and the icon shown on its tile.
 */
public class Category {
    private String name;
    private int count;
    private Integer iconRes;

    public Category(String name, int count, Integer iconRes) {
        this.name = name;
        this.count = count;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public Integer getIconRes() {
        return iconRes;
    }
}
