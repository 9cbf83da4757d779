/*
 * Lists the sender entries stored by SenderDBHelper in a RecyclerView and shows an empty-state
 * layout whenever the adapter reports no items. Tapping a row opens a dialog with four actions on
 * that row's URL: copy it to the clipboard and start ClipBoardDownloadActivity, open it in a
 * BrowserActivity fragment placed in content_frame, pass it to a ShareUrl dialog through static
 * fields, or delete it from the database and the in-memory list. A separate button sends an app
 * invitation through a share chooser. The rows are read from the database once, when the view is
 * built.
 */
package com.selnovia.download;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnolin.android.gdm.activities.ClipBoardDownloadActivity;
import com.telnolin.android.gdm.adapters.SenderListAdapter;
import com.telnolin.android.gdm.contactdb.SenderDBHelper;
import com.telnolin.android.gdm.gdmbrowser.BrowserActivity;
import com.telnolin.android.gdm.residingmenu.BaseActivity;
import com.telnolin.android.gdm.shareurltocontacts.domain.SenderDetails;
import com.telnolin.android.gdm.widgets.ItemClickSupport;

import java.util.List;
import java.util.Locale;

public class SenderList_fragment extends Fragment {
	RecyclerView senderListView;
	Toolbar toolbar;
	SenderListAdapter senderListAdapter;
	SenderDBHelper senderDBHelper;
	List<SenderDetails> senderDetailsList;

	/**
	 * Set to the marker "fromSenderList" just before ShareUrl is shown from this screen; being
	 * static, it keeps that value after this fragment is gone.
	 */
	public static String url_share_checker_uRL_frm_senderslist;
	/**
	 * Becomes true each time the views are built and is never reset to false here, so it stays
	 * true once this screen has opened.
	 */
	public static boolean isFromsenderlist = false;
	/**
	 * Display name of the default locale, taken in init_views and compared in app_invite to choose
	 * the invitation text.
	 */
	String languag;
	Button img_btn_share;
	/**
	 * URL of the row whose Share button was pressed last; being static, it is shared by every
	 * instance of this fragment.
	 */
	public static String url_share_frm_senderslist;
	public LinearLayout senderlist_empty_linear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.activity_sender_list, container, false);
		init_views(rootview);
		return rootview;
	}

	// Init Views Defintions

	public void init_views(View rootView) {
		languag = Locale.getDefault().getDisplayName();
		toolbar = (Toolbar) rootView.findViewById(R.id.senderslist_toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		senderDBHelper = new SenderDBHelper(getActivity());

		// Read once per view creation; rows added to the database later appear only when the view
		// is built again.
		senderDetailsList = senderDBHelper.getAllsenders();
		isFromsenderlist = true;

		
		senderListView = (RecyclerView) rootView.findViewById(R.id.activity_sender_list_listview);
		senderlist_empty_linear = (LinearLayout)rootView.findViewById(R.id.senderlist_empty_linear);
		img_btn_share = (Button)rootView.findViewById(R.id.img_btn_share);

		img_btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				app_invite();
			}
		});
		
		
		// Applies the slide-in transition to the host activity as the list view is set up.
		getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		senderListAdapter = new SenderListAdapter(senderDetailsList, getActivity());
		// The observer reacts only to full onChanged notifications; notifyItemRemoved does not
		// call onChanged, so the delete handler runs the empty check itself.
		senderListAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
		    @Override
		    public void onChanged() {
		        super.onChanged();
		        checkAdapterIsEmptySenderList();
		    }
		});

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		senderListView.setLayoutManager(mLayoutManager);
		senderListView.setItemAnimator(new DefaultItemAnimator());
		senderListView.setAdapter(senderListAdapter);
		// The first check shows the empty-state layout at once when the database has no senders,
		// before any notification arrives.
		checkAdapterIsEmptySenderList();
		ItemClickSupport.addTo(senderListView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

			@Override
			public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
				// A new dialog is built for each tap, and the final position captured here is the
				// row that all four buttons act on.
				final Dialog dialog = new Dialog(getActivity());
				dialog.setCanceledOnTouchOutside(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.senderlistdialog);
				dialog.show();
				Button senderlist_download_share = (Button) dialog.findViewById(R.id.senderlist_download_share);
				Button openwithbrowser = (Button) dialog.findViewById(R.id.senderlist_dialog_open);
				Button share = (Button) dialog.findViewById(R.id.senderlist_dialog_share);
				Button delete = (Button) dialog.findViewById(R.id.senderlist_dialog_delete);

				senderlist_download_share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String url_share_frm_download_senderslist = senderDetailsList.get(position).getUrl();
						boolean b = url_share_frm_download_senderslist.startsWith("http://")
								|| url_share_frm_download_senderslist.startsWith("https://");
						if (b != true)
							url_share_frm_download_senderslist = "http://" + url_share_frm_download_senderslist;

						BaseActivity.clipboard = (ClipboardManager) v.getContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// Creates a new text clip to put on the clipboard
						ClipData clip = ClipData.newPlainText("label", url_share_frm_download_senderslist);
						// Set the clipboard's primary clip.
						BaseActivity.clipboard.setPrimaryClip(clip);
						// The intent carries no extras, so the clipboard set above is the only
						// place this handler leaves the URL.
						Intent intent = new Intent(v.getContext(), ClipBoardDownloadActivity.class);
						v.getContext().startActivity(intent);

					}
				});

				openwithbrowser.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String url_sender_list = senderDetailsList.get(position).getUrl();
						boolean b = url_sender_list.startsWith("http://") || url_sender_list.startsWith("https://");
						if (b != true)
							url_sender_list = "http://" + url_sender_list;
						FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						BrowserActivity browser2_ = new BrowserActivity();
						Bundle bundle = new Bundle();
						// The URL travels in the fragment arguments under "Url_frm_senderlist";
						// replace swaps out the fragment in content_frame and no back-stack entry
						// is added.
						bundle.putString("Url_frm_senderlist", url_sender_list);
						browser2_.setArguments(bundle);
						fragmentTransaction.replace(R.id.content_frame, browser2_);
						fragmentTransaction.commit();
					}
				});

				share.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                       dialog.dismiss();
						url_share_frm_senderslist = senderDetailsList.get(position).getUrl();
						// An empty URL skips the share dialog, though url_share_frm_senderslist
						// has already been set to it; both static fields are set before show.
						if (!url_share_frm_senderslist.equalsIgnoreCase("")) {
							url_share_checker_uRL_frm_senderslist = "fromSenderList";
							ShareUrl dFragment = new ShareUrl();
							dFragment.show(getActivity().getSupportFragmentManager(), "");
							dFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MaterialDialogSheet);
						}
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
							// The row is deleted from the database by its id before the same index
							// is removed from the list and the adapter is told of that single
							// removal.
							int delete_id = senderDetailsList.get(position).getId();
							senderDBHelper.delete_task(String.valueOf(delete_id));
							senderDetailsList.remove(position);
							senderListAdapter.notifyItemRemoved(position);
							checkAdapterIsEmptySenderList();
						} catch (Exception e) {

						}
					}
				});
			}
		});
	}

	/**
	 * Compares the adapter's item count with zero, so it must run only after senderListAdapter has
	 * been assigned.
	 */
	public void checkAdapterIsEmptySenderList() {
		if (senderListAdapter.getItemCount() == 0) {
			senderlist_empty_linear.setVisibility(View.VISIBLE);
		} else {
			senderlist_empty_linear.setVisibility(View.GONE);
		}
	}
	/**
	 * Both branches build a plain-text ACTION_SEND intent wrapped in a chooser titled by
	 * R.string.invit_fr; they differ only in the invitation text, chosen by a case-insensitive
	 * match against the locale name captured in init_views.
	 */
	public void app_invite(){
		if(languag.equalsIgnoreCase("?? (??)")){
	   	  //App Intent
	   	  Intent intentss = new Intent();
	   	  intentss.setAction(Intent.ACTION_SEND);
	   	  intentss.putExtra(Intent.EXTRA_TEXT, "????Android???????????????,??????  http://app.mi.com/detail/88476");
	   	  intentss.setType("text/plain");

	   	  String title =getResources().getString(R.string.invit_fr);  	 
	   	  Intent chooser = Intent.createChooser(intentss, title);
	   	  startActivity(chooser);
	   	  
		}else {
			    //App Intent 
		    	Intent intentss = new Intent();
	        	intentss.setAction(Intent.ACTION_SEND);
	        	intentss.putExtra(Intent.EXTRA_TEXT, "Check out advanced Android Download manager for your smartphone.Download it today from https://play.google.com/store/apps/details?id=com.selnovia.download&hl=en");
	        	intentss.setType("text/plain");

	        	String title =getResources().getString(R.string.invit_fr);  	
	        	Intent chooser = Intent.createChooser(intentss, title);
	        	startActivity(chooser);
		}
	}
	
}
