package com.obbedor.onlineshop.helper;

import android.graphics.Color;

/**
 * Colour helpers for the store-coloured gradients.
 */
public class Design {

    public Design() {
    }

    /**
     * Mixes the colour 30% toward white, keeping its alpha.
     */
    public int lightenColor(int color) {
        float factor = 0.3f;
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
