package com.fenrerix.shortvideo.filter.helper;

/** Filters a clip can be exported with; each has a thumbnail assets/thumbs/&lt;name&gt;.jpg and a shown name. */
public enum MagicFilterType {
    NONE("原图");

    private final String name;

    MagicFilterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
