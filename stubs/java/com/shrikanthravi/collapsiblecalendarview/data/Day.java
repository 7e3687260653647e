package com.shrikanthravi.collapsiblecalendarview.data;

/**
 * Stand-in for the collapsible calendar library's day, which no registry serves. The month is
 * 0-based, as in java.util.Calendar.
 */
public class Day {

    private final int year;
    private final int month;
    private final int day;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
