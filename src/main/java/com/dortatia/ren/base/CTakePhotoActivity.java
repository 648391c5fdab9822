/*
 * Opens the camera right away, puts the returned uri into its result, and finishes as soon as any
 * activity result arrives.
 */
package com.dortatia.ren.base;

import android.content.Intent;
import android.os.Bundle;

import com.dortatia.ren.activity.CommonActivity;

/**
 * Takes one picture with the camera and returns its "file://" uri as extra "image_uri".
 */
public class CTakePhotoActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so a restored screen does not start a second capture.
        if (savedInstanceState == null) doCamera(false, 480, 800);
    }

    @Override
    public void onReturnImageUri(String imageUri) {
        super.onReturnImageUri(imageUri);
        setResult(RESULT_OK, new Intent().putExtra("image_uri", imageUri));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel also finishes the screen; with no uri set, the caller gets RESULT_CANCELED.
        finish();
    }
}
