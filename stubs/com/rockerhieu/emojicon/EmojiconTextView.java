// Small working replacement of com.rockerhieu.emojicon.EmojiconTextView (not served by any registry):
// Android draws the Unicode emoji itself, so a plain TextView shows them.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
