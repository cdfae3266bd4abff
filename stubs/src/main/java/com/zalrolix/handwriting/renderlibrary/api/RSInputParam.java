package com.zalrolix.handwriting.renderlibrary.api;

/**
 * Stand-in for the handwriting renderer's (RealScript) input (served by no registry): the text to
 * render, its font and the size it is drawn at.
 */
public class RSInputParam {
    public String text;
    public String fontId;
    public float fontSize;
    public int randomSeed;

    public RSInputParam(String text, String fontId, float fontSize, int randomSeed) {
        this.text = text;
        this.fontId = fontId;
        this.fontSize = fontSize;
        this.randomSeed = randomSeed;
    }
}
