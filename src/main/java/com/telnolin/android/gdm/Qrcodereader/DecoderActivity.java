/*
 * Runs a full-screen QR scanner as an activity. The reader view passes each decoded text to
 * onQRCodeRead. Text that passes URL validation is sent as the data of a VIEW intent to
 * MainActivity_Residing_Menu, then shown in a dialog with a short vibration. While that dialog is
 * showing, further reads are ignored, so a code held in front of the camera launches only one
 * activity. Camera preview follows onResume and onPause, and the ad banner built in onCreate is
 * destroyed in onDestroy.
 */
package com.telnolin.android.gdm.Qrcodereader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.selnovia.download.R;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;

public class DecoderActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {

    private QRCodeReaderView mydecoderview;
    String qrcode_link;
    Vibrator v;
    /**
     * Created once in onCreate and reused for every read. onQRCodeRead checks whether it is
     * showing, so it must exist before the first scan arrives.
     */
    private AlertDialog mDialog;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoder);
        mydecoderview = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mydecoderview.setOnQRCodeReadListener(this);
        v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        mDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        facebook_adbanner_height_90();
    }


    public void onQRCodeRead(String text, PointF[] points) {
        if (!mDialog.isShowing()) {
            if (!text.equalsIgnoreCase("") && URLValidation(text)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setClass(DecoderActivity.this, MainActivity_Residing_Menu.class);
                i.putExtra("Url_frm_decoder", "you");
                i.setData(Uri.parse(text));
                startActivity(i);
                if (text != null) {
                    mDialog.setTitle("Ipaddress fetched...");
                    mDialog.setMessage(text);
                    mDialog.show();
                }
                // A 50 ms vibration confirms the scan.
                v.vibrate(50);
            } else {
                Toast.makeText(DecoderActivity.this, "Invalid url", Toast.LENGTH_SHORT).show();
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
    protected void onResume() {
        super.onResume();
        // Preview runs only between onResume and onPause, so the camera does not keep streaming
        // while the activity is hidden.
        mydecoderview.getCameraManager().startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mydecoderview.getCameraManager().stopPreview();
    }

    @Override
    protected void onDestroy() {
        // The banner made in onCreate goes with this activity.
        adView.destroy();
        super.onDestroy();
    }

    public boolean URLValidation(String text) {
        return URLUtil.isValidUrl(text);
    }

    public void facebook_adbanner_height_90() {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.qr_adViewContainer);
        // This assigns the adView that onDestroy destroys, so onCreate must call this method
        // before the activity can be destroyed.
        adView = new AdView(this, "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
        adContainer.addView(adView);
        adView.loadAd();
    }
}
