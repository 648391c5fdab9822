/*
 * Dialog subclass that only passes its context and theme to Dialog.
 */
package com.belmevio.plugin.InAppBrowserXwalk;

import android.app.Dialog;
import android.content.Context;

public class BrowserDialog extends Dialog {
    public BrowserDialog (Context context, int theme) {
        super(context, theme);
    }

}
