// Small working replacement of com.rockerhieu.emojicon.emoji.Emojicon (not served by any registry): one
// emoji as text.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
