/*
 * Runs the phone-number login screen: it joins a country code and the typed number, then posts
 * number and password to the login endpoint, adding what GCMIntentService.loadFile returns, or "NO
 * FILE FOUND" when it returns null. A true/true answer stores profile data in PreferenceHelper and
 * opens MainActivity_Residing_Menu. A false/false answer starts GCM registration; the new id comes
 * back as a broadcast to mHandleGcmIDReceiver, which posts it to the replace endpoint with the
 * credentials kept in static fields. Network errors and any other answer hide the progress wheel
 * and notify the user.
 */
package com.selnovia.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.shareurltocontacts.simstatehelper.SimStateHelper;
import com.telnolin.android.gdm.volley.helper.VolleyHelper;
import com.telnolin.android.gdm.widgets.ProgressWheel;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that collects code, number and password; all three requests share the progress wheel,
 * incorrectLogin and the same error toasts for feedback.
 */
public class LoginActivity extends Activity {
	public static String TAG1 = LoginActivity.class.getSimpleName();// Login TAG
																	// Name
	public static String numberForGCMReplace = "";
	/**
	 * With numberForGCMReplace above, holds the credentials of the latest login request;
	 * mHandleGcmIDReceiver reuses them, so a login request must have run before its broadcast
	 * arrives.
	 */
	public static String passwordForGCMReplace = "";
	/**
	 * Set true just before GCMRegistrar.register is called from either login answer.
	 */
	static boolean isLoginRegistered = false;
	static String idFromOnRegistered = "";
	/**
	 * Result of GCMIntentService.loadFile at the last login tap; null picks the without-file
	 * request.
	 */
	public static String fileCheckLogin = "";
	/**
	 * Raw password text taken from the field on each tap and passed to the login request.
	 */
	public static String passLogin = "";
	/**
	 * Country digits joined with the number by numberConcat, or "" when the length check fails.
	 */
	public static String numberLogin = "";
	/**
	 * et_emailForPassword is reassigned each time a forgot-password dialog is built.
	 */
	public EditText txtLoginCode, txtLoginNumber, txtLoginPassword,et_emailForPassword;
	public TextView txtIncorrectLogin,forgot_password;
	public Button loginButton;
	GCMIntentService gcmIntentService;
	/**
	 * Checked once in onCreate and again on every login tap.
	 */
	ConnectionDetector cd;
	VolleyHelper volleyHelper;
	ProgressWheel login_pgbrdownload;
	AlertDialogManager alert = new AlertDialogManager();// class to attach
														// dialog
	static Context context;
	// url to send the credentials
	String url_to_sendcredentials_login = "https://api.example/urlshare/mobusermob.php";
	/**
	 * Receives the new GCM id after registration, posted by loginGcmreplace.
	 */
	String url_to_replace_gcmids = "https://api.example/urlshare/mobusergcmreplace.php";
	/**
	 * Tag under which all three requests join the app's queue.
	 */
	String tag_json_obj = "json_obj_req";

	/**
	 * Filled from the with-file login answer; as instance fields they keep values between
	 * attempts, so when a key is missing that field and the later ones keep the previous answer's
	 * values.
	 */
	String resultLoginWithFile = "";
	String imageStatusLoginWithFile = "";
	String imagePathLoginWithFile = "";
	String imagePathLoginWithFileThumb = "";
	String nameLoginWithFile = "";
	String gcmIdLoginWithFile = "";
	String imagePathLoginWithFileThumbNot = "";
	/**
	 * Filled from the without-file login answer, with the same carry-over between attempts.
	 */
	String resultLoginWithOutFile = "";
	String imageStatusLoginWithOutFile = "";
	String imagePathLoginWithOutFile = "";
	String imagePathLoginWithOutFileThumb = "";
	String imagePathLoginWithOutFileThumbNot = "";
	String nameLoginWithOutFile = "";
	String gcmIdLoginWithOutFile = "";
	/**
	 * Filled from the replace answer; gcmIdLoginGcmReplace is read from the "gcmIdUpdation" key,
	 * not "gcmId".
	 */
	String resultLoginGcmReplace = "";
	String imageStatusLoginGcmReplace = "";
	String imagePathLoginGcmReplace = "";
	String imagePathLoginGcmReplaceThumb = "";
	String imagePathLoginGcmReplaceThumbNot = "";
	String nameLoginGcmReplace = "";
	String gcmIdLoginGcmReplace = "";



	/**
	 * Dialing code from the SIM, without the "+"; stays "" when the code field is left editable.
	 */
	public String _getCodeLogin = "";
	/**
	 * Raw field text captured on each login tap; numberConcat and getNameFromCCodeLogin read
	 * codeLogin and numLogin from here, so they must run after the tap handler fills them.
	 */
	public String codeLogin = "";
	public String numLogin = "";
	public String concat1Login = "";
	public String concat2Login = "";
	public String pathToImageEdit = "";
	public String nameToImageEdit = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Marks the login screen as entered; a successful login later overwrites this with
		// "loginSuccess".
		PreferenceHelper.setLOGIN_FLAG_STATUS(getApplicationContext(),
				"loginEntered");
		// Only broadcasts sent by holders of the C2D_MESSAGE permission reach the receiver; it is
		// unregistered in onDestroy.
		registerReceiver(mHandleGcmIDReceiver, new IntentFilter(
				"gcmIdFromOnRegisteredToLogin"),
				Manifest.permission.C2D_MESSAGE, null);
		volleyHelper = new VolleyHelper();
		cd = new ConnectionDetector(getApplicationContext());

		// Being offline only shows a dialog; the screen is still built so the user can try again
		// later.
		if (!cd.isConnectingToInternet()) {
			openAlertMaterialNetwork();
		}
		getIntent().getStringExtra("status");

		txtLoginCode = (EditText) findViewById(R.id.txtLoginCode);
		txtLoginNumber = (EditText) findViewById(R.id.txtLoginNumber);
		txtLoginPassword = (EditText) findViewById(R.id.txtLoginPass);
		loginButton = (Button) findViewById(R.id.btn_login);
		
		forgot_password = (TextView) findViewById(R.id.forgot_password);

		login_pgbrdownload = (ProgressWheel) findViewById(R.id.login_pgbrdownload);
		
		// Html.fromHtml with small tags renders the hints smaller than typed text.
		txtLoginNumber.setHint(Html.fromHtml("<small>Phone Number</small>"));
        txtLoginPassword.setHint(Html.fromHtml("<small>Password</small>"));


		// Without a usable SIM state the code field is editable and starts as "+" with the cursor
		// after it; with one, the code comes from the SIM and the field is locked.
		Boolean simstate = SimStateHelper.getDeviceInfo(this);
		if (!simstate) {
			txtLoginCode.setEnabled(true);
			final String plus = "+";
			txtLoginCode.setText(plus);
			txtLoginCode.setSelection(txtLoginCode.getText().length());

		} else {
			txtLoginCode.setEnabled(false);
			_getCodeLogin = SimStateHelper.GetCountryZipCode(this);
			final String plus = "+";
			txtLoginCode.setText(plus + _getCodeLogin);

		}
		// Each tap builds a new dialog that outside touches do not dismiss.
		forgot_password.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				final Dialog dlg_forgot = new Dialog(LoginActivity.this,R.style.Dialog_error);
                dlg_forgot.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg_forgot.setContentView(R.layout.dialog_forgot_password);
                dlg_forgot.setCanceledOnTouchOutside(false);
                
                Button ok = (Button)dlg_forgot.findViewById(R.id.dilog_forgot_ok_button);
                et_emailForPassword = (EditText)dlg_forgot.findViewById(R.id.dilog_forgot_edittext);
                
                ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// A blank or whitespace-only email shakes the dialog and keeps it open;
						// otherwise the trimmed email is sent for recovery and the dialog closes.
						if(!et_emailForPassword.getText().toString().trim().equalsIgnoreCase(""))
						{
							String emailForPassword = et_emailForPassword.getText().toString().trim();
							
							volleyHelper.getEmailForPasswordRecovery(emailForPassword);
							dlg_forgot.dismiss();
							
						}
						else
						{
							Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.animation_shake);
							dlg_forgot.findViewById(R.id.forgot_pswd_parent).startAnimation(shake);
						}
						
					}
				});
                
                dlg_forgot.show();
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Connectivity is rechecked on every tap; offline taps only show the network
				// dialog.
				if (!cd.isConnectingToInternet()) {
					openAlertMaterialNetwork();
				} else {
					codeLogin = txtLoginCode.getText().toString();
					numLogin = txtLoginNumber.getText().toString();
					passLogin = txtLoginPassword.getText().toString();
					// The code needs more than one trimmed char, so a bare "+" fails; number and
					// password each need a non-blank char.
					if (codeLogin.trim().length() > 1
							&& numLogin.trim().length() > 0
							&& passLogin.trim().length() > 0) {
						// Shown before any request; every failure and error path hides it, but the
						// GCM registration branches leave it showing.
						login_pgbrdownload.setVisibility(View.VISIBLE);
						// The country name is stored before numberConcat checks the length, so it
						// is saved even for a rejected number.
						String prefCcodeL = getNameFromCCodeLogin();
						PreferenceHelper.setCOUNTRY_CODE_PREF(
								getApplicationContext(), prefCcodeL);
						// An out-of-range number comes back as "" after numberConcat has told the
						// user; nothing is then stored or sent.
						numberLogin = numberConcat();
						if (numberLogin.length() == 0) {
							login_pgbrdownload.setVisibility(View.INVISIBLE);
							return;
						}
						// Stored only after the length check has passed.
						PreferenceHelper.setPHONE_WITH_CODE(
								(getApplicationContext()), numberLogin);
						System.out
								.println("from login before volley:"
										+ numberLogin);

						// A null result selects the request that sends the literal "NO FILE FOUND"
						// as file_gcmId; any other value is sent unchanged.
						fileCheckLogin = GCMIntentService.loadFile();

						if (fileCheckLogin == null) {

							loginRequestWithoutFile("" + numberLogin, ""
									+ passLogin, "NO FILE FOUND");

						} else {
							loginRequestWithFile("" + numberLogin, ""
									+ passLogin,
									fileCheckLogin);

						}
					} else {
						openAlertMaterialEmptyCheck();
					}
				}
			}
		});
	}

	/**
	 * Drops the first char of codeLogin (the "+") and appends numLogin; the joined digits must be
	 * 6 to 13 chars. E.g. "+91" and "9876543210" give "919876543210", 12 chars, which is returned.
	 * "+1" and "234" give "1234", 4 chars: a "too short" toast, the number field is cleared and ""
	 * is returned. Over 13 chars gives the "too long" toast and "".
	 */
	public String numberConcat() {

		String temp_codeLogin = codeLogin.substring(1);
		concat1Login = temp_codeLogin.concat(numLogin);

		// Reset on each call so a rejected number leaves it empty.
		concat2Login = "";

		if ((concat1Login.length() < 6) && (numLogin.length() != 0)) {
			Toast.makeText(this, "Number is too Short", Toast.LENGTH_SHORT)
					.show();
			txtLoginNumber.setText("");
		} else if (concat1Login.length() > 13) {

			Toast.makeText(this, "Number is too long", Toast.LENGTH_SHORT)
					.show();
			txtLoginNumber.setText("");

		} else {
			concat2Login = concat2Login.concat(concat1Login);

		}

		return concat2Login;
	}

	/**
	 * Looks up the country name for codeLogin without its first char: each CountryCodes entry is
	 * split on commas, its first part compared to the code and its second part returned on the
	 * first match; "" when nothing matches.
	 */
	public String getNameFromCCodeLogin() {
		String CountryCodeName = "";
		String[] rl = getResources().getStringArray(R.array.CountryCodes);
		String CountryCode = (codeLogin.substring(1)).trim();

		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");

			if (g[0].trim().equals(CountryCode.trim())) {
				CountryCodeName = g[1];

				break;
			}
		}
		return CountryCodeName;
	}

	
		
	/**
	 * Posts number, password and the loaded file content as file_gcmId. The credentials are saved
	 * statically first so mHandleGcmIDReceiver can reuse them if the answer asks for GCM
	 * registration.
	 */
	public void loginRequestWithFile(final String number, final  String password, final String file) 
	{
		numberForGCMReplace = number;
		passwordForGCMReplace = password;

		StringRequest loginStringRequestWithFile = new StringRequest(
				com.android.volley.Request.Method.POST,
				url_to_sendcredentials_login,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseWithFile) {
						System.out.println("responseFromLoginWithFile"
								+ responseWithFile);
						try {
							// A JSONException stops the reads at the failing key; the rest keep
							// earlier values, starting as "", and the branches below see those.
							JSONObject loginResponseWithFile = new JSONObject(
									responseWithFile.toString());
							resultLoginWithFile = loginResponseWithFile
									.getString("result");
							imageStatusLoginWithFile = loginResponseWithFile
									.getString("imgstatus");
							imagePathLoginWithFile = loginResponseWithFile
									.getString("imgpath");
							nameLoginWithFile = loginResponseWithFile
									.getString("name");
							gcmIdLoginWithFile = loginResponseWithFile
									.getString("gcmId");
							imagePathLoginWithFileThumb = loginResponseWithFile
									.getString("imgpathThumb");
							imagePathLoginWithFileThumbNot = loginResponseWithFile
									.getString("imgpathThumbNot");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Both flags "true": profile data is stored, login, register and skip
						// flags are set, and the main menu opens with the image path.
						if (resultLoginWithFile.equals("true") && gcmIdLoginWithFile.equals("true")) {

							PreferenceHelper.setUSER_IMAGE(getApplicationContext(), imagePathLoginWithFile);
							PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), nameLoginWithFile);
							PreferenceHelper.setNUMBER_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), number);
							PreferenceHelper.setUSER_IMAGE_THUMB(getApplicationContext(), imagePathLoginWithFileThumb);
							PreferenceHelper.setUSER_IMAGE_THUMB_NOT(getApplicationContext(), imagePathLoginWithFileThumbNot);
							PreferenceHelper.setLOGIN_FLAG_STATUS(getApplicationContext(),"loginSuccess");
							PreferenceHelper.setREGISTER_FLAG_STATUS(getApplicationContext(), "registerSuccess");
							PreferenceHelper.setSKIP_FLAG_STATUS(GDMApplication._appContext,false);
							
							login_pgbrdownload.setVisibility(View.INVISIBLE);
							Intent intent = new Intent(LoginActivity.this,MainActivity_Residing_Menu.class);
							intent.putExtra("imgPath",imagePathLoginWithFile);
							intent.putExtra("from", "login");
							startActivity(intent);
							
						
						}
						else if (resultLoginWithFile.equals("false") && gcmIdLoginWithFile.equals("false"))
						{
							// Both "false": GCM registration starts and the wheel stays visible;
							// the id returns as a broadcast to mHandleGcmIDReceiver, which
							// finishes login through loginGcmreplace.
							isLoginRegistered = true;
							 GCMRegistrar.register(LoginActivity.this, "YOUR_GCM_SENDER_ID");	
								
						}
						else
						{
							// Any other pair, such as "true" with "false", counts as a failed
							// login.
							incorrectLogin();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("login with file volley error", error.toString());
						// Timeout and no-connection errors are told as network errors, any other
						// as unexpected; each hides the progress wheel.
						if (error instanceof TimeoutError
								|| error instanceof NoConnectionError) {

							Toast.makeText(GDMApplication._appContext,
							"Network Timeout Error, Please try again.",
							Toast.LENGTH_LONG).show();
							
							login_pgbrdownload.setVisibility(View.INVISIBLE);

						} else {
							Toast.makeText(GDMApplication._appContext,
									R.string.Unexpectederroroccurred,
									Toast.LENGTH_LONG).show();
							login_pgbrdownload.setVisibility(View.INVISIBLE);
						}

					}
				}) {

			// Sent as the POST form body.
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("number", number);
				params.put("password", password);
				params.put("file_gcmId", file);

				return params;
			}

		};

		// Volley's default timeout with one retry; the 1.0 backoff doubles the retry's timeout.
		loginStringRequestWithFile
				.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0F));

		// Adding request to request queue
		GDMApplication.getInstance().addToRequestQueue(
				loginStringRequestWithFile, tag_json_obj);

	}
	
				
	   /**
	    * Same request as loginRequestWithFile but with the fileDummy marker as file_gcmId; its
	    * answer has no branch that opens the main screen, so only the both-"false" case leads on,
	    * to GCM registration.
	    */
	   public void loginRequestWithoutFile(final String number, final  String password, final String fileDummy) 
	   {
		   numberForGCMReplace = number;
			passwordForGCMReplace = password;

		StringRequest loginStringRequestWithoutFile = new StringRequest(
				com.android.volley.Request.Method.POST,
				url_to_sendcredentials_login,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String responseWithoutFile) {
						System.out.println("responseFromLoginWithoutFile "
								+ responseWithoutFile);
						try {
							JSONObject loginResponseWithoutFile = new JSONObject(
									responseWithoutFile.toString());
							resultLoginWithOutFile = loginResponseWithoutFile
									.getString("result");
							imageStatusLoginWithOutFile = loginResponseWithoutFile
									.getString("imgstatus");
							imagePathLoginWithOutFile = loginResponseWithoutFile
									.getString("imgpath");
							nameLoginWithOutFile = loginResponseWithoutFile
									.getString("name");
							gcmIdLoginWithOutFile = loginResponseWithoutFile
									.getString("gcmId");
							imagePathLoginWithOutFileThumb = loginResponseWithoutFile
									.getString("imgpathThumb");
							imagePathLoginWithOutFileThumbNot = loginResponseWithoutFile
									.getString("imgpathThumbNot");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (resultLoginWithOutFile.equals("false") && gcmIdLoginWithOutFile.equals("false"))
						{
							isLoginRegistered = true;
							 GCMRegistrar.register(LoginActivity.this, "YOUR_GCM_SENDER_ID");	
							
						} 
						else
						{
							// Every answer other than both "false" ends here.
							incorrectLogin();
						
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Same handling as the with-file error listener, without the log line.
						if (error instanceof TimeoutError
								|| error instanceof NoConnectionError) {

							Toast.makeText(GDMApplication._appContext,
									"Network Timeout Error, Please try again.",
									Toast.LENGTH_LONG).show();
							
							login_pgbrdownload.setVisibility(View.INVISIBLE);

						} else {
							Toast.makeText(GDMApplication._appContext,
									R.string.Unexpectederroroccurred,
									Toast.LENGTH_LONG).show();
							login_pgbrdownload.setVisibility(View.INVISIBLE);
						}

					}
				}) {

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("number", number);
				params.put("password", password);
				params.put("file_gcmId", fileDummy);

				return params;
			}

		};

		// With Volley's 2500 ms default timeout this waits 2500 ms, then 5000 ms on its single
		// retry.
		loginStringRequestWithoutFile
				.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0F));

		// Adding request to request queue
		GDMApplication.getInstance().addToRequestQueue(
				loginStringRequestWithoutFile, tag_json_obj);
	}

	/**
	 * Posts the new GCM id as gcmIdLogin with the saved number and password. Success needs
	 * "result" and "gcmIdUpdation" both "true".
	 */
	public void loginGcmreplace(String gcmID, final String number,
			final String password) {
		

		StringRequest loginStringRequestGcmReplace = new StringRequest(
				com.android.volley.Request.Method.POST,
				url_to_replace_gcmids, new Response.Listener<String>() {

					@Override
					public void onResponse(String responseGcmReplace) {
						System.out.println("loginGcmReplaceResponse"
								+ responseGcmReplace);
						try {
							JSONObject loginResponseGcmReplace = new JSONObject(
									responseGcmReplace.toString());
							resultLoginGcmReplace = loginResponseGcmReplace
									.getString("result");
							imageStatusLoginGcmReplace = loginResponseGcmReplace
									.getString("imgstatus");
							imagePathLoginGcmReplace = loginResponseGcmReplace
									.getString("imgpath");
							nameLoginGcmReplace = loginResponseGcmReplace
									.getString("name");
							gcmIdLoginGcmReplace = loginResponseGcmReplace
									.getString("gcmIdUpdation");
							imagePathLoginGcmReplaceThumb = loginResponseGcmReplace
									.getString("imgpathThumb");
							imagePathLoginGcmReplaceThumbNot = loginResponseGcmReplace
									.getString("imgpathThumbNot");

						} catch (JSONException e) {
							
							e.printStackTrace();
						}

						// Stores the same profile data and flags as a successful with-file login,
						// then opens the main menu.
						if (resultLoginGcmReplace.equals("true") && gcmIdLoginGcmReplace.equals("true"))
						{
							PreferenceHelper.setUSER_IMAGE(getApplicationContext(), imagePathLoginGcmReplace);
							PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), nameLoginGcmReplace);
							PreferenceHelper.setNUMBER_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), number);
							PreferenceHelper.setUSER_IMAGE_THUMB(getApplicationContext(), imagePathLoginGcmReplaceThumb);
							PreferenceHelper.setUSER_IMAGE_THUMB_NOT(getApplicationContext(), imagePathLoginGcmReplaceThumbNot);
							PreferenceHelper.setUSER_IMAGE(getApplicationContext(), imagePathLoginGcmReplace);
							PreferenceHelper.setNAME_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), nameLoginGcmReplace);
							PreferenceHelper.setNUMBER_FOR_RESIDEMENU_UPLOAD(getApplicationContext(), number);
							PreferenceHelper.setUSER_IMAGE_THUMB(getApplicationContext(), imagePathLoginGcmReplaceThumb);
							PreferenceHelper.setUSER_IMAGE_THUMB_NOT(getApplicationContext(), imagePathLoginGcmReplaceThumbNot);
							login_pgbrdownload.setVisibility(View.INVISIBLE);
							PreferenceHelper.setLOGIN_FLAG_STATUS(getApplicationContext(),"loginSuccess");
							PreferenceHelper.setREGISTER_FLAG_STATUS(getApplicationContext(), "registerSuccess");
							PreferenceHelper.setSKIP_FLAG_STATUS(GDMApplication._appContext,false);
							Intent intent = new Intent(LoginActivity.this,MainActivity_Residing_Menu.class);
							intent.putExtra("imgPath",imagePathLoginGcmReplace);
							intent.putExtra("from", "login");
							startActivity(intent);
							
						}						
						else
						{
							// Any other answer shows the failure feedback, including a first
							// answer that fails to parse and so leaves the fields "".
							incorrectLogin();

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v("login with file volley error", error.toString());
						if (error instanceof TimeoutError
								|| error instanceof NoConnectionError) {

							Toast.makeText(GDMApplication._appContext,
									"Network Timeout Error, Please try again.",
									Toast.LENGTH_LONG).show();
							
							login_pgbrdownload.setVisibility(View.INVISIBLE);

						} else {
							Toast.makeText(GDMApplication._appContext,
									R.string.Unexpectederroroccurred,
									Toast.LENGTH_LONG).show();
							login_pgbrdownload.setVisibility(View.INVISIBLE);
						}

					}
				}) {

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("number", number);
				params.put("password", password);
				params.put("gcmIdLogin", gcmID);

				return params;
			}

		};

		// Same one-retry doubling policy as the login requests.
		loginStringRequestGcmReplace.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0F));

		// Adding request to request queue
		GDMApplication.getInstance().addToRequestQueue(loginStringRequestGcmReplace, tag_json_obj);

	}

	/*******************************************	Register with GCM Server	******************************************************************/
	private final BroadcastReceiver mHandleGcmIDReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context c, Intent intent) {
			
			// An empty id is ignored; otherwise the credentials saved by the latest login request
			// go with it to loginGcmreplace.
			String gcmID = intent.getExtras().getString("gcmid");
			if (!gcmID.isEmpty()) {
				loginGcmreplace(gcmID, numberForGCMReplace,
						passwordForGCMReplace);
			}
						
		}
	};

	
	/*******************************************  Incorrect Login in else condition  ********************************************************/
	public void incorrectLogin() {
		// Shared failure path of all three requests: a toast, a shake of the fields container and
		// the wheel hidden.
		Toast.makeText(this, "Incorrect Login!!!", Toast.LENGTH_LONG)
				.show();
		Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.animation_shake);
		findViewById(R.id.editTextLinear).startAnimation(shake);
		login_pgbrdownload.setVisibility(View.INVISIBLE);
		
	}

	/*******************************************  on Destroy/back pressed ********************************************************/
	@Override
	protected void onDestroy() {
		// Errors from unregistering are logged and swallowed so super.onDestroy still runs.
		try {
			unregisterReceiver(mHandleGcmIDReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
		// Only delegates to the default back handling.
		super.onBackPressed();  
	} 


	/*********************************************** Alert Message *****************************************************************/
	private void openAlertMaterialNetwork() {
		// Shown when no connection is found, in onCreate or on a login tap; its ok button only
		// dismisses it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		alertDialogBuilder.setMessage(R.string.networkcheckdialog);
		alertDialogBuilder.setPositiveButton(R.string.materialDialogok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void openAlertMaterialEmptyCheck() {
		// Shown when code, number or password is left blank; its ok button only dismisses it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		alertDialogBuilder.setMessage(R.string.emptycheckdialog);
		alertDialogBuilder.setPositiveButton(R.string.materialDialogok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
