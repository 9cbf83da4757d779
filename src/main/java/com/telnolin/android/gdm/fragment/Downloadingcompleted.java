/*
 * Shows the completed downloads stored in the task database as a list and offers, per row, a
 * dialog to share the source URL, open, send, inspect, delete, or stream the file over WiFi.
 * onCreateView inflates the layout, creates the database controller, loads ads and calls
 * init_views, which queries the completed tasks into Completed_List and binds them to the adapter;
 * onResume and fragmentVisible repeat that query. Every row action reads Completed_List at the
 * tapped position, so the list and the adapter must come from the same query. Streaming starts a
 * static HttpServer on port 1221 through wifi_Start_Stop, posts ongoing notification 1 and draws
 * the address as a QR code. The stream dialog's done button stops that server and clears the
 * notification.
 */
package com.telnolin.android.gdm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovia.download.PreferenceHelper;
import com.selnovia.download.R;
import com.selnovia.download.ShareUrl;
import com.telnolin.android.gdm.Qrcodegenerator.QRCodeEncoder;
import com.telnolin.android.gdm.adapters.Downloadcompleted_listadapter;
import com.telnolin.android.gdm.application.GDMApplication;
import com.telnolin.android.gdm.callbacks.FragmentState;
import com.telnolin.android.gdm.database.TasksManagerDBController;
import com.telnolin.android.gdm.domain.TasksManagerModel;
import com.telnolin.android.gdm.fonthelper.Fonthelper;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.utils.HttpServer;
import com.telnolin.android.gdm.utils.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment holding the completed list; several fields are static so that other classes can reach
 * the current instance, its root view, its activity and the URL chosen for sharing.
 */
@SuppressWarnings("deprecation")
@SuppressLint("ValidFragment")
public class Downloadingcompleted extends Fragment implements FragmentState {

	/**
	 * Set in onCreateView, so it holds the instance whose view was created last and is null before
	 * any view exists.
	 */
	public static Downloadingcompleted instance;
	/**
	 * Static and replaced on each view creation; init_views, load_ad and the delete handlers all
	 * look up views through it.
	 */
	public static View rootview;
	public Downloadcompleted_listadapter adapter;
	public ListView listview;
	public File[] files;
	Comparator<? super File> comparator;
	/**
	 * Created in onCreateView; any call to displayAllTasks or init_views before that point would
	 * find it null.
	 */
	private TasksManagerDBController dbController;
	// QR code streaming
	static HttpServer server;
	/**
	 * The same port is used to open the server and in the address placed in the notification and
	 * the QR code.
	 */
	private int PORT = 1221;
	ImageView qrcode_gen_streamer_code;
	/**
	 * Replaced by each init_views call; the click handlers index it by the adapter position, so it
	 * must be the list the adapter was built from.
	 */
	List<TasksManagerModel> Completed_List;
	/**
	 * status holds the last connectivity text read by wifi_Start_Stop; fileNames holds the name of
	 * the row last acted on, and wifi_Start_Stop reads it for the logged address.
	 */
	String status,filearray[],fileextention,fileNames,string,name_check;
	long  filesize;
	File filefrompath;
	TextView filetyp;
	/**
	 * fpath is set by the details action to the absolute path shown in its dialog.
	 */
	public String fpath,fileName,filepaths;
	/**
	 * Set to true once a server has been created in wifi_Start_Stop; this class only ever sets it
	 * to true.
	 */
	public static boolean Downloadingcompleted_managerstart = false;
	public SharedPreferences preferences_qr;
	public SharedPreferences wifi_preference;
	// URL sharing from the completed list
	public static String url_to_share_from_completed,url_share_checker_uRL_completed;
	public static SharedPreferences.Editor ditPrefs;
	public static Activity activity2;
	// Directories first, then newest first
	Comparator<? super File> filecomparatorByLastModified = new Comparator<File>() {

		@Override
		public int compare(File f1, File f2) {

			// Directories sort before files; within each group the newer lastModified comes first
			// because f2 is compared against f1. For two files changed at 100 and 200,
			// compare(f1=100, f2=200) returns 1, so the newer file lands first.
			return f1.isDirectory() ? f2.isDirectory() ? Long
					.valueOf(f2.lastModified()).compareTo(
							Long.valueOf(f1.lastModified())) : -1
					: f2.isDirectory() ? 1 : Long.valueOf(f2.lastModified())
							.compareTo(Long.valueOf(f1.lastModified()));
		}
	};

	AdView admob_adView;
	InterstitialAd admob_interstitialAd;

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is kept in the static field before anything else because load_ad and
		// init_views both search it.
		rootview = inflater.inflate(R.layout.downloadcompleted, container,
				false);
		// Passes the bundle straight through; it is null on first creation.
		onViewStateRestored(savedInstanceState);
		

		// The controller must exist before displayAllTasks and init_views, since both query it.
		dbController = new TasksManagerDBController();
		displayAllTasks();
		// load_ad must follow the inflation above, since it finds the banner view inside rootview.
		load_ad();

		// The directory-first, newest-first ordering is stored in the comparator field.
		comparator = filecomparatorByLastModified;

		instance = this;
		Downloadingcompleted.this.getActivity()
				.getSharedPreferences("foldername", Context.MODE_PRIVATE);
		// init_views assigns listview, so it has to run before the click listener is attached
		// below.
		init_views(getActivity(), rootview);

		// Kept in a static field so other code can reach the hosting activity.
		activity2 = getActivity();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				
				
				
				// Each tap builds a fresh choice dialog; every button inside it captures position
				// and reads Completed_List when pressed, not when the dialog was opened.
				v.setSelected(true);
				final Dialog dialog = new Dialog(getActivity());
				dialog.setCanceledOnTouchOutside(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.filecoustemdialogbox);
				dialog.show();
				Button openwith = (Button) dialog.findViewById(R.id.open);
				Button send = (Button) dialog.findViewById(R.id.send);
				Button delete = (Button) dialog.findViewById(R.id.delete123);
				Button stream = (Button) dialog.findViewById(R.id.streaming);
				Button file_details = (Button) dialog.findViewById(R.id.details);
				Button share_completed = (Button) dialog.findViewById(R.id.share_completed);

				// When the skip flag is true the share button is hidden, otherwise it is shown.
				boolean chkr = PreferenceHelper.getSKIP_FLAG_STATUS(getActivity());
				if(chkr){
					share_completed.setVisibility(View.GONE);
				}else{
					share_completed.setVisibility(View.VISIBLE);
				}

				share_completed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();

						// The marker and URL are static fields; show only commits a fragment
						// transaction, so the share dialog's views are created after this handler
						// returns, by which time both fields are set.
						url_share_checker_uRL_completed =  "fromCompleted";

						FragmentManager fm = getActivity().getSupportFragmentManager();
						ShareUrl dFragment = new ShareUrl();
						dFragment.show(fm, "");
						dFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialogSheet);

						url_to_share_from_completed = Completed_List.get(position).getUrl();
					}
				});
				//
				openwith.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Also updates the shared fileNames field, which the extension checks
						// below and wifi_Start_Stop both read.
						fileNames = Completed_List.get(position).getName();
						try {
							String path = Completed_List.get(position).getPath();
							final Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							File file = new File(path);

							MimeTypeMap mime = MimeTypeMap.getSingleton();
							// The extension is the text after the last dot; with no dot,
							// lastIndexOf gives -1 and the whole name is used. For "clip.MP4" this
							// yields "MP4", lowered to "mp4" before the MIME lookup, which returns
							// null for an unknown extension.
							String ext = file.getName().substring(
									file.getName().lastIndexOf(".") + 1);
							String exttoLower = ext.toLowerCase();
							String type = mime.getMimeTypeFromExtension(exttoLower);

							// The branches test the stored name, not the path. Only all-lower or
							// all-upper suffixes match; a name like "a.Mp3", or any unlisted type,
							// takes the last branch with the type looked up above.
							if (fileNames.endsWith(".mp3")
									|| fileNames.endsWith(".MP3")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".ogg")
									|| fileNames.endsWith(".OGG")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".wav")
									|| fileNames.endsWith(".WAV")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".mid")
									|| fileNames.endsWith(".MID")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".midi")
									|| fileNames.endsWith(".MIDI")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".amr")
									|| fileNames.endsWith(".AMR")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".mpeg")
									|| fileNames.endsWith(".MPEG")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".mp2")
									|| fileNames.endsWith(".MP2")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".mp4")
									|| fileNames.endsWith(".MP4")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".3gp")
									|| fileNames.endsWith(".3GP")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".avi")
									|| fileNames.endsWith(".AVI")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".flv")
									|| fileNames.endsWith(".FLV")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".mkv")
									|| fileNames.endsWith(".MKV")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".3gpp")
									|| fileNames.endsWith(".3GPP")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".3gpp2")
									|| fileNames.endsWith(".3GPP2")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".3gp2")
									|| fileNames.endsWith(".3GP2")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".mov")
									|| fileNames.endsWith(".MOV")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".rmvb")
									|| fileNames.endsWith(".RMVB")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".vob")
									|| fileNames.endsWith(".VOB")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".png")
									|| fileNames.endsWith(".PNG")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".jpg")
									|| fileNames.endsWith(".JPG")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".jpeg")
									|| fileNames.endsWith(".JPEG")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".bmp")
									|| fileNames.endsWith(".BMP")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".gif")
									|| fileNames.endsWith(".GIF")) {
								// This is the one branch that sets a fixed type, "image/gif",
								// rather than the type looked up from the extension.
								intent.setDataAndType(Uri.fromFile(file),
										"image/gif");
							} else if (fileNames.endsWith(".apk")
									|| fileNames.endsWith(".APK")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".html")
									|| fileNames.endsWith(".HTML")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".pdf")
									|| fileNames.endsWith(".PDF")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".zip")
									|| fileNames.endsWith(".ZIP")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".7zip")
									|| fileNames.endsWith(".7ZIP")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".vcf")
									|| fileNames.endsWith(".VCF")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".rar")
									|| fileNames.endsWith(".RAR")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".jar")
									|| fileNames.endsWith(".JAR")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".php")
									|| fileNames.endsWith(".PHP")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".txt")
									|| fileNames.endsWith(".TXT")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".xml")
									|| fileNames.endsWith(".XML")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".gz")
									|| fileNames.endsWith(".GZ")) {
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".htm")
									|| fileNames.endsWith(".HTM")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".csv")
									|| fileNames.endsWith(".CSV")) {
								
								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".doc")
									|| fileNames.endsWith(".DOC")) {

								intent.setDataAndType(Uri.fromFile(file), type);

							} else if (fileNames.endsWith(".docx")
									|| fileNames.endsWith(".DOCX")) {

								intent.setDataAndType(Uri.fromFile(file), type);
							} else {
								intent.setDataAndType(Uri.fromFile(file), type);
							}

							// When no app accepts the intent, startActivity throws, the catch
							// shows the toast, and dismiss is skipped so the choice dialog stays
							// open.
							startActivity(intent);
							dialog.dismiss();
						} catch (Exception e) {
							Toast.makeText(getActivity(),
									"no apps to open this file",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
				//
				send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A failure shows a toast, and the choice dialog stays open as it does for
						// Open with.
						try {
							fileNames = Completed_List.get(position).getName();
							String path = Completed_List.get(position).getPath();
							File fileWithinMyDir = new File(path);
							final Intent intent;

							intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_SEND);
							MimeTypeMap mime = MimeTypeMap.getSingleton();
							// Same extension rule as Open with: the text after the last dot,
							// lowered before the MIME lookup.
							String ext = fileWithinMyDir.getName().substring(
									fileWithinMyDir.getName()
											.lastIndexOf(".") + 1);
							String type = mime.getMimeTypeFromExtension(ext.toLowerCase());
							intent.setType(type);
							// The file travels as a file URI in EXTRA_STREAM; the chooser lets the
							// user pick the receiving app under the sentfiless title.
							intent.putExtra(Intent.EXTRA_STREAM, Uri
									.fromFile(new File(path)));

							String title = getResources().getString(
									R.string.sentfiless);
							Intent chooser = Intent
									.createChooser(intent, title);
							startActivity(chooser);
							dialog.dismiss();
						} catch (Exception e) {
							Toast.makeText(getActivity(), R.string.Unexpectederroroccurred,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				//
				file_details.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						try {
							fileNames = Completed_List.get(position).getName();
							String path = Completed_List.get(position).getPath();

							File filees = new File(path);
							fpath = filees.getAbsolutePath();
							System.out.println(fpath);

							// length() reads the size on disk now, not a size stored in the
							// database.
							filesize = filees.length();
							System.out.println(filesize);
							// Whole kilobytes first, then whole megabytes plus the leftover
							// kilobytes. For example, 5,767,168 bytes gives 5632 KB, which is 5 MB
							// with 512 KB left over. The leftover is shown as hundredths of a MB,
							// so the dialog shows "5.50m", and 5 MB plus 50 KB shows as "5.04m".
							long file = filesize / 1024;
							long fileMB = file / 1024;
							long fileKB = file % 1024;

							// The groups are tested in order and the first match wins; only
							// all-lower or all-upper suffixes match, so "a.Mp4" or types such as
							// ".html", ".xml" and ".csv" fall to "Other File".
							if (fileNames.endsWith(".3gp")
									|| fileNames.endsWith(".mp4")
									|| fileNames.endsWith(".avi")
									|| fileNames.endsWith(".flv")
									|| fileNames.endsWith(".3gpp")
									|| fileNames.endsWith(".3gpp2")
									|| fileNames.endsWith(".3gp2")
									|| fileNames.endsWith(".mov")
									|| fileNames.endsWith(".mkv")
									|| fileNames.endsWith(".rmvb")
									|| fileNames.endsWith(".vob")

									|| fileNames.endsWith(".3GP")
									|| fileNames.endsWith(".MP4")
									|| fileNames.endsWith(".AVI")
									|| fileNames.endsWith(".FLV")
									|| fileNames.endsWith(".3GPP")
									|| fileNames.endsWith(".3GPP2")
									|| fileNames.endsWith(".3GP2")
									|| fileNames.endsWith(".MOV")
									|| fileNames.endsWith(".MKV")
									|| fileNames.endsWith(".RMVB")
									|| fileNames.endsWith(".VOB")) {
								fileextention = new String(
										"Video File");
							} else if (fileNames.endsWith(".mp3")
									|| fileNames.endsWith(".ogg")
									|| fileNames.endsWith(".wav")
									|| fileNames.endsWith(".mid")
									|| fileNames.endsWith(".mpeg")
									|| fileNames.endsWith(".midi")
									|| fileNames.endsWith(".amr")
									|| fileNames.endsWith(".MP3")
									|| fileNames.endsWith(".OGG")
									|| fileNames.endsWith(".WAV")
									|| fileNames.endsWith(".MID")
									|| fileNames.endsWith(".MPEG")
									|| fileNames.endsWith(".MIDI")
									|| fileNames.endsWith(".AMR")) {
								fileextention = new String(
										"Music File");
							} else if (fileNames.endsWith(".png")
									|| fileNames.endsWith(".jpg")
									|| fileNames.endsWith(".jpeg")
									|| fileNames.endsWith(".bmp")
									|| (fileNames.endsWith(".gif"))
									|| (fileNames.endsWith(".GIF"))

									|| fileNames.endsWith(".PNG")
									|| fileNames.endsWith(".JPG")
									|| fileNames.endsWith(".JPEG")
									|| fileNames.endsWith(".BMP")) {
								fileextention = new String(
										"Image File");
							} else if ((fileNames.endsWith(".apk"))
									|| (fileNames.endsWith(".APK"))) {
								fileextention = new String(
										"APK File");
							} else if ((fileNames.endsWith(".zip"))
									|| (fileNames.endsWith(".jar"))
									|| (fileNames.endsWith(".rar"))
									|| (fileNames.endsWith(".gz"))
									|| (fileNames.endsWith(".7zip"))
									|| (fileNames.endsWith(".vcf"))

									|| (fileNames.endsWith(".ZIP"))
									|| (fileNames.endsWith(".JAR"))
									|| (fileNames.endsWith(".RAR"))
									|| (fileNames.endsWith(".GZ"))
									|| (fileNames.endsWith(".7ZIP"))
									|| (fileNames.endsWith(".VCF"))) {
								fileextention = new String(
										"Archive File");
							} else if ((fileNames.endsWith(".pdf"))
									|| (fileNames.endsWith(".doc"))
									|| (fileNames.endsWith(".docx"))
									|| (fileNames.endsWith(".txt"))
									|| (fileNames.endsWith(".PDF"))
									|| (fileNames.endsWith(".DOC"))
									|| (fileNames.endsWith(".DOCX"))
									|| (fileNames.endsWith(".TXT"))) {
								fileextention = new String(
										"Document File");
							}

							else if ((fileNames.endsWith(".gdm"))) {
								fileextention = new String(
										"Corrupted File");
							} else {
								fileextention = new String(
										"Other File");
							}

							// A second dialog opens for the details; the choice dialog is
							// dismissed only after this one is filled, so an exception anywhere
							// above leaves the choice dialog open and shows nothing.
							final Dialog dialogop = new Dialog(getActivity());
							dialogop.getWindow().requestFeature(
									Window.FEATURE_NO_TITLE);
							dialogop
									.setContentView(R.layout.filedetailecoustemlisteview);
							dialogop.getWindow().setLayout(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							dialogop.show();

							TextView fileinfo_filename = (TextView) dialogop
									.findViewById(R.id.fileinfo_filename);
							TextView filesizedialod = (TextView) dialogop
									.findViewById(R.id.filesizess);
							filetyp = (TextView) dialogop
									.findViewById(R.id.filetype);
							TextView filelocation = (TextView) dialogop
									.findViewById(R.id.filelocation);

							fileinfo_filename.setText(fileNames);
							// Files under one kilobyte give file = 0, so both parts are zero and
							// the size reads "0.00m"; 1,048,576 bytes reads "1.00m".
							filesizedialod.setText(String.format("%d.%02dm", fileMB,
									fileKB * 100 / 1024));
							filetyp.setText(fileextention);
							filelocation.setText(fpath);

							// Label views
							TextView txtfilename = (TextView) dialogop
									.findViewById(R.id.txtfilename);
							TextView txtfilesize = (TextView) dialogop
									.findViewById(R.id.txtfilesize);
							TextView txtfiletype = (TextView) dialogop
									.findViewById(R.id.txtfiletype);
							TextView txtfilepath = (TextView) dialogop
									.findViewById(R.id.txtfilepath);

							txtfilename.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));
							txtfilesize.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));
							txtfiletype.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));
							txtfilepath.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));
							fileinfo_filename.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));
							filesizedialod.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));
							filetyp.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));
							filelocation.setTypeface(Fonthelper
									.getlato_Regular(getActivity()));

							dialogop.setCanceledOnTouchOutside(true);
							dialog.dismiss();
						} catch (Exception e) {
						}
					}
				});
				//
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							// The confirmation has two outcomes: the negative button removes only
							// the database row, the positive button removes the row and the file.
							AlertDialog.Builder adb = new AlertDialog.Builder(
									getActivity());
							adb.setMessage(R.string.statedelerDeletetitle);

							adb.setNegativeButton(R.string.delete_frm_list,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {

											try {// delete_frm_list

												// The row is deleted by the task id, not by
												// position, so the database change does not depend
												// on list order.
												int id = Completed_List.get(position)
														.getId();
												dbController
														.delete_task_from_completed(id);
												// Replace the fragment to refresh the list
												FragmentTransaction ft = getFragmentManager()
														.beginTransaction();
												// The list is refreshed by replacing this fragment
												// in completed_container with a new instance; adding
												// the transaction to the back stack means Back
												// returns to the previous instance.
												Downloadingcompleted dc = new Downloadingcompleted();
												ft.replace(
														R.id.completed_container,
														dc);
												ft.addToBackStack(null);
												ft.commit();

												// The old root view is re-queried too, so the list
												// on screen reflects the deletion before the
												// replacement fragment takes over.
												init_views(
														getActivity(),
														rootview);

											} catch (Exception e) {
											}
										}
									});

							adb.setPositiveButton(R.string.delete_frm_file,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {// delete_frm_file
												String path = Completed_List
														.get(position)
														.getPath();
												int id = Completed_List.get(
														position).getId();

												File filees = new File(
														path);
												// When the file is already missing, neither the row
												// nor the file is touched and the list is not
												// refreshed.
												if (filees.exists()) {

													dbController
															.delete_task_from_completed(id);
													filees.delete();
													FragmentTransaction ft = getFragmentManager()
															.beginTransaction();
													Downloadingcompleted dc = new Downloadingcompleted();
													ft.replace(
															R.id.completed_container,
															dc);
													ft.addToBackStack(null);
													ft.commit();

													init_views(
															getActivity(),
															rootview);
												}

											} catch (Exception e) {
											}

										}
									});

							adb.show();
							// The choice dialog closes as soon as the confirmation appears,
							// whichever button is later pressed.
							dialog.dismiss();
						} catch (Exception e) {
						}

					}
				});
				//
				stream.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Read before the network check; wifi_Start_Stop later builds the QR
						// address from this path.
						String path = Completed_List.get(position).getPath();
						

						// The stream dialog is shown before the network is checked, so each
						// failing branch below dismisses it again.
						final Dialog dialog_stream = new Dialog(getActivity(),R.style.AlertDialogStyle);
						dialog_stream.setContentView(R.layout.dialog_streamqr);
						qrcode_gen_streamer_code = (ImageView) dialog_stream.findViewById(R.id.qrcode_gen_streamer_code);

						// Stream the file over WiFi and show its address as a QR code
						dialog_stream.setCanceledOnTouchOutside(false);
						dialog_stream.show();
						// The connectivity text is compared against fixed messages; each matching
						// branch replaces the stream dialog with the wifiok alert.
						String networkstate =  NetworkUtils.getConnectivityStatusString(getActivity());
						if(networkstate == "Mobile data enabled")
						{
							dialog.dismiss();
							dialog_stream.dismiss();
							AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
				     		alertDialogBuilder1.setMessage(R.string.wifiok);
				     		alertDialogBuilder1.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				     			public void onClick(DialogInterface dialog_wifi,int id) {
				     				dialog_wifi.cancel();

				     			}
				     		});
				     		AlertDialog alertDialog = alertDialogBuilder1.create();
				     		alertDialog.show();
				     		
							dialog.dismiss();
							// Notification 1 is the ongoing one posted by wifi_Start_Stop, so a
							// notification left from an earlier stream is removed here.
							NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(1);
							
						}
						else  if(!NetworkUtils.isNetworkAvailable(getActivity())) { // if no networks
							
							dialog.dismiss();
							dialog_stream.dismiss();
							AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
				     		alertDialogBuilder1.setMessage(R.string.wifiok);
				     		alertDialogBuilder1.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				     			public void onClick(DialogInterface dialog_wifi,int id) {
				     				dialog_wifi.cancel();

				     			}
				     		});
				     		AlertDialog alertDialog = alertDialogBuilder1.create();
				     		alertDialog.show();
				     		
							dialog.dismiss();
							NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(1);
							
						}else if(networkstate == "Mobile data enabled"){
							
							dialog.dismiss();
							dialog_stream.dismiss();
							AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
				     		alertDialogBuilder1.setMessage(R.string.wifiok);
				     		alertDialogBuilder1.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				     			public void onClick(DialogInterface dialog_wifi,int id) {
				     				dialog_wifi.cancel();

				     			}
				     		});
				     		AlertDialog alertDialog = alertDialogBuilder1.create();
				     		alertDialog.show();
				     		
							dialog.dismiss();
							NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(1);
						}
						else if(networkstate == "Not connected to Internet"){

							dialog.dismiss();
							dialog_stream.dismiss();
							AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
				     		alertDialogBuilder1.setMessage(R.string.wifiok);
				     		alertDialogBuilder1.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
				     			public void onClick(DialogInterface dialog_wifi,int id) {
				     				dialog_wifi.cancel();

				     			}
				     		});
				     		AlertDialog alertDialog = alertDialogBuilder1.create();
				     		alertDialog.show();
				     		
							dialog.dismiss();
							NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(1);
						}

						// The done button stops the HttpServer, clears notification 1, and
						// shows the interstitial requested in load_ad.
						Button done = (Button) dialog_stream.findViewById(R.id.qr_declineButton);
						done.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {

								if (server != null) server.stop();
								dialog_stream.dismiss();
								NotificationManager mNotifyMgr2 = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
								mNotifyMgr2.cancel(1);
								admob_interstitialAd.show();
							}
						});
						// qrcode_gen_streamer_code was assigned above, which wifi_Start_Stop needs
						// before it sets the bitmap. This is the one start of the server; null
						// means it could not start, so the dialog closes with an error.
						if (wifi_Start_Stop(path) == null) {
							dialog_stream.dismiss();
							Toast.makeText(getActivity(), R.string.Unexpectederroroccurred, Toast.LENGTH_SHORT).show();
						}
					}

				});
			}

		});

		return rootview;
	}

	/**
	 * Returns the static instance field, which is null until some instance has created its view.
	 */
	public static Downloadingcompleted getinstance() {
		return instance;

	}

	/**
	 * Rebinds listview from the given root view, re-queries all completed tasks, and builds a new
	 * adapter each call; it runs from onCreateView, onResume, fragmentVisible and both delete
	 * actions.
	 */
	public void init_views(Context cntx, View v) {

		listview = (ListView) v.findViewById(R.id.download_completed_list);
		// The empty view is shown by the ListView whenever the adapter reports no rows.
		listview.setEmptyView(v.findViewById(R.id.empty));

		Completed_List = dbController.getAllCompletedTasks();
		adapter = new Downloadcompleted_listadapter(cntx,
				R.layout.downloadcompleted_rowlistview, Completed_List);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// An empty query result skips the media scan.
		if(!Completed_List.isEmpty()) {

			String m_path = null;

			// The loop keeps overwriting m_path, so only the last entry's path is passed to the
			// media scanner.
			for (int i = 0; i < Completed_List.size(); i++)

			{// ends with the path of the last entry

				m_path = Completed_List.get(i).getPath();

			}
			// MIME types are passed as null; the listener only logs the scanned path.
			MediaScannerConnection.scanFile(getActivity(), new String[] { m_path.toString() }, null,

					new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				System.out.println("SCAN COMPLETED: " + path);
			}
		});
		}
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {
		// Calls the framework first, then reloads so the list matches the database every time the
		// fragment resumes.
		super.onResume();

		init_views(this.getActivity(), rootview);
	}

	/**
	 * Callback from the FragmentState interface; it reuses onResume to reload the list.
	 */
	@Override
	public void fragmentVisible() {
		onResume();
	}

	/**
	 * The server, notification and QR code are produced only when the status reads "WiFi enabled",
	 * compared case-insensitively. The status string is returned, or null when the server could
	 * not start.
	 */
	private String wifi_Start_Stop(String path){
		// Stored in the status field and returned as is, so callers see the same text used for the
		// decision.
		status = NetworkUtils.getConnectivityStatusString(getActivity());
		if (status.equalsIgnoreCase("WiFi enabled")) {

			try {
				// A server left running by an earlier stream holds the port, so it is stopped first.
				if (server != null) server.stop();
				// The constructor throws IOException when the port cannot be bound, which the
				// catch turns into a null result.
				server = new HttpServer(PORT);
			} catch (IOException e) {
				// The port is taken: nothing is advertised.
				e.printStackTrace();
				return null;
			}
			Downloadingcompleted_managerstart = true;

			// Both tests together reduce to SDK_INT greater than 15, so API 16 and later use
			// Notification.Builder, and older versions take the NotificationCompat path below.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Intent intent2 = new Intent(getActivity(),MainActivity_Residing_Menu.class);
				// Tapping the notification opens MainActivity_Residing_Menu.
				final PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0,intent2, 0);

				// build notification
				Notification n = new Notification.Builder(getActivity())
				.setContentTitle("WiFi Upload")
				.setContentText(	getResources().getString(R.string.mainhtt) + wifi()+ ":" + PORT)
				.setSmallIcon(R.drawable.noti_wifi)
				.setContentIntent(pIntent)
				.build();

				NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(
						Context.NOTIFICATION_SERVICE);

				// The ongoing flag keeps the notification from being swiped away; it is cleared
				// only by cancel(1), which the done button and the network failure branches call.
				n.flags |= Notification.FLAG_ONGOING_EVENT;
				notificationManager.notify(1, n);
			} 

			else {
				int icon = R.drawable.noti_wifi;
				CharSequence message = "";
				long when = System.currentTimeMillis();
				NotificationManager notificationManager = (NotificationManager) GDMApplication._appContext.getSystemService(
						Context.NOTIFICATION_SERVICE);
				Notification notification1 = new Notification(icon, message, when);
				Intent notificationIntent = new Intent(GDMApplication._appContext,MainActivity_Residing_Menu.class);

				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity_Residing_Menu on top
				// of its task instead of stacking another.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(GDMApplication._appContext, 0,
						notificationIntent, 0);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity());

				Notification notifi =  mBuilder.setContentIntent(pendingIntent).setSmallIcon(icon)
						.setAutoCancel(true).setContentTitle("WiFi Upload")
						.setContentText(getResources().getString(R.string.mainhtt)+wifi()+":"+PORT).build();

				// The ongoing flag is set after build, and the default sound is added only on this
				// older path.
				notifi.flags |= Notification.FLAG_ONGOING_EVENT;
				notifi.defaults |= Notification.DEFAULT_SOUND;
				notificationManager.notify(1, notifi); // resides notification.
			}

			// This address uses filepaths and the last fileNames and is only logged; the QR code
			// below encodes the path argument instead.
			final String spath = filepaths + File.separator;
			final String s = "http://".concat(wifi()+":"+PORT+spath+fileNames);
			Log.v("Completedlist qr checker:", s+spath);
			Display display = ((WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE))
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;

			// The QR side is three quarters of the shorter screen side; a 1080 by 1920 display
			// gives 1080 * 3 / 4 = 810 pixels.
			int smallerDimension = width < height ? width : height;
			smallerDimension = smallerDimension * 3 / 4;

			QRCodeEncoder qrCodeEncoder = new QRCodeEncoder( (  "http://".concat(wifi()+":"+PORT+path)), null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(),
					smallerDimension);
			try {
				Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

				// qrcode_gen_streamer_code must already be set by the stream handler; an encoding
				// failure is only logged and leaves the image empty while the status is still
				// returned.
				qrcode_gen_streamer_code.setImageBitmap(bitmap);
			} catch (WriterException e) {
				e.printStackTrace();
			}

	}
		return status;

	}

	// This is wifi ip address
	public String wifi() {
		WifiManager wm = (WifiManager) getActivity().getSystemService(
				getActivity().WIFI_SERVICE);
		String ip = Formatter.formatIpAddress(wm.getConnectionInfo()
				.getIpAddress());
		return ip;
	}

	@Override
	public void onDestroyView() {
		// Each view creation makes a new banner, so each goes with its view.
		admob_adView.destroy();
		// admob_adView is assigned by load_ad during onCreateView, so it exists whenever the view
		// is torn down.
		super.onDestroyView();
	}

	// Loads the interstitial and banner ads
	public void load_ad() {
		// A new interstitial is created and requested on every view creation; the stream dialog's
		// done button shows it.
		admob_interstitialAd = new InterstitialAd(getActivity());
		String adkey = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
		admob_interstitialAd.setAdUnitId(adkey);

		AdRequest adRequest = new AdRequest.Builder().build();
		admob_interstitialAd.loadAd(adRequest);
		// The banner is found in rootview, so this needs the layout inflated first; both ads share
		// one request object.
		admob_adView = (AdView) rootview.findViewById(R.id.adView);
		admob_adView.loadAd(adRequest);

	}

	// Data Base checker
	public void displayAllTasks() {
		// A separate query from init_views, used only to print every completed row to standard
		// output.
		List<TasksManagerModel> taskList = dbController.getAllCompletedTasks();
		if (!taskList.isEmpty()) {
			for (TasksManagerModel task : taskList) {

				// Each row prints its id, name, URL, path, status and the value of getC_cdate on
				// one line.
				String tasklog = "ID: " + task.getId() + " ,FileName: "
						+ task.getName() + " ,url: " + task.getUrl()
						+ " ,path: " + task.getPath() + " ,status: "
						+ task.getStatus() + "Date:" + task.getC_cdate();
				System.out.println("DataBase Values1: " + tasklog);
			}
		} else {
			System.out.println("Database is Empty..");
		}
	}

}
