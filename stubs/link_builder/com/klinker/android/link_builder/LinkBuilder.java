// Stand-in for the forked link_builder's LinkBuilder (the served 2.0.5 lacks the fork's Link): styles each match of
// each Link in a TextView's text as a clickable span. A web-address placeholder (a Link whose metadata is of type
// NET_SITE) hands its listener the address it stands for, found at the same place in the original text it carries.
package com.klinker.android.link_builder;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkBuilder {
    /** A web address as the callers replace it with Link.DEFAULT_NET_SITE, with optional angle brackets. */
    private static final Pattern WEB_ADDRESS = Pattern.compile("<{0,1}((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[#a-zA-Z0-9\\&%_\\./-~-]*)?>{0,1}");

    private final TextView textView;
    private final List<Link> links = new ArrayList<>();
    private boolean findOnlyFirstMatch;

    private LinkBuilder(TextView textView) {
        this.textView = textView;
    }

    public static LinkBuilder on(TextView textView) {
        return new LinkBuilder(textView);
    }

    public LinkBuilder addLinks(List<Link> links) {
        this.links.addAll(links);
        return this;
    }

    public LinkBuilder setFindOnlyFirstMatchesForAnyLink(boolean onlyFirst) {
        findOnlyFirstMatch = onlyFirst;
        return this;
    }

    /** Sets the styled text on the TextView and returns it. */
    public CharSequence build() {
        SpannableString spannable = new SpannableString(textView.getText());
        String text = spannable.toString();
        for (Link link : links) {
            Pattern pattern = link.pattern != null ? link.pattern : Pattern.compile(Pattern.quote(link.text == null ? "" : link.text));
            if (link.text != null && link.text.isEmpty()) continue;
            Matcher matcher = pattern.matcher(text);
            int index = 0;
            while (matcher.find()) {
                final String clicked = address(link, matcher.group(), index++);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (link.clickListener != null) link.clickListener.onClick(clicked, link.linkMetadata);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint paint) {
                        if (link.textColor != 0) paint.setColor(link.textColor);
                        paint.setUnderlineText(link.underlined);
                        if (link.bold) paint.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (findOnlyFirstMatch) break;
            }
        }
        textView.setText(spannable);
        return spannable;
    }

    /** What the match at index hands the listener: for a web-address placeholder, the address at that place in the original text. */
    private static String address(Link link, String matched, int index) {
        if (link.linkMetadata == null || link.linkMetadata.getSerializableObj("cydatra.common.metadata.type") != LinkMetadata.SpanType.NET_SITE
                || !(link.linkMetadata.getSerializableObj("cydatra.common.metadata.content") instanceof NetUrlHandleBean)) {
            return matched;
        }
        String original = ((NetUrlHandleBean) link.linkMetadata.getSerializableObj("cydatra.common.metadata.content")).getContent();
        Matcher address = WEB_ADDRESS.matcher(original == null ? "" : original);
        for (int i = 0; address.find(); i++) {
            if (i == index) return address.group().replaceAll("^<|>$", "");
        }
        return matched;
    }
}
