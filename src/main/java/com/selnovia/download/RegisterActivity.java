/*
 * Runs the sign-up screen: it fills the country code from the SIM when one is present, collects
 * phone number, e-mail, password and profile name, and validates them before starting GCM
 * registration. A valid submit saves the full number and e-mail through PreferenceHelper and
 * copies the form into the static _name, _number, _email and _password fields, since the register
 * call itself is passed only the context and sender ID. The profile picture goes from the image
 * view's click through PicModeSelectDialogFragment to ImageCropActivity and back via
 * onActivityResult, which decodes the cropped file into the view. A skip button instead records
 * the skip flag and opens the main menu screen.
 */
package com.selnovia.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.shareurltocontacts.simstatehelper.SimStateHelper;
import com.telnolin.android.gdm.volley.helper.VolleyHelper;
import com.telnolin.android.gdm.widgets.ProgressWheel;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;

public class RegisterActivity extends AppCompatActivity implements PicModeSelectDialogFragment.IPicModeSelectListener {
	public static final String TAG = "RegisterActivity";
	/**
	 * Static, so the wheel and the accepted form values can be reached without this instance; each
	 * onCreate replaces the wheel reference, and the four strings stay null until a submit passes
	 * every check.
	 */
	public static ProgressWheel register_ProgressWheel;
	public static String _name, _number, _email, _password;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();

	// Internet detector
	ConnectionDetector cd;

	AsyncTask<Void, Void, Void> mRegisterTask;

	// EditText
	public EditText txtCcode, txtNumber, txtEmail, txtPassword, txtName;
	public ImageView profileEdit;
	public Bitmap bitmap;
	VolleyHelper volleyHelper;
	String resultImageUpload = "";
	String imageStatusImageUpload = "";
	String imagePathImageUpload = "";
	String nameImageUpload = "";
	String numberImageUpload = "";

	String imagePathImageUploadThumb = "";
	String imagePathImageUploadThumbNot = "";

	public String _code = "";
	public String _getCode = "";

	public String concat1 = "";
	public String concat2 = "";

	public String name = "";
	public String number = "";
	public String email = "";
	public String code = "";
	public String num = "";
	public String pass = "";

	// Button
	Button btnRegister, btn_skip;

	// TextView
	TextView txtRegister;

	// Check flag vlaue
	public static boolean skip_checker = false;

	/**
	 * Stays false until a cropped picture has been shown, telling a chosen photo apart from the
	 * layout's default image; being static, it keeps that value in later instances in the same
	 * process.
	 */
	public static boolean isFromCropFunction = false;
	public static String TAG1 = RegisterActivity.class.getSimpleName();

	public static final int REQUEST_CODE_UPDATE_PIC = 0x1;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Holds the bitmap last read back from profileEdit.
	 */
	public static Bitmap bmFromImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		/**
		 * Set view to activity_register.xml
		 */
		setContentView(R.layout.activity_register);

		cd = new ConnectionDetector(getApplicationContext());

		// Without a connection only a warning is shown; setup continues so the form is still
		// usable, and the register button checks again on each press.
		if (!cd.isConnectingToInternet()) {
			openAlertMaterialNetwork();
		}

		if ("https://api.example/urlshare/mobenregisterimg.php" == null
				|| "YOUR_GCM_SENDER_ID" == null
				|| "https://api.example/urlshare/mobenregisterimg.php".length() == 0
				|| "YOUR_GCM_SENDER_ID".length() == 0) {
			// GCM Sender ID / Server URL is not set
			alert.showAlertDialog(RegisterActivity.this,
					"Configuration Error!",
					"Please set your Server URL and GCM Sender ID", false);
			return;
		}
		// All UI elements
		txtRegister = (TextView) findViewById(R.id.tv_register);
		txtCcode = (EditText) findViewById(R.id.txtCode);
		txtNumber = (EditText) findViewById(R.id.txtNumber);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtName = (EditText) findViewById(R.id.txtEditName);
		profileEdit = (ImageView) findViewById(R.id.iv_profileEdit);
		btnRegister = (Button) findViewById(R.id.btn_register);
		register_ProgressWheel = (ProgressWheel) findViewById(R.id.register_pgbrdownload);
		btn_skip = (Button) findViewById(R.id.btn_skip);

		// Small-text hints
		txtNumber.setHint(Html.fromHtml("<small>Phone Number</small>"));
		txtEmail.setHint(Html.fromHtml("<small>E-mail</small>"));
		txtPassword.setHint(Html.fromHtml("<small>Password</small>"));
		txtName.setHint(Html.fromHtml("<small>Profile Name</small>"));

		// Written on every creation of this screen, whether or not registration later succeeds.
		PreferenceHelper.setREGISTER_FLAG_STATUS(getApplicationContext(),
				"registerEntered");

		Boolean simstate = SimStateHelper.getDeviceInfo(RegisterActivity.this);

		// With no SIM the code must be typed by hand, so the field starts as "+" with the cursor
		// after it; with a SIM the field is locked to the code returned by
		// SimStateHelper.GetCountryZipCode so the user cannot change it.
		if (simstate == false) {
			// No SIM: let the user enter the country code
			txtCcode.setEnabled(true);
			txtCcode.setText("+");
			txtCcode.setSelection(txtCcode.getText().length());
		} else {

			txtCcode.setEnabled(false);
			_getCode = SimStateHelper.GetCountryZipCode(RegisterActivity.this);
			txtCcode.setText("+" + _getCode);
		}

		// The cast needs the layout's default image to be a BitmapDrawable, otherwise this throws
		// ClassCastException during onCreate.
		bmFromImageView = ((BitmapDrawable) profileEdit.getDrawable())
				.getBitmap();

		profileEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddProfilePicDialog();
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!cd.isConnectingToInternet()) {
					// Internet Connection is not present
					openAlertMaterialNetwork();
				} else {

					code = txtCcode.getText().toString();
					num = txtNumber.getText().toString();
					email = txtEmail.getText().toString();
					pass = txtPassword.getText().toString();
					name = txtName.getText().toString();

					// The country name is looked up and stored before the empty-field check, so
					// even a rejected attempt overwrites the stored country preference.
					String prefCcode = getNameFromCCode();
					PreferenceHelper.setCOUNTRY_CODE_PREF(
							getApplicationContext(), prefCcode);

					Boolean isEmailValid = checkForEmail(email);
					Boolean isPasswordValid = isValidPassword(pass);

					// More than one character is required for the code so that something follows
					// the "+", which also keeps code.substring(1) in numberConcat within range;
					// "+" alone fails, "+1" passes.
					if (code.trim().length() > 1 && num.trim().length() > 0
							&& email.trim().length() > 0
							&& pass.trim().length() > 0
							&& name.trim().length() > 0) {
						// When all fields are filled, the e-mail and password results are acted on
						// separately, so each bad field gets its own toast and is cleared; the
						// progress wheel is shown only when both pass.
						if (isEmailValid && isPasswordValid) {
							register_ProgressWheel.setVisibility(View.VISIBLE);
							number = numberConcat();
							// numberConcat has told the user the number is too short or too long;
							// nothing is stored or sent.
							if (number.length() == 0) {
								register_ProgressWheel.setVisibility(View.INVISIBLE);
								return;
							}

							PreferenceHelper.setPHONE_WITH_CODE(
									getApplicationContext(), number);
							PreferenceHelper.setEMAIL_ID(
									getApplicationContext(), email);

							_name = name;
							_number = number;
							_email = email;
							_password = pass;

							GCMRegistrar
									.getRegistrationId(RegisterActivity.this);
							GCMRegistrar
									.register(RegisterActivity.this,
											"YOUR_GCM_SENDER_ID");
						}

						if (!isEmailValid) {
							Toast.makeText(RegisterActivity.this,
									"Invalid Email", Toast.LENGTH_SHORT).show();
							txtEmail.setText("");
						}
						if (!isPasswordValid) {
							Toast.makeText(RegisterActivity.this,
									"Password too short", Toast.LENGTH_SHORT)
									.show();
							txtPassword.setText("");
						}
					} else {
						openAlertMaterialEmptyCheck();
					}
				}
			}
		});
		btn_skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				final Dialog dlg_skip = new Dialog(RegisterActivity.this,
						R.style.Dialog_error);
				dlg_skip.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg_skip.setContentView(R.layout.dialog_skip);
				dlg_skip.setCanceledOnTouchOutside(false);

				Button yes = (Button) dlg_skip
						.findViewById(R.id.dilog_forgot_ok_button);
				Button no = (Button) dlg_skip
						.findViewById(R.id.dilog_forgot_cancel_button);

				yes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg_skip.dismiss();

						// skip_checker is static, so after the first confirmation in this process
						// later confirmations only dismiss the dialog without opening the menu
						// again.
						if (skip_checker == false) {
							skip_checker = true;
							PreferenceHelper
									.setSKIP_FLAG_STATUS(RegisterActivity.this,
											skip_checker);
							Intent iii = new Intent(RegisterActivity.this,
									MainActivity_Residing_Menu.class);
							startActivity(iii);
						}
					}
				});

				no.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg_skip.dismiss();
					}
				});

				dlg_skip.show();
			}
		});

		txtRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switching to Login screen
				Intent toLoginActivity = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(toLoginActivity);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Only the crop request started by actionProfilePic is handled; on RESULT_OK the path is
		// read from the "image-path" extra, and other non-cancel codes read a message from
		// "error_msg".
		switch (requestCode) {
		case REQUEST_CODE_UPDATE_PIC:
			if (resultCode == Activity.RESULT_OK) {
				String mImagePath = result.getStringExtra("image-path");
				showCroppedImage(mImagePath);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// cancelled by user
			} else {
				// something went wrong with crop
				String errorMsg = result.getStringExtra("error_msg");
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void showCroppedImage(String mImagePath) {
		// A null path leaves the current picture and isFromCropFunction untouched.
		if (mImagePath != null) {
			bitmap = BitmapFactory.decodeFile(mImagePath);
			profileEdit.setImageBitmap(bitmap);

			// Re-read from the view so bmFromImageView matches what is displayed.
			bmFromImageView = ((BitmapDrawable) profileEdit.getDrawable())
					.getBitmap();

			isFromCropFunction = true;
		}
	}

	/**
	 * Compresses to JPEG at quality 70 out of 100 and Base64-encodes the bytes; Base64.DEFAULT
	 * wraps the output with line breaks, so longer images give a multi-line string.
	 */
	public static String getStringImage(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		byte[] imageBytes = baos.toByteArray();
		String encodedImage = Base64.encodeToString(imageBytes,
				Base64.DEFAULT);
		return encodedImage;
	}

	/**
	 * shows a dialog with pic upload modes
	 */
	private void showAddProfilePicDialog() {
		PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
		dialogFragment.setiPicModeSelectListener(this);
		dialogFragment.show(getFragmentManager(), "picModeSelector");
	}

	/**
	 * start capture/gallery pick activity
	 *
	 * @param action
	 */
	private void actionProfilePic(String action) {
		Intent i = new Intent(this, ImageCropActivity.class);
		i.putExtra("ACTION", action);
		startActivityForResult(i, REQUEST_CODE_UPDATE_PIC);
	}

	@Override
	public void onPicModeSelected(String mode) {
		// Any mode other than "Camera", compared case-insensitively, falls back to the gallery
		// action.
		actionProfilePic(mode.equalsIgnoreCase("Camera") ? "action-camera"
				: "action-gallery");
	}

	/**
	 * Joins the code without its leading "+" and the typed number, accepting the result only at 6
	 * to 15 characters; otherwise it toasts, clears the number field and returns "". Example: code
	 * "+91" with num "98765" gives "9198765" (7 characters), accepted; code "+1" with num "234"
	 * gives "1234" (4), rejected as too short.
	 */
	public String numberConcat() {

		String tempCode = code.substring(1);
		concat1 = tempCode.concat(num);
		// Reset on each call so a rejected attempt returns "" rather than a previous number.
		concat2 = "";

		if (concat1.length() < 6 && num.length() != 0) {
			Toast.makeText(this, "Number is too Short", Toast.LENGTH_SHORT)
					.show();
			txtNumber.setText("");
		} else if (concat1.length() > 15) {
			Toast.makeText(this, "Number is too long", Toast.LENGTH_SHORT)
					.show();
			txtNumber.setText("");
		} else {
			concat2 = concat2.concat(concat1);
		}
		return concat2;
	}

	/**
	 * Each entry of the CountryCodes array is split on commas, its first field is compared with
	 * the typed code minus its "+", and the second field of the first match is returned; "" comes
	 * back when nothing matches.
	 */
	public String getNameFromCCode() {

		String CountryCodeName = "";
		String[] rl = getResources().getStringArray(R.array.CountryCodes);
		// Strip the leading "+" if there is one
		String CountryCode = code.length() > 0 ? code.substring(1).trim() : "";

		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[0].trim().equals(CountryCode.trim())) {
				CountryCodeName = g[1];
				break;
			}
		}

		return CountryCodeName;

	}

	public boolean checkForEmail(String emailEditText) {
		return Patterns.EMAIL_ADDRESS.matcher(emailEditText).matches();
	}

	/**
	 * Strictly more than six characters: "abcdef" (6) is rejected, "abcdefg" (7) passes; the
	 * content itself is not checked.
	 */
	public boolean isValidPassword(String password) {
		return password.length() > 6;
	}

	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// for donot let back button pressed

	}
	
	/**
	 * Both alert helpers show a one-button dialog whose button only dismisses it, so the user
	 * stays on this screen to retry.
	 */
	private void openAlertMaterialNetwork() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
				R.style.AlertDialogStyle);
		// set dialog message
		alertDialogBuilder.setMessage(R.string.networkcheckdialog);
		alertDialogBuilder.setPositiveButton(R.string.materialDialogok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void openAlertMaterialEmptyCheck() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
				R.style.AlertDialogStyle);
		// set dialog message
		alertDialogBuilder.setMessage(R.string.emptycheckdialog);
		alertDialogBuilder.setPositiveButton(R.string.materialDialogok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
