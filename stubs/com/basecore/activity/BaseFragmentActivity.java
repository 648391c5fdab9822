// Small working replacement of the com.basecore base library (not served by any registry):
// the base screen with the app object, the image loader, progress hooks and camera/gallery picking.
package com.basecore.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import com.basecore.application.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseFragmentActivity extends FragmentActivity {
    private static final int REQUEST_CAMERA = 0x6b01;
    private static final int REQUEST_GALLERY = 0x6b02;

    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private boolean crop;
    private int outWidth;
    private int outHeight;

    public BaseApplication getCoreApplication() {
        return (BaseApplication) getApplication();
    }

    // Subclasses show their own progress dialog.
    public void showProgress() {
    }

    public void hideProgress() {
    }

    /**
     * Takes a photo into the app's files; the result comes back through onReturnImageUri.
     * With crop the picture is cut to width:height from its centre and scaled to that size,
     * otherwise it is only scaled down to fit inside width x height.
     */
    public void doCamera(boolean crop, int width, int height) {
        keepSize(crop, width, height);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void doGallery(boolean crop, int width, int height) {
        keepSize(crop, width, height);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Called with "file://" and the path of the picked picture.
     */
    public void onReturnImageUri(String imageUri) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        Uri uri = null;
        if (requestCode == REQUEST_CAMERA) uri = Uri.fromFile(cameraFile());
        else if (requestCode == REQUEST_GALLERY && data != null) uri = data.getData();
        if (uri == null) return;
        File file = new File(getFilesDir(), "img_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = decode(uri);
            if (bitmap == null) return;
            resize(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        onReturnImageUri("file://" + file.getAbsolutePath());
    }

    private void keepSize(boolean crop, int width, int height) {
        this.crop = crop;
        outWidth = width;
        outHeight = height;
    }

    private File cameraFile() {
        return new File(getFilesDir(), "camera.jpg");
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= outWidth
                && options.outHeight / (options.inSampleSize * 2) >= outHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private Bitmap resize(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (crop) {
            float scale = Math.max((float) outWidth / w, (float) outHeight / h);
            int cw = Math.min(w, Math.round(outWidth / scale));
            int ch = Math.min(h, Math.round(outHeight / scale));
            Bitmap cut = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            return Bitmap.createScaledBitmap(cut, outWidth, outHeight, true);
        }
        float scale = Math.min(1f, Math.min((float) outWidth / w, (float) outHeight / h));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }
}
