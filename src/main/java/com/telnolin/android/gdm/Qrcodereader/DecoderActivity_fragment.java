/*
 * Hosts the same QR scan flow as a support fragment. The reader view reports each decoded text to
 * onQRCodeRead. A valid URL is sent as VIEW data to MainActivity_Residing_Menu, then shown in a
 * dialog with a short vibration, and further reads are dropped while that dialog is showing. Each
 * view creation also raises the static isFromDecoder flag and lowers
 * Custom_search.isFromCustomSearch, two statics that other classes can read. Preview follows
 * onResume and onPause, and each view's ad banner is destroyed together with that view.
 */
package com.telnolin.android.gdm.Qrcodereader;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selnovia.download.R;
import com.telnolin.android.gdm.activities.Custom_search;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

public class DecoderActivity_fragment extends Fragment implements QRCodeReaderView.OnQRCodeReadListener {
    private QRCodeReaderView mydecoderview;
    String qrcode_link;
    Vibrator v;
    View rootview;
    private AlertDialog mDialog;
    private AdView adView;
    /**
     * Set true on every view creation and never reset in this class; because it is static, it
     * outlives any single fragment instance.
     */
    public static boolean isFromDecoder=false;

    public DecoderActivity_fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.activity_decoder, container, false);
        isFromDecoder = true;

        mydecoderview = (QRCodeReaderView) rootview.findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
        v = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
        // The dialog is rebuilt with each view, and onQRCodeRead depends on it, so reads can only
        // be handled after onCreateView has run.
        mDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle).create();
        facebook_adbanner_height_90();
        // Opening the scanner clears the search screen's static flag.
        Custom_search.isFromCustomSearch = false;
        return rootview;

    }


    public void onQRCodeRead(String text, PointF[] points) {
        if (!mDialog.isShowing()) {
            // Same test as the activity: empty text or text that URLUtil rejects only shows the
            // "Invalid url" toast.
            if (!text.equalsIgnoreCase("") && URLValidation(text)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClass(getActivity(), MainActivity_Residing_Menu.class);
                i.putExtra("Url_frm_decoder", "you");
                i.setData(Uri.parse(text));
                startActivity(i);
                if (text != null) {
                    mDialog.setTitle("Ipaddress fetched...");
                    mDialog.setMessage(text);
                    mDialog.show();
                }
                // A 50 ms vibration marks a successful read.
                v.vibrate(50);
            } else {
                Toast.makeText(getActivity(), "Invalid url", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void cameraNotFound() {

    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    public void onResume() {
        super.onResume();
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    public void onDestroyView() {
        // Each view creation makes a new banner, so each goes with its view.
        adView.destroy();
        super.onDestroyView();
    }

    public boolean URLValidation(String text) {
        return URLUtil.isValidUrl(text);
    }

    public void facebook_adbanner_height_90() {
        // Looks up the container through rootview, so this must run after the inflate in
        // onCreateView; the banner it stores is the one onDestroyView destroys.
        RelativeLayout adContainer = (RelativeLayout) rootview.findViewById(R.id.qr_adViewContainer);
        adView = new AdView(getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        adContainer.addView(adView);
        adView.loadAd();
    }

}
