package com.pelmetro.livevideo.view.Wheel;

/** One entry of a wheel: its value and the text shown. */
public class WheelItem {
    private final int value;
    private final String text;

    public WheelItem(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
