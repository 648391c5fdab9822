// Small working replacement of the com.basecore base library (not served by any registry):
// the Universal Image Loader display options of the app (round avatars, plain pictures), each with a
// plain placeholder while loading and on failure; avatars also for an empty address (pictures not: the
// chat clears its voice icon by loading an empty address into it).
package com.basecore.util.bitmap;

import com.dortatia.ren.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class Options {
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.b_pic).showImageOnFail(R.drawable.b_pic)
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static DisplayImageOptions roundOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.b_avatar).showImageForEmptyUri(R.drawable.b_avatar).showImageOnFail(R.drawable.b_avatar)
            .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(360)).build();
}
