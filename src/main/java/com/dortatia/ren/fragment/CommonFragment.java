/*
 * Base fragment that gives subclasses the shared ImageLoader, the static application object and
 * progress calls. showProgress and hideProgress forward only to a BaseFragmentActivity host. With
 * any other host, or when detached and getActivity is null, instanceof is false and they do
 * nothing.
 */
package com.dortatia.ren.fragment;

import android.support.v4.app.Fragment;

import com.basecore.activity.BaseFragmentActivity;
import com.basecore.application.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's fragments. The progress dialog is the host activity's.
 */
public class CommonFragment extends Fragment {
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    public BaseApplication getCoreApplication() {
        return BaseApplication.application;
    }

    public void showProgress() {
        if (getActivity() instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) getActivity()).showProgress();
    }

    public void hideProgress() {
        if (getActivity() instanceof BaseFragmentActivity)
            ((BaseFragmentActivity) getActivity()).hideProgress();
    }
}
