package com.ru.olmaths.models;

/**
 * A spinner item: an id and the text the spinner shows.
 */
public class StringWithInt {

    private final int id;
    private final String text;

    public StringWithInt(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
