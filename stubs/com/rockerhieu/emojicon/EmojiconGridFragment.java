// Small working replacement of com.rockerhieu.emojicon.EmojiconGridFragment (not served by any registry):
// the app uses only its click callback; the emoji grid itself is built by EmojiconsFragment.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
