/*
 * Pairs one fragment instance with its label, both held exactly as given.
 */
package com.dortatia.ren.entity;

import android.support.v4.app.Fragment;

/**
 * A pager page: its fragment and label.
 */
public class FragmentEntity {

    private String fragmentLabel;
    private Fragment mFragment;

    public String getFragmentLabel() {
        return fragmentLabel;
    }

    public void setFragmentLabel(String fragmentLabel) {
        this.fragmentLabel = fragmentLabel;
    }

    /**
     * The accessor names keep the field's m prefix, so they read getmFragment and setmFragment.
     */
    public Fragment getmFragment() {
        return mFragment;
    }

    public void setmFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }
}
