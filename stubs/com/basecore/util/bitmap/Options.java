// Small working replacement of the com.basecore base library (not served by any registry):
// the Universal Image Loader display options of the app (round avatars, plain pictures).
package com.basecore.util.bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class Options {
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static DisplayImageOptions roundOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360)).build();
}
