// Stand-in for the forked link_builder's LinkBuilder (the served 2.0.5 lacks the fork's Link): styles each match of
// each Link in a TextView's text as a clickable span.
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
            while (matcher.find()) {
                final String clicked = matcher.group();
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
}
