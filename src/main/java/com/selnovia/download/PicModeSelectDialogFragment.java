/*
 * Shows a plain list dialog of the pic_modes strings. A tap closes the dialog and passes the
 * tapped string to the registered listener.
 */
package com.selnovia.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether the profile picture comes from the camera or the gallery, and hands the chosen
 * label (an entry of R.array.pic_modes) to the listener.
 */
public class PicModeSelectDialogFragment extends DialogFragment {

    /**
     * Set by the caller through the setter and not saved with the fragment, so after a recreate it
     * is null and a tap is ignored.
     */
    private IPicModeSelectListener iPicModeSelectListener;

    /**
     * The framework needs an empty public constructor to recreate the fragment.
     */
    public PicModeSelectDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] picModes = getResources().getStringArray(R.array.pic_modes);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(picModes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (iPicModeSelectListener != null) {
                    // which indexes the same array the dialog shows, so it maps directly to the
                    // chosen label.
                    iPicModeSelectListener.onPicModeSelected(picModes[which]);
                }
            }
        });
        return builder.create();
    }

    public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
        this.iPicModeSelectListener = iPicModeSelectListener;
    }

    public interface IPicModeSelectListener {
        void onPicModeSelected(String mode);
    }
}
