/*
 * Gets a picture and post-processes it, with no UI of its own. onCreate launches the camera or the
 * gallery according to the "ACTION" extra. onActivityResult passes a cancel through, turns other
 * non-OK results or a missing source into fail, and otherwise decodes, crops, scales and writes
 * the JPEG before finishing with its path. decode reads the image twice, first only for its size
 * and then sampled, so a large photo is never loaded at full resolution. Failures go through fail,
 * which finishes with RESULT_ERROR and a message.
 */
package com.selnovia.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a profile picture from the camera ("action-camera") or the gallery ("action-gallery"),
 * crops it to the centred square, scales it down to at most MAX_SIZE pixels and saves it as the
 * JPEG TEMP_PHOTO_FILE_NAME in TempProfilePic, which the main screen shows. The result carries
 * the file's absolute path as "image-path". A user cancel gives RESULT_CANCELED; a failure gives
 * RESULT_ERROR with a message under "error_msg".
 * It has no layout of its own.
 */
public class ImageCropActivity extends Activity {

    /**
     * RESULT_FIRST_USER keeps the error code apart from RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_ERROR = RESULT_FIRST_USER;
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int REQUEST_CODE_GALLERY = 3;
    /**
     * The edge of the saved square in pixels, and also the lower bound for the shorter side when
     * choosing the decode sample.
     */
    private static final int MAX_SIZE = 300;
    /**
     * A fixed name in the cache dir, shared by takePicture and the camera branch of
     * onActivityResult.
     */
    private static final String CAMERA_FILE_NAME = "camera_photo.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate the picker is already open; its result still arrives here.
        if (savedInstanceState != null) {
            return;
        }
        String action = getIntent().getStringExtra("ACTION");
        try {
            if ("action-camera".equals(action)) {
                takePicture();
            } else if ("action-gallery".equals(action)) {
                openGallery();
            } else {
                fail("Unknown picture source");
            }
        } catch (ActivityNotFoundException e) {
            fail("No application found to get a picture");
        } catch (SecurityException e) {
            fail("Permission denied to get a picture");
        } catch (IllegalArgumentException e) {
            // No file provider for the camera's output file
            fail("The camera cannot be used");
        }
    }

    private File getCameraFile() {
        return new File(getCacheDir(), CAMERA_FILE_NAME);
    }

    private void takePicture() {
        File cameraFile = getCameraFile();
        // Deleted first, so a file left from an earlier capture cannot be read back as this one.
        cameraFile.delete();
        // The camera app writes the picture through this content URI.
        Uri outputUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // The clip data carries the grant flags to the output URI, because intent flags apply to
        // the data and clip data, not to extras.
        intent.setClipData(ClipData.newRawUri("", outputUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel is passed through as it is, with no error message.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (resultCode != RESULT_OK) {
            fail("Failed to get the picture");
            return;
        }

        Uri source = null;
        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // The camera branch ignores data and reads the file it asked the camera to write.
            source = Uri.fromFile(getCameraFile());
        } else if (requestCode == REQUEST_CODE_GALLERY && data != null) {
            source = data.getData();
        }
        if (source == null) {
            fail("No picture was selected");
            return;
        }

        try {
            Bitmap picture = decode(source);
            if (picture == null) {
                fail("The picture could not be read");
                return;
            }
            Bitmap cropped = cropAndScale(picture);
            File out = new File(getExternalFilesDir("TempProfilePic"),
                    RegisterActivity.TEMP_PHOTO_FILE_NAME);
            FileOutputStream fos = new FileOutputStream(out);
            // Closed in finally so the file is released even if compression throws. An existing
            // temp file of the same name is overwritten.
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            Intent result = new Intent();
            result.putExtra("image-path", out.getAbsolutePath());
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException e) {
            fail("The picture could not be saved");
        } catch (OutOfMemoryError e) {
            fail("The picture is too large");
        }
    }

    /**
     * Decodes the picture, sampled down while its shorter side stays at least MAX_SIZE.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass decodes only the size and allocates no pixels. A file URI that does not
        // exist makes openInputStream throw, which is an IOException for the caller.
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        // A size of zero or less means the stream was not a decodable image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        // The sample doubles while the next step still leaves the shorter side at MAX_SIZE or
        // more. For a 4000x3000 picture it goes 1, 2, 4, 8 and stops because 3000/16 = 187 is
        // below 300, giving about 375 pixels.
        while (shorter / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private Bitmap cropAndScale(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int size = Math.min(width, height);
        // A centred square of the shorter side: 640x480 gives size 480 at x 80, y 0.
        Bitmap square = Bitmap.createBitmap(picture, (width - size) / 2,
                (height - size) / 2, size, size);
        // Only larger squares are scaled, to exactly MAX_SIZE, so 480 becomes 300; a 250x250
        // square stays as it is.
        if (size > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        return square;
    }

    /**
     * This finishes the activity, so every caller returns right after calling it.
     */
    private void fail(String message) {
        Intent result = new Intent();
        result.putExtra("error_msg", message);
        setResult(RESULT_ERROR, result);
        finish();
    }
}
