package com.pelmetro.livevideo.view.Wheel;

/** A value of the date wheels (year, month, day) or the time wheels (hour, minute; isStart marks a start time). */
public class Selection {
    public final int first;
    public final int second;
    public final int third;
    public final boolean isStart;

    public Selection(int year, int month, int day) {
        this.first = year;
        this.second = month;
        this.third = day;
        this.isStart = false;
    }

    public Selection(int hour, int minute, boolean isStart) {
        this.first = hour;
        this.second = minute;
        this.third = 0;
        this.isStart = isStart;
    }
}
