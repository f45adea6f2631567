// Stand-in for the forked link_builder's Link (the served 2.0.5 lacks metadata and two-argument listeners): the text
// or pattern to style as a link, its look and its listeners.
package com.klinker.android.link_builder;

import java.util.regex.Pattern;

public class Link {
    /** The text that stands in a message for each web address it held. */
    public static final String DEFAULT_NET_SITE = "网页链接";

    public String text;
    public Pattern pattern;
    public int textColor;
    public int textColorOfHighlightedLink;
    public float highlightAlpha = .20f;
    public boolean underlined = true;
    public boolean bold;
    public LinkMetadata linkMetadata;
    public OnClickListener clickListener;
    public OnLongClickListener longClickListener;

    public Link(String text) {
        this.text = text;
    }

    public Link(Pattern pattern) {
        this.pattern = pattern;
    }

    public Link setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public Link setTextColorOfHighlightedLink(int color) {
        this.textColorOfHighlightedLink = color;
        return this;
    }

    public Link setHighlightAlpha(float highlightAlpha) {
        this.highlightAlpha = highlightAlpha;
        return this;
    }

    public Link setUnderlined(boolean underlined) {
        this.underlined = underlined;
        return this;
    }

    public Link setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public Link setLinkMetadata(LinkMetadata linkMetadata) {
        this.linkMetadata = linkMetadata;
        return this;
    }

    public Link setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public Link setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
        return this;
    }

    public interface OnClickListener {
        void onClick(String clickedText, LinkMetadata metadata);
    }

    public interface OnLongClickListener {
        void onLongClick(String clickedText, LinkMetadata metadata);
    }
}
