package com.alnedex.hmreader.app.bean;

/**
 * A look of the reader's page: its name, its background colour and its text colour.
 */
public class ReadTheme {

    private final String name;
    private final int backgroundColor;
    private final int textColor;

    public ReadTheme(String name, int backgroundColor, int textColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
