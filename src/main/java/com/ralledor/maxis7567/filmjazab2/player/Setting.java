package com.ralledor.maxis7567.filmjazab2.player;

import android.graphics.Color;

/**
 * Subtitle style of the player, stored as JSON by DataBasePlayerSetting. The defaults apply when
 * nothing is stored: white text of 40 px on a transparent background (40 lies inside the font
 * size sliders).
 */
public class Setting {
    /**
     * Colours are ARGB ints as used by android.graphics.Color.
     */
    private int fontColor = Color.WHITE;
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * This is in pixels; PlayerActivity applies it as COMPLEX_UNIT_PX.
     */
    private int fontSize = 40;

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
