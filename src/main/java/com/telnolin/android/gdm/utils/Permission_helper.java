/*
 * Routes camera, storage and contacts permission checks for an activity to the matching action,
 * dialog or system request. The entry methods read the live grant state and the rationale flag.
 * They also consult a private SharedPreferences file, written only by request(), to learn whether
 * a permission has been asked for before. The three explanation dialogs share one lazily built
 * AlertDialog, while the declined dialogs are built fresh on each call and send the user to the
 * app's settings page. Grant results and the return from settings arrive later at the activity
 * under the request codes declared here.
 */
package com.telnolin.android.gdm.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.selnovia.download.ContactsFetcher;
import com.selnovia.download.R;
import com.telnolin.android.gdm.Qrcodereader.DecoderActivity_fragment;

/**
 * Each permission_ method acts directly when access is granted, shows an explanation dialog when a
 * rationale is due, asks for a permission not requested before, and otherwise offers a dialog that
 * opens the app's settings.
 */
public class Permission_helper {
    /**
     * Held from construction; goToSettings takes the package name from context, while the entry
     * methods mostly use the ctx and act passed to each call, which shadow these fields.
     */
    Activity act;
    Context context;
    /**
     * Request code for the settings screen; the activity's onActivityResult receives it when the
     * user returns from goToSettings.
     */
    public static final int REQUEST_APP_SETTINGS = 167;
    public static final int REQUEST_CODE_UPDATE_PIC = 1;

    public Permission_helper(Context ctx, Activity activity) {
        context = ctx;
        act = activity;
    }

    /**
     * Codes passed to requestPermissions and handed back in the activity's
     * onRequestPermissionsResult, so the activity can tell the three requests apart.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public static final int PERMISSIONS_REQUEST_CAMERA = 2;
    public static final int PERMISSIONS_REQUEST_STORAGE = 3;

    /**
     * Manifest permission names, used both for the system checks and as keys in the
     * permissions_requested preferences file.
     */
    public static String PERMISSIONS_CONTACT = Manifest.permission.READ_CONTACTS;
    public static String PERMISSIONS_CAMERA = Manifest.permission.CAMERA;
    public static String PERMISSIONS_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    /**
     * When the camera is granted, the QR decoder fragment is shown at once. Otherwise the branches
     * run in order, so a due rationale wins over the permanent-denial check, and only a
     * never-requested permission reaches the system request. Example: on the first call, not
     * granted, no rationale and requested() false, so request() records CAMERA and asks for it.
     */
    public void permission_camera(final Context ctx, final Activity act, FragmentActivity fra_act) {
        if (ContextCompat.checkSelfPermission(ctx, PERMISSIONS_CAMERA)
                == PackageManager.PERMISSION_GRANTED) {

            try {
                FragmentManager fragmentManager = fra_act.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                DecoderActivity_fragment qr_scan = new DecoderActivity_fragment();
                // replace removes whatever fragment is in content_frame before the decoder is
                // added.
                fragmentTransaction.replace(R.id.content_frame, qr_scan);
                // Unlike commit(), this does not throw once the activity state is saved, but the
                // change may then be lost if the activity is recreated.
                fragmentTransaction.commitAllowingStateLoss();
            }catch (IllegalStateException ise){

            }


        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this.act,
                PERMISSIONS_CAMERA)) {

            // Its Request button calls request(), which asks again and keeps the requested flag
            // set.
            cameraPermissionExplanationDialog(ctx, act);
            Toast.makeText(ctx, "denied", 2000).show();

        } else if (ContextCompat.checkSelfPermission(ctx,
                PERMISSIONS_CAMERA) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(act,
                PERMISSIONS_CAMERA) && requested(act, PERMISSIONS_CAMERA)) {
            // Not granted with no rationale due after an earlier request means a permanent
            // denial; before the first request the else branch asks.
            cameraPermissionReallyDeclinedDialog(ctx, act);

        } else {
            // Reached only when no rationale is due and requested() is false, that is, the first
            // time. request() sets the flag, so a later silent denial lands on the declined
            // dialog.
            request(act, PERMISSIONS_CAMERA, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    /**
     * Uses the same order as the camera path, but everything sits under a not-granted test, so
     * when storage is already granted the method returns without any action.
     */
    public void permission_Storage(final Context ctx, final Activity act) {
        if (ContextCompat.checkSelfPermission(ctx, PERMISSIONS_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                    PERMISSIONS_STORAGE)) {
                storagePermissionExplanationDialog(ctx, act);

            } else if (ContextCompat.checkSelfPermission(ctx,
                    PERMISSIONS_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(act,
                    PERMISSIONS_STORAGE) && requested(act, PERMISSIONS_STORAGE)) {
                // The flag is set and no rationale is due, so the system will no longer prompt and
                // only the settings page can grant storage.
                storagePermissionReallyDeclinedDialog(ctx, act);

            } else {

                // First request; the flag is recorded before the system dialog opens.
                request(act, PERMISSIONS_STORAGE, PERMISSIONS_REQUEST_STORAGE);

            }
        }
    }

    /**
     * Follows the camera order; when contacts access is granted, it constructs a ContactsFetcher
     * with ctx instead of showing a fragment.
     */
    public void permission_contact(final Context ctx, final Activity act) {

        if (ContextCompat.checkSelfPermission(ctx, PERMISSIONS_CONTACT) == PackageManager.PERMISSION_GRANTED) {
            ContactsFetcher contactsFetcher = new ContactsFetcher(ctx);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                PERMISSIONS_CONTACT)) {
            contactsPermissionExplanationDialog(ctx, act);

        } else if (ContextCompat.checkSelfPermission(ctx,
                PERMISSIONS_CONTACT) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(act,
                PERMISSIONS_CONTACT) && requested(act, PERMISSIONS_CONTACT)) {
            contactsPermissionReallyDeclinedDialog(ctx, act);

        } else {
            request(act, PERMISSIONS_CONTACT, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
    }

    /**
     * Built on the first explanation call with that call's context, then reused by all three
     * explanation methods; later ctx arguments play no part in it. Each call overwrites the title,
     * message and positive button, so the dialog always reflects the permission of the latest
     * call.
     */
    private AlertDialog explanationDialog;

    public void cameraPermissionExplanationDialog(final Context ctx, final Activity act) {
        Log.v("Permission Helper", "AlertDialog method(String) has been called");

        if (explanationDialog == null) {

            explanationDialog = (new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)).setTitle("Allow G-DM the camera permission?").create();
        }
        // The dialog is shared between permissions, so the title is refreshed each time
        explanationDialog.setTitle("Allow G-DM the camera permission?");
        // setButton replaces any listener left by an earlier call, so Request asks for the camera
        // even if the dialog last served storage or contacts.
        explanationDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                request(act, PERMISSIONS_CAMERA, PERMISSIONS_REQUEST_CAMERA);


            }
        });

        explanationDialog.setMessage("This allows G-DM to open Camera ");
        explanationDialog.show();
    }

    /**
     * Builds a new dialog on each call. Ok leaves for the app's settings page through goToSettings
     * and Cancel just closes it; no request is made here, since the system would not prompt again.
     */
    public void cameraPermissionReallyDeclinedDialog(final Context ctx, final Activity act) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
        alertDialogBuilder.setMessage("Camera permission is not available, please enable in permission settings.");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        goToSettings(act);

                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Storage version of the shared explanation dialog; Request asks again for
     * WRITE_EXTERNAL_STORAGE under PERMISSIONS_REQUEST_STORAGE.
     */
    public void storagePermissionExplanationDialog(final Context ctx, final Activity act) {
        Log.v("Permission Helper", "AlertDialog method(String) has been called");

        if (explanationDialog == null) {

            explanationDialog = (new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)).setTitle("Allow G-DM the storage permission?").create();
        }
        explanationDialog.setTitle("Allow G-DM the storage permission?");
        explanationDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                request(act, PERMISSIONS_STORAGE, PERMISSIONS_REQUEST_STORAGE);


            }
        });

        explanationDialog.setMessage("This allows G-DM to access storage ");
        explanationDialog.show();
    }

    /**
     * Storage counterpart of the declined dialog, also built fresh on each call, with Ok leading
     * to the settings page.
     */
    public void storagePermissionReallyDeclinedDialog(final Context ctx, final Activity act) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
        alertDialogBuilder.setMessage("Storage permission is not available, please enable in permission settings.");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        goToSettings(act);

                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Contacts version of the shared explanation dialog; Request asks again for READ_CONTACTS
     * under PERMISSIONS_REQUEST_READ_CONTACTS.
     */
    public void contactsPermissionExplanationDialog(final Context ctx, final Activity act) {
        Log.v("Permission Helper", "AlertDialog method(String) has been called");

        if (explanationDialog == null) {

            explanationDialog = (new AlertDialog.Builder(ctx, R.style.AlertDialogStyle)).setTitle("Allow G-DM the contacts permission?").create();
        }
        explanationDialog.setTitle("Allow G-DM the contacts permission?");
        explanationDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                request(act, PERMISSIONS_CONTACT, PERMISSIONS_REQUEST_READ_CONTACTS);


            }
        });

        explanationDialog.setMessage("This allows G-DM to read contacts ");
        explanationDialog.show();
    }

    /**
     * Contacts counterpart of the declined dialog: Ok opens the settings page and Cancel dismisses
     * it.
     */
    public void contactsPermissionReallyDeclinedDialog(final Context ctx, final Activity act) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
        alertDialogBuilder.setMessage("Contacts permission is not available, please enable in permission settings.");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        goToSettings(act);

                    }
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks for the permission and notes that it was asked for, which tells a permanent denial
     * apart from a permission never requested (no rationale is due for either).
     */
    private static void request(Activity at, String permission, int requestCode) {
        // commit() writes synchronously, so the flag is stored before the system prompt appears.
        // Nothing here ever clears it, so it stays true for the life of the app's data.
        at.getSharedPreferences("permissions_requested", Context.MODE_PRIVATE).edit().putBoolean(permission, true).commit();
        // This is the framework Activity.requestPermissions, available from API 23; the answer
        // arrives later at the activity's onRequestPermissionsResult with requestCode.
        at.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Reads the flag written by request(); a permission never asked for has no key and returns the
     * false default.
     */
    private static boolean requested(Activity at, String permission) {
        return at.getSharedPreferences("permissions_requested", Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    private void goToSettings(Activity at) {

        // The package: URI points the details screen at this app, using the package name of the
        // constructor's context.
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // The settings screen starts in this task, so its result arrives when the user comes back.
        // The settings screen reports no grant state back, so permissions have to be checked again
        // afterwards.
        at.startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }
}
