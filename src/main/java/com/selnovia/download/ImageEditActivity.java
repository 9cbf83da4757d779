/*
 * Lets the user set a display name and profile picture and posts both to a server. When the
 * launching intent carries both "name" and "imgPath", the name is filled in and the picture is
 * fetched through the application's Volley ImageLoader, with Continue hidden behind a progress
 * wheel until that load ends. Tapping the picture opens a mode dialog whose choice launches
 * ImageCropActivity for a result, and the cropped file is decoded into the view. bmFromImageView
 * always mirrors the displayed bitmap and is what gets uploaded. Continue with a non-blank name
 * queues a POST of the JPEG image, the name and the stored phone number, then opens the menu
 * activity; the response values are saved through PreferenceHelper.
 */
package com.selnovia.download;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.widgets.ProgressWheel;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageEditActivity extends AppCompatActivity implements
		PicModeSelectDialogFragment.IPicModeSelectListener {
	/**
	 * Bitmap sent by uploadImage. It starts as the layout's drawable and is reassigned after every
	 * crop or server load, each time read back from the ImageView.
	 */
	public Bitmap bmFromImageView;
	public EditText txtEditName;
	public ImageView profileEdit;
	public Button continueButton;
	public String userName = "";
	public TextView toShare;
	public int PICK_IMAGE_REQUEST = 1;
	public Bitmap bitmap;
	/**
	 * Request code passed to ImageCropActivity and matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_UPDATE_PIC = 0x1;
	public int PICK_FROM_GALLERY = 1;
	ProgressWheel imageedit_pgbrdownload;
	public static final String TAG = "ImageViewActivity";
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	public String loginName = "";
	public String loginPath = "";
	public static String TAG1 = ImageEditActivity.class.getSimpleName();
	
	// ////// Posting Image
	String resultImageUpload = "";

	/**
	 * These fields hold the last parsed upload response. Only the path, name and number are
	 * written to preferences; result and imgstatus are only kept here.
	 */
	String imageStatusImageUpload = "";

	String imagePathImageUpload = "";

	String nameImageUpload = "";

	String numberImageUpload = "";

	// ////// Posting Image (end) //////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_edit);
		txtEditName = (EditText) findViewById(R.id.txtEditName);
		profileEdit = (ImageView) findViewById(R.id.iv_profileEdit);
		continueButton = (Button) findViewById(R.id.bt_Edit_continue);
		// The layout's initial drawable is captured so that tapping Continue without ever picking
		// an image still has a bitmap to upload. The cast requires that drawable to be a
		// BitmapDrawable.
		bmFromImageView = ((BitmapDrawable) profileEdit.getDrawable())
				.getBitmap();
		imageedit_pgbrdownload = (ProgressWheel) findViewById(R.id.imageedit_pgbrdownload);

		// Continue becomes visible once the server image loads or fails, or at once without both
		// extras below.
		imageedit_pgbrdownload.setVisibility(View.VISIBLE);
		continueButton.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		loginName = intent.getStringExtra("name");
		loginPath = intent.getStringExtra("imgPath");

		// Both extras are needed to load from the server. If either is missing, the wheel is
		// hidden and Continue is shown at once.
		if (loginName != null && loginPath != null) {
			txtEditName.setText(loginName);
			setImageandNameFromServer();
		} else {
			imageedit_pgbrdownload.setVisibility(View.INVISIBLE);
			continueButton.setVisibility(View.VISIBLE);
		}

		profileEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showAddProfilePicDialog();
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				userName = txtEditName.getText().toString();

				// Trimming rejects a name of only spaces, such as "   ". getParams also sends the
				// trimmed name.
				if (userName.trim().length() > 0) {
					// uploadImage only queues the request. The menu activity starts right away, so
					// the response is handled after navigation has already begun.
					uploadImage();

					Intent toShare = new Intent(ImageEditActivity.this,
							MainActivity_Residing_Menu.class);
					startActivity(toShare);

				} else {
					Toast.makeText(getApplicationContext(),
							"Plese enter your name", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// On RESULT_OK the crop screen returns the file path in the "image-path" extra. Other
		// result codes, apart from a cancel, carry a message in "error_msg".
		if (requestCode == REQUEST_CODE_UPDATE_PIC) {
			if (resultCode == RESULT_OK) {
				String mImagePath = result.getStringExtra("image-path");
				showCroppedImage(mImagePath);
			} else if (resultCode == RESULT_CANCELED) {
				// User cancelled the image capture
			} else {
				// Image capture failed, advise user
				String error_msg = result.getStringExtra("error_msg");
				Toast.makeText(this, error_msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Display Cropped photo on the screen
	 *
	 * @param mImagePath
	 */
	private void showCroppedImage(String mImagePath) {
		// A null path leaves both the shown image and bmFromImageView unchanged.
		if (mImagePath != null) {
			bitmap = BitmapFactory.decodeFile(mImagePath);
			profileEdit.setImageBitmap(bitmap);
			// The bitmap is re-read from the view so the upload source always matches what is
			// displayed.
			bmFromImageView = ((BitmapDrawable) profileEdit.getDrawable())
					.getBitmap();
		}
	}

	public String getStringImage(Bitmap bmp) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The image is compressed as JPEG at quality 50. Base64.DEFAULT wraps the output with line
		// breaks.
		bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		byte[] imageBytes = baos.toByteArray();
		String encodedImage = Base64
				.encodeToString(imageBytes, Base64.DEFAULT);

		return encodedImage;
	}

	/**
	 * Adds Profile Pic Dialog Fragment.
	 */
	@SuppressWarnings("deprecation")
	private void showAddProfilePicDialog() {
		PicModeSelectDialogFragment dialogFragment = new PicModeSelectDialogFragment();
		dialogFragment.setiPicModeSelectListener(this);
		dialogFragment.show(getFragmentManager(), "picModeSelector");
	}

	/**
	 * Capture Profile Pic from
	 *
	 * @param action
	 */
	private void actionProfilePic(String action) {
		Intent intent = new Intent(this, ImageCropActivity.class);
		intent.putExtra("ACTION", action);
		startActivityForResult(intent, ImageEditActivity.REQUEST_CODE_UPDATE_PIC);
	}

	/**
	 * Callback from PicModeSelectDialogFragment after user selection.
	 *
	 * @param item
	 */
	@Override
	public void onPicModeSelected(String item) {
		String action;
		// Any item other than "Camera", compared case-insensitively, selects the gallery.
		if (item.equalsIgnoreCase("Camera")) {
			action = "action-camera";
		} else {
			action = "action-gallery";
		}
		actionProfilePic(action);
	}

	/**
	 * Left empty, so the back button does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// Disable
	}

	public void uploadImage() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api-host.example/urlshare/mobenimagesend.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						System.out.println("Response From ImageUpload: "
								+ response);

						try {
							// getString throws when a key is missing. The preference saves are
							// reached only if all five keys are present; otherwise the error toast
							// is shown.
							JSONObject imageUploadResponse = new JSONObject(
									response.toString());

							resultImageUpload = imageUploadResponse
									.getString("result");
							imageStatusImageUpload = imageUploadResponse
									.getString("imgstatus");
							imagePathImageUpload = imageUploadResponse
									.getString("imgpath");
							nameImageUpload = imageUploadResponse
									.getString("name");
							numberImageUpload = imageUploadResponse
									.getString("phnumber");

							if (imagePathImageUpload != null
									&& nameImageUpload != null) {
								System.out
										.println("ImageUploadResponse imagePath: "
												+ imagePathImageUpload);
								System.out
										.println("ImageUploadResponse imagename: "
												+ nameImageUpload);
								System.out
										.println("ImageUploadResponse number: "
												+ numberImageUpload);

								PreferenceHelper.setUSER_IMAGE(
										getApplicationContext(),
										imagePathImageUpload);

								PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(
										getApplicationContext(),
										nameImageUpload);

								PreferenceHelper
										.setUSER_NUMBER_FROM_IMGUPLOAD(
												getApplicationContext(),
												numberImageUpload);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ImageEditActivity.this,
									R.string.Unexpectederroroccurred,
									Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// String.valueOf turns a null error message into the text "null" instead
						// of passing null to the toast.
						Toast.makeText(ImageEditActivity.this,
								String.valueOf(volleyError.getMessage()),
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley calls getParams when it builds the request body. The image and name are
				// therefore read at that moment, not when uploadImage was called.
				String image = getStringImage(bmFromImageView);
				String name = txtEditName.getText().toString().trim();
				String numberWCode = PreferenceHelper
						.getPHONE_WITH_CODE(getApplicationContext());

				// Hashtable rejects null values, so the bitmap encoding, the name and the stored
				// phone number must all be non-null.
				Map<String, String> params = new Hashtable<String, String>();
				params.put("image", image);
				params.put("name", name);
				params.put("number", numberWCode);

				return params;
			}

		};

		GDMApplication.getInstance().addToRequestQueue(stringRequest, TAG);
	}

	public void setImageandNameFromServer() {

		ImageLoader imageLoader = GDMApplication.getInstance().getImageLoader();

		imageLoader.get(loginPath, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a load failure the default picture stays, and Continue is shown so the user
				// is not blocked.
				Log.e(TAG1, "Image Load Error: " + error.getMessage());
				imageedit_pgbrdownload.setVisibility(View.INVISIBLE);
				continueButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
				// ImageLoader can call onResponse with a null bitmap before the network load
				// completes. The wheel is hidden only once a real bitmap arrives.
				if (response.getBitmap() != null) {

					imageedit_pgbrdownload.setVisibility(View.INVISIBLE);
					continueButton.setVisibility(View.VISIBLE);

					profileEdit.setImageBitmap(response.getBitmap());
					bmFromImageView = ((BitmapDrawable) profileEdit
							.getDrawable()).getBitmap();
				}
			}
		});

	}

}
