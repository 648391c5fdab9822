// Small working replacement of com.youth.banner.listener.OnBannerListener (not served by any registry):
// told the 0-based position of a tapped banner image.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
