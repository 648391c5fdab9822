// Small working replacement of com.leo.simplearcloader.ArcConfiguration (not served by any registry):
// the colours and the text a SimpleArcDialog shows.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {
    private int[] colors;
    private String text;

    public ArcConfiguration(Context context) {
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
