package com.allemex.domain;

/**
 * The message an app shows while it loads.
 */
public class LoadingMessage {
    /**
     * Null when the message element had no text element.
     */
    private String mText;

    public String getText() {
        return mText;
    }
    public void setText(String text) {
        this.mText = text;
    }
}
