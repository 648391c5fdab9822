// Small working replacement of com.rockerhieu.emojicon.EmojiconEditText (not served by any registry):
// Android draws the Unicode emoji itself, so a plain EditText takes them.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
