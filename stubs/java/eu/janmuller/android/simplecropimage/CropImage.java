// Replacement for the simple-crop-image library's CropImage activity: reads the
// image at "image-path", cuts the largest centred aspectX:aspectY region, saves
// it as a JPEG in the app's own storage and returns its path as "image-path".
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";

    private static final String TAG = "CropImage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = 1;
            aspectY = 1;
        }

        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            Log.w(TAG, "Cannot read image: " + path);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The library lets the user move and resize a crop box on screen; this stub has no
        // interface and at once cuts the largest centred region with the requested aspect ratio.
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        cropWidth = Math.max(1, Math.min(cropWidth, width));
        cropHeight = Math.max(1, Math.min(cropHeight, height));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;

        Bitmap cropped = Bitmap.createBitmap(source, left, top, cropWidth, cropHeight);

        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + "_"
                + UUID.randomUUID().toString() + ".jpg");

        OutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                throw new IOException("JPEG compression failed");
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot write cropped image", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }

        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, out.getAbsolutePath()));
        finish();
    }
}
