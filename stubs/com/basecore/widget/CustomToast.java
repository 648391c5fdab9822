// Small working replacement of the com.basecore base library (not served by any registry): short toasts.
package com.basecore.widget;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
