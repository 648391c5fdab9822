// Small working replacement of com.youth.banner.loader.ImageLoader (not served by any registry): the app
// subclasses it to load one banner image into an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
