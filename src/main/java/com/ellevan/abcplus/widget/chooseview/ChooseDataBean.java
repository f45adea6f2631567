package com.ellevan.abcplus.widget.chooseview;

/**
 * One choice in a list of options, e.g. a recharge amount.
 */
public class ChooseDataBean {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
