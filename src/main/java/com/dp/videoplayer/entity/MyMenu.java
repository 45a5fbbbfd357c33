package com.dp.videoplayer.entity;

/**
 * One row of the navigation drawer: its title and icon.
 */
public class MyMenu {
    private String title;
    private int iconDrawableId;

    public MyMenu(String title, int iconDrawableId) {
        this.title = title;
        this.iconDrawableId = iconDrawableId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconDrawableId() {
        return iconDrawableId;
    }
}
