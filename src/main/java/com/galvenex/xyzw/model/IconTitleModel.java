package com.galvenex.xyzw.model;

/**
 * An icon resource with a title and, for entries that open a page, its URL.
 */
public class IconTitleModel {
    private int iconResource;
    private String title;
    private String url;

    public IconTitleModel(int iconResource, String title) {
        this(iconResource, title, "");
    }

    public IconTitleModel(int iconResource, String title, String url) {
        this.iconResource = iconResource;
        this.title = title;
        this.url = url;
    }

    public int getIconResource() {
        return iconResource;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
