// Small working replacement of the com.basecore base library (not served by any registry):
// a button that carries a value and a checked state; the screens draw the state themselves.
package com.basecore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CheckButton extends Button {
    private String value;
    private boolean checked;

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }
}
