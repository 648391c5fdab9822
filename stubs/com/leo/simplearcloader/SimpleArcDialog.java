// Small working replacement of com.leo.simplearcloader.SimpleArcDialog (not served by any registry):
// a progress dialog with a spinner in the configured colour and the configured text, built in code.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView textView;

    public SimpleArcDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        layout.addView(progressBar);
        layout.addView(textView);
        setContentView(layout);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        // Only the first colour tints the spinner; the library's arc cycles through all configured
        // colours.
        if (configuration.getColors() != null && configuration.getColors().length > 0)
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(configuration.getColors()[0]));
        textView.setText(configuration.getText());
    }
}
