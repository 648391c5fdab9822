package com.dortatia.ren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A function tile of the home grid: its image is the background the adapter sets.
 */
public class ThumbnailView extends View {

    public ThumbnailView(Context context, AttributeSet attrs) {
        // Draws nothing of its own. Only the background set by the adapter shows.
        super(context, attrs);
    }
}
