/*
 * Builds the download-manager settings screen as a support Fragment. onCreateView inflates the
 * layout, binds the views, makes sure the GDM folder on external storage exists, restores the
 * vibration and sound switches and the saved download folder, and wires the row clicks. Switch
 * state is written to the private "settings" preferences through the static editor mEditPrefs,
 * while the folder path is read from "foldername". onClick dispatches on view id to a folder
 * picker dialog, a bug-report mail dialog, the usage guide, the Facebook page or a translation
 * mail. As an Audience Network AdListener, it renders a loaded native ad into the activity's
 * template container.
 */
package com.telnolin.android.gdm.activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.selnovia.download.R;
import com.telnolin.android.gdm.fonthelper.Fonthelper;
import com.telnolin.android.gdm.residingmenu.MainActivity_Residing_Menu;
import com.telnolin.android.gdm.widgets.ButtonFlat;
import com.telnolin.android.gdm.widgets.Switch;

import java.io.File;
import java.util.Locale;

public class DownloadSettings_fragment extends Fragment implements AdListener,View.OnClickListener {

	public SharedPreferences sp;
	NotificationManager manager;
	int p;
	SharedPreferences prefs;
	int newProgress;
	/**
	 * Default download folder, the "GDM" directory directly under the external storage root; also
	 * the fallback when no folder was saved under "fold".
	 */
	private File path = new File(Environment.getExternalStorageDirectory()
			+ File.separator + "GDM");

	Toolbar toolbar;
	RelativeLayout language,facebook_like,about,helplay,telfrient,getfolder,bugg,translate,newlayout_help;
	/**
	 * Static, so every instance shares it; onCreateView points it first at "settings" (in init)
	 * and then at "foldername".
	 */
	private static SharedPreferences mPreferences;
	/**
	 * Taken in init while mPreferences still points at "settings", so every switch write lands
	 * there even after mPreferences is reassigned.
	 */
	private static SharedPreferences.Editor mEditPrefs;
	/**
	 * Static, so the current settings view's folder label can be reached without an instance
	 * reference.
	 */
	public static TextView directory;
	public static boolean switch_floatview1;
	public String detail;
	int currentProgress;
	int NOTIFICATION = 10;
	
	public static boolean isFromSettings=false;
	public static String FACEBOOK_URL = "https://www.facebook.com/example.page/";
	public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
	public static String translate_string = "I would like to translate G-DM  in {REPLACE THIS WITH LANGUAGE NAME}";
	/**
	 * When flag is 1 the bug report body gets detail appended, after which flag drops back to 0.
	 */
	public int width, height, flag = 0;
	
	TextView downloadmanagersettings_txtdownloadlocation,downloadmanagersettings_txtsound,downloadmanagersettings_txtvibration,downloadmanagersettings_txtbugreport,
	downloadmanagersettings_txttellafriend,downloadmanagersettings_txthelp,downloadmanagersettings_txtserviceicon,downloadmanagersettings_txtlight;

	SharedPreferences preferences;
	
	String strings;
	
	String languag;
	
	private NativeAd nativeAd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		languag = Locale.getDefault().getDisplayName();
		sp = getActivity().getSharedPreferences("seek", Context.MODE_PRIVATE);
		// p is never assigned, so the default is 0 when "prog" has never been saved.
		currentProgress = sp.getInt("prog", p);
		 View rootview=inflater.inflate(R.layout.downloadmanagersettings, container,false);
		 
		 init_views(rootview);
		 // Menu events, the toolbar's home item among them, reach onOptionsItemSelected.
		 setHasOptionsMenu(true);
		 // Runs before the saved path is shown, so the default folder exists even when nothing was
		 // saved.
		 pathexistcheck();
		 
		 displaysettings();
		 init(rootview);
		 
		 // Must follow init_views, because the TextView fields it styles are only assigned there;
		 // called earlier they would be null.
		 fontsettings();
		 
		 // Reassigning the static mPreferences here does not move mEditPrefs, which still edits
		 // "settings".
		 mPreferences = getActivity().getSharedPreferences("foldername", Context.MODE_PRIVATE);
			String andro = mPreferences.getString("fold", path.toString());


			directory.setText(andro.toString());
			
			getfolder.setOnClickListener(this);
			bugg.setOnClickListener(this);
			newlayout_help.setOnClickListener(this);
			facebook_like.setOnClickListener(this);
			translate.setOnClickListener(this);

			// Marks in static flags that the settings screen was opened last, clearing the
			// custom-search flag.
			isFromSettings=true;
		    Custom_search.isFromCustomSearch=false;
		 
		 return rootview;	 
	}
	
	public void init_views(View rootView){
		toolbar=(Toolbar)rootView.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		getfolder=(RelativeLayout) rootView.findViewById(R.id.derectory);
		 directory=(TextView) rootView.findViewById(R.id.derectorytext);
		 
		 bugg=(RelativeLayout) rootView.findViewById(R.id.newbugreport);
		 
		 newlayout_help=(RelativeLayout) rootView.findViewById(R.id.newlayout_help);
		 
		facebook_like=(RelativeLayout) rootView.findViewById(R.id.facebook_like);
		 translate=(RelativeLayout) rootView.findViewById(R.id.translate);
		 
		downloadmanagersettings_txtdownloadlocation=(TextView) rootView.findViewById(R.id.downloadmanagersettings_txtdownloadlocation);
		downloadmanagersettings_txtsound=(TextView) rootView.findViewById(R.id.downloadmanagersettings_txtsound);
		downloadmanagersettings_txtvibration=(TextView) rootView.findViewById(R.id.downloadmanagersettings_txtvibration);
		
		
		downloadmanagersettings_txtbugreport=(TextView) rootView.findViewById(R.id.downloadmanagersettings_txtbugreport);
		downloadmanagersettings_txthelp=(TextView) rootView.findViewById(R.id.downloadmanagersettings_txthelp);
	}

	public void fontsettings(){
		downloadmanagersettings_txtdownloadlocation.setTypeface(Fonthelper.getlato_Regular(getActivity()));
		 downloadmanagersettings_txtsound.setTypeface(Fonthelper.getlato_Regular(getActivity()));
		 downloadmanagersettings_txtvibration.setTypeface(Fonthelper.getlato_Regular(getActivity()));
		 
		 downloadmanagersettings_txtbugreport.setTypeface(Fonthelper.getlato_Regular(getActivity()));
		 downloadmanagersettings_txthelp.setTypeface(Fonthelper.getlato_Regular(getActivity()));
		
	}
	
	/**
	 * mkdir creates only the last path component, which works here because the parent is the
	 * storage root.
	 */
	public void pathexistcheck() {
		if (!path.exists()) {
			path.mkdir();
		}

	}

	@SuppressWarnings("deprecation")
	public void displaysettings() {
		// Uses the deprecated Display getters, which report the default display's size in pixels,
		// and keeps them in width and height.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		
		
	}

	
	public void init(View rootView) {
		mPreferences = getActivity().getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// Fullscreen is set on the host activity's window, so it covers the whole activity, not
		// just this fragment.
		if (mPreferences.getBoolean("hidestatus", false)) {
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mEditPrefs = mPreferences.edit();

		RelativeLayout vibration = (RelativeLayout)rootView.findViewById(R.id.layotvibration);
		
		RelativeLayout sound = (RelativeLayout)rootView.findViewById(R.id.soundlayout);

		boolean vibrations = mPreferences.getBoolean("vibration", false);
		boolean soundbool = mPreferences.getBoolean("sound", false);

		Switch vibr = (Switch) rootView.findViewById(R.id.vibr);
		Switch sou = (Switch) rootView.findViewById(R.id.sou);
		
		vibr.setChecked(vibrations);
		sou.setChecked(soundbool);

		initSwitch(vibr, sou);
		clickListenerForSwitches(vibration, vibr, sound,sou);

	}

	
	/**
	 * Each switch commits its own key on every check change; commit writes synchronously before
	 * returning.
	 */
	public void initSwitch(Switch vib, Switch soundsw) {
		vib.setOncheckListener(new Switch.OnCheckListener() {
			@Override
			public void onCheck(Switch view, boolean check) {
				mEditPrefs.putBoolean("vibration", check);
				mEditPrefs.commit();
			}
		});
		soundsw.setOncheckListener(new Switch.OnCheckListener() {

			@Override
			public void onCheck(Switch view, boolean check) {
				mEditPrefs.putBoolean("sound", check);
				mEditPrefs.commit();

			}
		});
		

	}

	
   /**
    * Makes the whole vibration and sound rows clickable, not only the switches.
    */
   public void clickListenerForSwitches(RelativeLayout vibrtla,
			final Switch vibrat, RelativeLayout sound,
			final Switch sounds) {
		vibrtla.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean check = false;
				// The value finally stored comes from check, which is true only when this first
				// setChecked call returns true, not from the switch's final state.
				if (vibrat.setChecked((!vibrat.isCheck()))) {
					vibrat.setChecked(vibrat.isCheck());
					check = true;
					mEditPrefs.putBoolean("vibration", check);
					mEditPrefs.commit();
				}
				// After the branch the switch is flipped again and check is committed a second
				// time, then set to the opposite of its current state.
				vibrat.setChecked((!vibrat.isCheck()));
				mEditPrefs.putBoolean("vibration", check);
				mEditPrefs.commit();
				vibrat.setChecked((!vibrat.isCheck()) ? true : false);
			}
		});

		sound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean check = false;
				if (sounds.setChecked((!sounds.isCheck()))) {
					sounds.setChecked(sounds.isCheck());
					check = true;
					mEditPrefs.putBoolean("sound", check);
					mEditPrefs.commit();

				}

				sounds.setChecked((!sounds.isCheck()));
				mEditPrefs.putBoolean("sound", check);
				mEditPrefs.commit();
				sounds.setChecked((!sounds.isCheck()) ? true : false);

			}
		});
	}

	
	/**
	 * Handles only the toolbar's home item and returns true to consume it; all other items go to
	 * the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Above API 15, getParentActivityIntent, added in API 16, is available: with no
			// declared parent it behaves as Back, otherwise it navigates up within the same task.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (getActivity().getParentActivityIntent() == null) {
						getActivity().onBackPressed();
					} else {
						NavUtils.navigateUpFromSameTask(getActivity());
					}
				}

			} else {

				// Older releases open the menu activity directly; CLEAR_TOP with SINGLE_TOP reuses
				// an instance already in the task and removes the activities above it.
				Intent parentIntent = new Intent(getActivity(),
						MainActivity_Residing_Menu.class);
				parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(parentIntent);

			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The folder row opens the picker as a dialog through the activity's fragment manager,
		// with an empty tag.
		if(v.getId()==R.id.derectory){
			FragmentManager fm=getActivity().getSupportFragmentManager();
			Filelocation_Fragment dFragment=new Filelocation_Fragment();
			dFragment.show(fm, "");
			
			
			
		}
		else if(v.getId()==R.id.newbugreport){
			// Builds a titleless dialog that closes on an outside touch; its views can only be
			// looked up after setContentView.
			final Dialog dialog = new Dialog(getActivity(),
					R.style.AlertDialogStyle);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.debugreport_dialog);
			dialog.show();

			
			final AutoCompleteTextView autoCompleteTextView=(AutoCompleteTextView)dialog.findViewById(R.id.autoCompleteTextView1);

			ButtonFlat sentmail=(ButtonFlat)dialog.findViewById(R.id.mailsent);
			
			
			String brand = Build.BRAND;
			String android_version = Build.VERSION.RELEASE;
			String modelno = Build.MODEL;
			
			sentmail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					strings=autoCompleteTextView.getText().toString();

					// Only a truly empty report is refused; text made of spaces still counts as a
					// report and is sent.
					if(!strings.equalsIgnoreCase("")){
						if (flag == 1) {
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
									.fromParts("mailto", "bugs@support.example", null));
							intent.putExtra(Intent.EXTRA_SUBJECT, "Buggreport");
							intent.putExtra(Intent.EXTRA_TEXT, autoCompleteTextView.getText()
									.toString()
									+ detail);
							// A second EXTRA_TEXT replaces the first, so the body is text,
							// newline, detail, newline; for example "crash" and "X" give
							// "crash\nX\n".
							intent.putExtra(Intent.EXTRA_TEXT, autoCompleteTextView.getText()
									.toString()
									+ "\n" + detail + "\n");
							startActivity(Intent.createChooser(intent, "Buggreport"));
							// Resetting here means detail is appended to just one report.
							flag = 0;
						} else {
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
									.fromParts("mailto", "bugs@support.example", null));
							intent.putExtra(Intent.EXTRA_SUBJECT, "Buggreport");
							intent.putExtra(Intent.EXTRA_TEXT, autoCompleteTextView.getText()
									.toString());
							intent.putExtra(Intent.EXTRA_TEXT, autoCompleteTextView.getText()
									.toString());
							startActivity(Intent.createChooser(intent, "Buggreport"));
						}
						// Closed only after a send; an empty report keeps the dialog open and
						// shakes it.
						dialog.dismiss();
					}else{
						// Empty report: shake the dialog instead of sending
						 Animation shake = AnimationUtils.loadAnimation(
								 getActivity(), R.anim.animation_shake);
			        	 dialog.findViewById(R.id.linear_debug_window).startAnimation(shake);
					}
				}
			});
			
		}
		else if(v.getId()==R.id.newlayout_help){

			// Swaps the usage guide into content_frame without addToBackStack, so Back does not
			// bring this screen back through the fragment stack.
			FragmentTransaction fragmentTransaction =getActivity().getSupportFragmentManager().beginTransaction();
			Fragment hw_to=new Howtouse_gdm_fragment();
			 fragmentTransaction .replace(R.id.content_frame, hw_to);
			 fragmentTransaction .commit();
		}
		else if(v.getId()==R.id.facebook_like){
			// The app-specific link is only useful when the official Facebook package is
			// installed; otherwise the page opens in a browser.
			boolean Appinstalledornot = appInstalledOrNot("com.facebook.katana");

			if (Appinstalledornot) {
				// C'est bon le Facebook officiel, je l'utilise
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
				String facebookUrl = getFacebookPageURL(getActivity());
				facebookIntent.setData(Uri.parse(facebookUrl));
				startActivity(facebookIntent);
			} else {
				// J'utilise le navigateur internet
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/example.page/"));
				startActivity(browserIntent);
			}

		}
		else if(v.getId()==R.id.translate){
			  // The mail body is translate_string, whose braces part is left for the sender to
			  // fill in; a chooser lets the user pick the mail app.
			  Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
						.fromParts("mailto", "info@support.example", null));
				intent.putExtra(Intent.EXTRA_SUBJECT, "G-DM App Translation");
				intent.putExtra(Intent.EXTRA_TEXT,translate_string );
				startActivity(Intent.createChooser(intent, "Translate"));
			
		}
	}
	
	/**
	 * Loading is asynchronous; the result arrives at onAdLoaded or onError through this fragment
	 * as listener.
	 */
	public void native_ad(){
		// Instantiate a NativeAd object.
		 nativeAd = new NativeAd(this.getActivity(), "YOUR_PLACEMENT_ID");
		 nativeAd.setAdListener(this);
		 nativeAd.loadAd();
	}
	
	
	@Override
	public void onAdLoaded(Ad ad) {
		// Create native UI using the ad metadata.

		NativeAdViewAttributes attributes = new NativeAdViewAttributes()
		.setBackgroundColor(Color.parseColor("#F6F8FB"))
				.setTitleTextColor(Color.parseColor("#1A253C"))
				.setButtonTextColor(Color.parseColor("#FFFFFF"))
				.setButtonColor(Color.parseColor("#435F9C"));

		// Renders the ad with the fixed 120-height template and the colors set above.
		View adView = NativeAdView.render(getActivity(), nativeAd,NativeAdView.Type.HEIGHT_120,attributes);

		// The container is looked up in the activity, not in this fragment's root view, so it has
		// to be in the activity's layout when the ad arrives.
		LinearLayout templateContainer = (LinearLayout) getActivity().findViewById(R.id.template_container);
		templateContainer.addView(adView);

		
	}
	
	@Override
	public void onError(Ad ad, AdError error) {
		
	}
	
	@Override
	public void onAdClicked(Ad ad) {
		
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * the only case that yields false.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = getActivity().getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Picks a link form from the Facebook app's versionCode and falls back to the web address when
	 * the app is missing.
	 */
	public String getFacebookPageURL(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			int versionCode = packageManager.getPackageInfo(
					"com.facebook.katana", 0).versionCode;
			// Versions at or above this code get the facewebmodal link wrapping FACEBOOK_URL;
			// lower ones get the page-id link.
			if (versionCode >= 3002850) { // newer versions of fb app
				return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
			} else { // older versions of fb app
				return "fb://page/" + FACEBOOK_PAGE_ID;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Reached when the package is not installed, so the plain web URL is returned.
			return FACEBOOK_URL; // normal web url
		}
	}

	

}
