/*
 * Drives the profile-picture flow end to end under Robolectric. chooseMode taps a screen's
 * picture, answers the mode dialog and captures the intent for ImageCropActivity. crop then runs
 * that activity and plays the camera or gallery through a Picker lambda. The crop's result code
 * and intent are handed back to the screen with the same intent. writeJpeg produces real JPEG
 * files of a chosen size, so shown can check the dimensions and pixels of the bitmap a screen ends
 * up displaying. The calls must come in this order: crop consumes the intent chooseMode returns,
 * and the screen only reacts once it receives that intent's result.
 */
package com.selnovia.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import stubserver.BackendServer;

/** The picture is picked (camera or gallery), cropped, shown, and from the side menu uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest {
    /**
     * Every pixel writeJpeg writes gets this RGB value, so the camera test can compare a displayed
     * pixel against it channel by channel.
     */
    private static final int COLOUR = 0x2E7D32;
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the gallery test uses the backend, to add the user whose picture is uploaded.
        backend = TestHost.backend();
        TestHost.host(app);
    }

    /** Taps the picture, picks the mode in the dialog and returns the intent for ImageCropActivity. */
    private static Intent chooseMode(Activity screen, int viewId, String mode) {
        screen.findViewById(viewId).performClick();
        // Idling the main looper lets the click's dialog actually show before getLatestAlertDialog
        // looks for it.
        shadowOf(screen.getMainLooper()).idle();
        ShadowAlertDialog modes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Camera is expected at item 0 and every other mode at item 1; asserting the label at that
        // index fails on a reordered dialog instead of silently picking the wrong mode.
        int which = "Camera".equals(mode) ? 0 : 1;
        assertEquals(mode, modes.getItems()[which].toString());
        modes.clickOnItem(which);
        // The dialog's click must start ImageCropActivity for a result; this takes that started
        // intent off Robolectric's queue.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    /** Runs ImageCropActivity; the picker's (camera's or gallery's) part is played by answer. */
    private interface Picker {
        /**
         * Receives the intent ImageCropActivity started and returns what the picker sends back,
         * which may be null, as in the cancel case.
         */
        Intent answer(Intent request) throws Exception;
    }

    private static Activity crop(Intent cropIntent, int resultCode, Picker picker) throws Exception {
        // setup runs the activity up to resumed, and by then it must already have started the
        // picker for a result, or the next line finds nothing.
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        Intent request = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(request, resultCode, picker.answer(request));
        // Finishing proves the crop activity set its result and closed, so the caller can read its
        // result code and intent.
        assertTrue(crop.isFinishing());
        return crop;
    }

    /**
     * Closes the stream in finally even if encoding fails, so a file or content Uri is complete
     * before anything reads it.
     */
    private static void writeJpeg(OutputStream out, int width, int height) throws Exception {
        try {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    image.setRGB(x, y, COLOUR);
                }
            }
            // JPEG is lossy, so pixel values read back later differ slightly from COLOUR; the
            // camera test allows for that.
            ImageIO.write(image, "jpg", out);
        } finally {
            out.close();
        }
    }

    private static Bitmap shown(Activity screen, int viewId) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable makes this cast throw
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(viewId)).getDrawable()).getBitmap();
    }

    @Test
    public void sideMenuPictureFromTheGalleryIsCroppedShownAndUploaded() throws Exception {
        // The user must exist on the backend for the side-menu upload to be accepted.
        backend.addUser("Noor", "919820000021", "noor@mail.example", "secret12", "id-of-noors-phone");
        PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(app, "Noor");
        PreferenceHelper.setNUMBER_FOR_RESIDEMENU_UPLOAD(app, "919820000021");
        MainActivity_Residing_Menu main = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();

        Intent cropIntent = chooseMode(main, R.id.profile_resideMenu, "Gallery");
        // The ACTION extra is how ImageCropActivity learns which picker to start.
        assertEquals("action-gallery", cropIntent.getStringExtra("ACTION"));
        final File photo = new File(app.getFilesDir(), "holiday.jpg");
        Activity crop = crop(cropIntent, Activity.RESULT_OK, request -> {
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            writeJpeg(new FileOutputStream(photo), 640, 480);
            // The gallery answer carries the picked image as a file Uri in the intent's data.
            return new Intent().setData(Uri.fromFile(photo));
        });
        shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // A 640x480 pick comes out as a 300x300 square on the side-menu picture.
        assertEquals(300, shown(main, R.id.profile_resideMenu).getWidth());
        assertEquals(300, shown(main, R.id.profile_resideMenu).getHeight());
        // The upload runs in the background, so the test waits until the stored image path ends in
        // .jpg before checking the thumbnail path.
        TestHost.waitFor(() -> PreferenceHelper.getUSER_IMAGE(app).endsWith(".jpg"), 10000);
        assertTrue(PreferenceHelper.getUSER_IMAGE_THUMB(app).endsWith("_thumb.jpg"));
        // The name and number preferences must survive the upload unchanged.
        assertEquals("Noor", PreferenceHelper.getNAME_FOR_RESIDEMENU_UPLOAD(app));
        assertEquals("919820000021", PreferenceHelper.getNUMBER_FOR_RESIDEMENU_UPLOAD(app));
    }

    @Test
    public void cameraPictureBecomesTheRegistrationPictureAndTheMainScreensHeader() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent cropIntent = chooseMode(register, R.id.iv_profileEdit, "Camera");
        assertEquals("action-camera", cropIntent.getStringExtra("ACTION"));
        Activity crop = crop(cropIntent, Activity.RESULT_OK, request -> {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // With EXTRA_OUTPUT set, the picture is written to that Uri and an empty intent comes
            // back, so the cropper must read the file rather than the result data.
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writeJpeg(app.getContentResolver().openOutputStream(output), 200, 320);
            return new Intent();
        });
        shadowOf(register).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        Bitmap picture = shown(register, R.id.iv_profileEdit);
        // A 200x320 capture is shown as 200x200, a square whose side is the shorter edge.
        assertEquals(200, picture.getWidth());
        assertEquals(200, picture.getHeight());
        // assertSame shows the static field holds the very bitmap on screen, not a copy.
        assertSame(picture, RegisterActivity.bmFromImageView);
        assertTrue(RegisterActivity.isFromCropFunction);

        // A main screen built afterwards must pick up the registration picture for its header.
        MainActivity_Residing_Menu main = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        Bitmap header = shown(main, R.id.profile_resideMenu);
        // The centre pixel is read because it lies inside the uniform area, away from edges.
        int shown = header.getPixel(header.getWidth() / 2, header.getHeight() / 2);
        // Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB int, leaving alpha
        // out; each may differ from COLOUR by up to 4 because of JPEG loss.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((COLOUR >> shift) & 0xFF, (shown >> shift) & 0xFF, 4);
        }
    }

    @Test
    public void cancelKeepsThePictureAndAFailureIsToldOnTheImageEditScreen() throws Exception {
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.bt_Edit_continue).getVisibility());
        Bitmap before = shown(edit, R.id.iv_profileEdit);

        Intent cropIntent = chooseMode(edit, R.id.iv_profileEdit, "Gallery");
        // A cancelled pick returns null data, and ImageCropActivity must pass RESULT_CANCELED on.
        Activity crop = crop(cropIntent, Activity.RESULT_CANCELED, request -> null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The same bitmap object proves the cancel left the picture untouched.
        assertSame(before, shown(edit, R.id.iv_profileEdit));

        cropIntent = chooseMode(edit, R.id.iv_profileEdit, "Gallery");
        // RESULT_OK with an intent that has no data is a pick without a picture.
        crop = crop(cropIntent, Activity.RESULT_OK, request -> new Intent());
        shadowOf(edit).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("No picture was selected", ShadowToast.getTextOfLatestToast());
        assertSame(before, shown(edit, R.id.iv_profileEdit));
    }

    @Test
    public void aPictureThatFailsToLoadOrAnUploadTheServerRefusesIsToldAndTheScreensGoOn() throws Exception {
        // The image at this URL fails to load, which drives the failure paths below.
        String missing = "https://imageservice.example/urlshare/images/none.jpg";
        String unexpected = app.getString(R.string.Unexpectederroroccurred);
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent().putExtra("name", "Zoe").putExtra("imgPath", missing)).setup().get();
        View next = edit.findViewById(R.id.bt_Edit_continue);
        // The continue button only becomes visible once the load attempt is over.
        TestHost.waitFor(() -> next.getVisibility() == View.VISIBLE, 10000);
        next.performClick();
        TestHost.waitFor(() -> ShadowToast.showedToast(unexpected), 10000);
        // showedToast matches any toast seen so far, so clearing them makes the last wait depend
        // only on the refused upload.
        ShadowToast.reset();

        MainActivity_Residing_Menu fromLogin = Robolectric.buildActivity(MainActivity_Residing_Menu.class,
                new Intent().putExtra("imgPath", missing).putExtra("from", "login")).setup().get();
        View retry = fromLogin.findViewById(R.id.reside_menu_retry);
        TestHost.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000);
        // After the failed load the retry control shows and the download progress bar is hidden.
        assertEquals(View.INVISIBLE, fromLogin.findViewById(R.id.profile_pgbrdownload).getVisibility());

        MainActivity_Residing_Menu main = Robolectric.buildActivity(MainActivity_Residing_Menu.class).setup().get();
        Intent cropIntent = chooseMode(main, R.id.profile_resideMenu, "Gallery");
        File photo = new File(app.getFilesDir(), "cropped.jpg");
        writeJpeg(new FileOutputStream(photo), 300, 300);
        // Bypasses ImageCropActivity by handing the main screen a cropped file path directly; no
        // user was added to the backend in this test, and the upload must end in the error toast.
        shadowOf(main).receiveResult(cropIntent, Activity.RESULT_OK, new Intent().putExtra("image-path", photo.getPath()));
        TestHost.waitFor(() -> ShadowToast.showedToast(unexpected), 10000);
    }
}
