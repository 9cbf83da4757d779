/*
 * Shows a bottom-anchored dialog where the user picks a contact, types a short note and pushes a
 * shared URL to that contact as a cloud message. onCreateView loads the stored contact rows from
 * ContactsDBHelper, then openContactsDialog binds the views and wires the horizontal contact list,
 * search filter, character counter and buttons. The recipient's registration id arrives through
 * the static getDataFromAdapter into _gcmid. On send, the URL comes from whichever source screen's
 * static marker is set; it is joined with the note and the sender details and passed to
 * sendNotificationToGcm, which wraps it in JSON for VolleyHelper. Static helpers fetch bitmaps,
 * look up contact names by number and cache sender images in private storage.
 */
package com.selnovia.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.telnolin.android.gdm.adapters.ContactListAdapter;
import com.telnolin.android.gdm.adapters.MusicAdapter;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.contactdb.ContactsDBHelper;
import com.telnolin.android.gdm.contactdb.SenderDBHelper;
import com.telnolin.android.gdm.fragment.DownloadingScheduled;
import com.telnolin.android.gdm.fragment.Downloadingcompleted;
import com.telnolin.android.gdm.gdmbrowser.BrowserActivity;
import com.telnolin.android.gdm.multiselector.MultiSelector;
import com.telnolin.android.gdm.shareurltocontacts.domain.ContactDetails;
import com.telnolin.android.gdm.shareurltocontacts.domain.ContactsFromServer;
import com.telnolin.android.gdm.utils.Permission_helper;
import com.telnolin.android.gdm.volley.helper.VolleyHelper;
import com.telnolin.android.gdm.widgets.ProgressWheel;
import com.google.android.gcm.GCMRegistrar;
import com.liulishuo.filedownloader1.demo.TasksManagerDemoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUrl extends DialogFragment {

	View rootView;
	public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
	public static ImageView img_btn_sync;

	private static final String TAG = "ContactsToURL";
	public static ImageView bottom_line;
	public static RecyclerView recyclerView;
	ImageView img_btn_share;
	public static Button btn_send, btn_cancel;

	Cursor phones;
	public static EditText edt_description;
	ArrayList<ContactDetails> contact_list;
	ContentResolver resolver;
	ContactDetails contactDetails;
	TextView txtUrl, txtSelectedName, edittext_count;
	String _gcmRegid;
	List<String> get_contacts;
	/**
	 * Registration id of the chosen recipient. It is static so getDataFromAdapter can set it
	 * without an instance, and it keeps its value across dialog instances until it is overwritten.
	 */
	public static String _gcmid;
	List<ContactsFromServer> contactsFromServers;
	String _userDetails, _sendrName, _senderImagePath, _senderImagePathNot, _senderNumber;
	/**
	 * Set true once onCreateView has built the dialog; nothing in this class sets it back to
	 * false.
	 */
	public static boolean isFromShareUrl = false;
	public static ProgressWheel contactListProgress;
	String languag;
	SearchView searchView;
	public ContactListAdapter c_listAdapter;
	private Timer schTimer;

	VolleyHelper volleyHelper;
	/**
	 * Created at construction with the application context, so it is ready before onCreateView
	 * reads the contact rows.
	 */
	ContactsDBHelper db = new ContactsDBHelper(GDMApplication._appContext);
	SenderDBHelper senderDBHelper;
	ImageView imageNetwork;
	List<ContactDetails> temp;
	/**
	 * _urlToNotification survives between sends on the same dialog instance, and the send handler
	 * relies on that when no source marker is set.
	 */
	String _message, _description, _urlToNotification;

	Permission_helper pm_share;
	LinearLayout bottom_empty_linear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.bottom_sheet_urlshare, container,
				false);

		getDialog().requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
		// Back dismisses the dialog, but touches outside it do not.
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(false);
		// Full width and content height, pinned to the bottom so the dialog sits like a sheet.
		getDialog().getWindow().setLayout(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);

		languag = Locale.getDefault().getDisplayName();

		pm_share = new Permission_helper(getActivity(), getActivity());
		senderDBHelper = new SenderDBHelper(getActivity());

		// Must be loaded before openContactsDialog runs, because that method builds the adapter
		// from this list.
		contactsFromServers = db.getAllContacts();
		txtUrl = (TextView) rootView.findViewById(R.id.activity_urlshare_urltext);
		// Reads the host activity's intent, so a URL passed as urlFromNotification fills the URL
		// label; without it the label keeps its layout text.
		String urlFromNotification = getActivity().getIntent().getStringExtra("urlFromNotification");
		if (urlFromNotification != null) {
			txtUrl.setText(urlFromNotification);
		}
		contact_list = new ArrayList<ContactDetails>();
		volleyHelper = new VolleyHelper();

		// Registered on the activity; onDestroy unregisters it from that same activity.
		getActivity().registerReceiver(mHandleMessageReceiver,
				new IntentFilter("com.telnolin.android.gdm.shareurltocontacts.DISPLAY_MESSAGE"));

		openContactsDialog(getActivity(), rootView);
		isFromShareUrl = true;
		return rootView;
	}

	/**
	 * Prints one line per stored contact row to standard output.
	 */
	public void displayAllContactsDB() {
		List<ContactsFromServer> contactsFromServers = db.getAllContacts();

		for (ContactsFromServer cn : contactsFromServers) {
			String log = "Id: " + cn.getId() + " ,GcmId: " + cn.getGcmId() + " ,Name: " + cn.getName()
					+ " ,Number: " + cn.getNumber() + " ,ImageUrl: " + cn.getimageUrl();

			System.out.println(log);
		}
	}

	/**
	 * Builds a payload shaped like
	 * {"data":{"message","sender","device":"mobile"},"registration_ids":[gcmId]} with a single
	 * recipient and hands it to VolleyHelper. A JSONException is printed and the method carries on
	 * to the next step.
	 */
	private void sendNotificationToGcm(String gcmId, String message, String userDetails) {
		System.out.println("GcmId: " + gcmId + "\nMessage: " + message + "\nUser Details: " + userDetails);

		JSONObject _noti_jsonMain = new JSONObject();
		JSONArray _noti_jsonArray = new JSONArray();
		JSONObject _noti_jasonSub = new JSONObject();
		try {
			_noti_jsonArray.put(gcmId);
			_noti_jasonSub.put("message", message);
			_noti_jasonSub.put("sender", userDetails);
			_noti_jasonSub.put("device", "mobile");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {

			_noti_jsonMain.put("data", _noti_jasonSub);
			_noti_jsonMain.put("registration_ids", _noti_jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("JSonNotification:" + _noti_jsonMain.toString());

		volleyHelper.sendNotificationToServer(_noti_jsonMain);

	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@SuppressLint("ShowToast")
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};

	/**
	 * Binds every view first, then wires the listeners. The order matters because
	 * checkAdapterIsEmptyContactList needs both c_listAdapter and bottom_empty_linear to be
	 * assigned already.
	 */
	public void openContactsDialog(final Context context, View rootView) {

		img_btn_share = (ImageView) rootView.findViewById(R.id.img_btn_share);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_contact_list);
		edt_description = (EditText) rootView.findViewById(R.id.bottom_sheet_et_description_dialog);
		btn_send = (Button) rootView.findViewById(R.id.bottom_sheet_btn_send);
		btn_cancel = (Button) rootView.findViewById(R.id.bottom_sheet_btn_cancel);
		searchView = (SearchView) rootView.findViewById(R.id.sv_search_view);
		edittext_count = (TextView) rootView.findViewById(R.id.edittext_count);
		contactListProgress = (ProgressWheel) rootView.findViewById(R.id.contactlist_pgbrdownload);
		bottom_empty_linear = (LinearLayout) rootView.findViewById(R.id.bottom_empty_linear);

		// Permission call
		pm_share.permission_contact(getActivity(), getActivity());

		// At setup the progress wheel is shown and the send button is hidden; this method does not
		// change either of them back.
		contactListProgress.setVisibility(View.VISIBLE);
		btn_send.setVisibility(View.GONE);

		img_btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				app_invite();

			}
		});

		// Recolours the SearchView's inner text field, found by its id, to black text with a light
		// gray hint.
		AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
		searchText.setTextColor(getResources().getColor(R.color.black));
		searchText.setHintTextColor(getResources().getColor(R.color.gray_light));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// c_listAdapter is assigned further down. This listener only runs when the user
				// types, which is after setup has finished.
				c_listAdapter.filter(newText);
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String newText) {
				return false;
			}
		});

		c_listAdapter = new ContactListAdapter(contactsFromServers, getActivity());
		// Reruns the empty check on every onChanged notification, so the empty panel follows the
		// adapter's item count.
		c_listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				checkAdapterIsEmptyContactList();
			}
		});

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false);

		recyclerView.setLayoutManager(mLayoutManager);

		recyclerView.setAdapter(c_listAdapter);

		checkAdapterIsEmptyContactList();

		c_listAdapter.notifyDataSetChanged();

		// Remaining-character counter; sending is disabled above 45 characters
		edt_description.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the remaining characters, which go negative past the limit. For example,
				// 50 typed characters show -5 in orange and disable send, while 45 or fewer show
				// in gray and enable it.
				edittext_count.setText(String.valueOf(45 - s.toString().length()));
				if (edt_description.length() > 45) {
					btn_send.setEnabled(false);
					edittext_count.setTextColor(Color.parseColor("#FF5722"));
				} else {
					btn_send.setEnabled(true);
					edittext_count.setTextColor(Color.parseColor("#BDBDBD"));
				}

			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				_description = edt_description.getText().toString();

				// Take the URL from the screen that opened this dialog and clear its marker
				if (TasksManagerDemoActivity.url_share_checker_uRL == "fromTaskManagerDemo") {
					// The markers are checked in a fixed order and only the first one that is set
					// is used. Clearing it to null keeps a later send from taking the same source
					// again.
					_urlToNotification = TasksManagerDemoActivity.url_to_share_from_download;

					TasksManagerDemoActivity.url_share_checker_uRL = null;
				} else if (MusicAdapter.url_share_checker_uRL_frm_music == "fromMusicAdapter") {
					_urlToNotification = MusicAdapter.url_share_frm_music_search;

					MusicAdapter.url_share_checker_uRL_frm_music = null;
				} else if (DownloadingScheduled.url_share_checker_uRL_scheduled == "fromScheduled") {
					_urlToNotification = DownloadingScheduled.url_to_share_from_scheduled;

					DownloadingScheduled.url_share_checker_uRL_scheduled = null;
				} else if (Downloadingcompleted.url_share_checker_uRL_completed == "fromCompleted") {
					_urlToNotification = Downloadingcompleted.url_to_share_from_completed;

					Downloadingcompleted.url_share_checker_uRL_completed = null;
				} else if (SenderList_fragment.url_share_checker_uRL_frm_senderslist == "fromSenderList") {
					_urlToNotification = SenderList_fragment.url_share_frm_senderslist;

					SenderList_fragment.url_share_checker_uRL_frm_senderslist = null;
				} else if (BrowserActivity.url_share_checker_uRL_frm_browser == "fromBrowser") {
					_urlToNotification = BrowserActivity.url_share_frm_browser;

					BrowserActivity.url_share_checker_uRL_frm_browser = null;
				}

				// With an empty note only a toast appears: nothing is sent, and the text and the
				// stored URL stay as they are.
				if (_description.isEmpty()) {
					Toast.makeText(getActivity(), "Please type any message before sending..", Toast.LENGTH_SHORT)
							.show();
				} else {

					// The receiver gets URL and text joined by "~": URL "U" and text "hello" give
					// "U~hello". If no source marker matched, the URL from the previous send is
					// reused, or on a first send the URL shown in the dialog.
					if (_urlToNotification == null) {
						_urlToNotification = txtUrl.getText().toString();
					}
					_message = _urlToNotification + "~" + _description;

					_sendrName = PreferenceHelper.getNAME_FOR_RESIDEMENU_UPLOAD(getActivity());
					System.out.println("from senderNamePref: " + _sendrName);
					_senderImagePath = PreferenceHelper.getUSER_IMAGE_THUMB(getActivity());
					_senderImagePathNot = PreferenceHelper.getUSER_IMAGE_THUMB_NOT(getActivity());
					System.out.println("from senderImagepathPref: " + _senderImagePath);
					_senderNumber = PreferenceHelper.getNUMBER_FOR_RESIDEMENU_UPLOAD(getActivity());
					System.out.println("from senderNumberPref: " + _senderNumber);

					// The sender field packs the number, the thumbnail path and the second
					// thumbnail path. Number 555 with paths a.png and b.png gives
					// "555,a.png~b.png".
					_userDetails = _senderNumber + "," + _senderImagePath + "~" + _senderImagePathNot;

					// _gcmid is whatever getDataFromAdapter last stored, read as it is.
					sendNotificationToGcm(_gcmid, _message, _userDetails);
					// Clearing the note also fires the text watcher, which resets the counter to
					// 45 and re-enables send.
					edt_description.setText("");

				}

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				getDialog().dismiss();
			}
		});

	}

	public void onBackPressed() {
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * Downloads on the calling thread through URL.getContent, so the call blocks that thread, and
	 * then decodes the stream. Any exception, from a bad URL to a failed read, yields null, and
	 * the stream is closed even when decoding throws.
	 */
	public static Bitmap getBitmap(String url) {
		Bitmap bm;

		try {
			InputStream is = (InputStream) new URL(url).getContent();
			try {
				bm = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}

		} catch (Exception e) {
			bm = null;
		}

		return bm;
	}

	/**
	 * Looks up a display name for a phone number through the contacts provider. It uses the
	 * phone_lookup path on API level 5 and above and the older phones filter path below that. It
	 * returns the first row's name, or an empty string when no row matches.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		ContentResolver cr = context.getContentResolver();
		Uri uri;
		String[] projection;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			uri = Uri.parse("content://com.android.contacts/phone_lookup");
			projection = new String[] { android.provider.ContactsContract.Data.DISPLAY_NAME, };
		} else {
			uri = Uri.parse("content://contacts/phones/filter");
			projection = new String[] { android.provider.Contacts.People.NAME, };
		}
		Uri baseUri = Uri.withAppendedPath(uri, Uri.encode(phoneNumber));
		Cursor cursor = cr.query(baseUri, projection, null, null, null);
		String contactName = "";

		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		}
		cursor.close();

		return contactName;

	}

	/**
	 * Takes the file name from the last segment of the URI path, so a path ending in /img/pic.png
	 * gives pic.png; if the URI fails to parse, the name stays empty. The target path is returned
	 * at once while Volley downloads and writes the PNG in the background, so the file may not
	 * exist yet when a caller uses the path.
	 */
	public static String setBitMapToFile(String _pathSender) {
		String senderImageName = "";
		try {
			URI senderUri = new URI(_pathSender);
			String _sender_uri_path = senderUri.getPath();

			senderImageName = _sender_uri_path.substring(_sender_uri_path.lastIndexOf('/') + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContextWrapper contextWrapper = new ContextWrapper(GDMApplication._appContext);
		// getDir returns the app-private Senders directory and creates it if it is absent.
		File sender_document = contextWrapper.getDir("Senders", Context.MODE_PRIVATE);

		if (!sender_document.exists()) {
			try {
				sender_document.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			sender_document.mkdir();
		}

		final File file = new File(sender_document, senderImageName);
		final String senderfilePath = file.toString();
		System.out.println(senderfilePath);

		// Width and height of 0 ask Volley for the image without downscaling. The bitmap is
		// written as PNG, whose lossless format ignores the quality value of 100.
		ImageRequest senderImgReq = new ImageRequest(_pathSender, new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					response.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 0, 0, null, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println(error);

			}
		});

		// Queued under the tag senderImgReqTag, so these requests can be cancelled together by
		// tag.
		GDMApplication.getInstance().addToRequestQueue(senderImgReq, "senderImgReqTag");

		return senderfilePath;
	}

	@Override
	public void onDestroy() {

		try {
			// unregisterReceiver throws if the receiver is not registered. The catch only logs the
			// error, so super.onDestroy still runs.
			getActivity().unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(getActivity());
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the multiselector's selection under TAG so that onActivityCreated can restore it.
		outState.putBundle(TAG, mMultiSelector.saveSelectionStates());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (mMultiSelector != null) {
			// On recreation, restores the selection saved by onSaveInstanceState.
			if (savedInstanceState != null) {
				mMultiSelector.restoreSelectionStates(savedInstanceState.getBundle(TAG));
			}

			super.onActivityCreated(savedInstanceState);
		}
	}

	/**
	 * A field initializer runs when the instance is built, so this exists before
	 * onSaveInstanceState or onActivityCreated run, even though it is declared below them.
	 */
	private MultiSelector mMultiSelector = new MultiSelector();

	/**
	 * Static entry point that records the recipient's registration id, which the next send from
	 * any instance will use.
	 */
	public static void getDataFromAdapter(String data) {
		_gcmid = data;
	}

	/**
	 * Shows the empty panel in place of the list when the adapter has no items, and shows the list
	 * otherwise.
	 */
	public void checkAdapterIsEmptyContactList() {
		if (c_listAdapter.getItemCount() == 0) {
			bottom_empty_linear.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		} else {
			bottom_empty_linear.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shares an invitation text through the system chooser. One fixed text is used when the
	 * default locale's display name matches a fixed value, compared ignoring case; the other text
	 * is used for every other locale.
	 */
	public void app_invite() {
		if (languag.equalsIgnoreCase("?? (??)")) {
			Intent intentss = new Intent();
			intentss.setAction(Intent.ACTION_SEND);
			intentss.putExtra(Intent.EXTRA_TEXT,
					"????Android???????????????,??????  http://app.mi.com/detail/88476");
			intentss.setType("text/plain");
			String title = getResources().getString(R.string.invit_fr);
			Intent chooser = Intent.createChooser(intentss, title);
			startActivity(chooser);

		} else {
			Intent intentss = new Intent();
			intentss.setAction(Intent.ACTION_SEND);
			intentss.putExtra(Intent.EXTRA_TEXT,
					"Check out advanced Android Download manager for your smartphone.Download it today from https://play.google.com/store/apps/details?id=com.selnovia.download&hl=en");
			intentss.setType("text/plain");
			String title = getResources().getString(R.string.invit_fr);
			Intent chooser = Intent.createChooser(intentss, title);
			startActivity(chooser);

		}
	}

}
