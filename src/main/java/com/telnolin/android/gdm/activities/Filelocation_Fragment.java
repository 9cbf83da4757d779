/*
 * Shows a folder-picking dialog that starts at the filesystem root and lists one directory at a
 * time. showDir fills two parallel lists, labels in targets and full paths in paths. A row tap
 * either enters a readable folder, updating currentPath and relisting, or records a file in
 * targetFile. OK copies currentPath into the settings screen's directory field and
 * StorageUtils.FILE_ROOT and saves it in the "foldername" preferences under "fold". At the two
 * storage-root paths it shows the saved or default folder instead.
 */
package com.telnolin.android.gdm.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovia.download.R;
import com.telnolin.android.gdm.utils.StorageUtils;
import com.telnolin.android.gdm.widgets.Button;
import com.telnolin.android.gdm.widgets.ButtonFlat;

import java.io.File;
import java.util.ArrayList;

public class Filelocation_Fragment extends DialogFragment
{



    /**
     * Fallback shown when no folder has been saved under "fold": a GDM folder at the top of
     * external storage.
     */
    private File path =new File(Environment.getExternalStorageDirectory()+File.separator+"GDM");//default download directory
    private static SharedPreferences.Editor mEditPrefs;
    private String root;
    private String currentPath;
    /**
     * Indexes match targets: row i shows targets[i] and opens paths[i], so both lists must grow
     * together.
     */
    private ArrayList<String> paths;
    SharedPreferences preferences;
    TextView file_current_path;
    ListView filebrowser_list;
	public static final int CUSTOM_DIALOG_ID = 0;
	private ArrayList<String> targets;
	public File targetFile;

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	 {
		View rootView = inflater.inflate(R.layout.file_dialoglayout, container, false);
	  	getDialog().setTitle("DialogFragment Tutorial");


		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(true);
		getDialog().setCanceledOnTouchOutside(false);


		// Each new view restarts browsing at "/" and drops any earlier file or folder choice.
		root = "/";
		currentPath = root;
		targets = null;
		paths = null;
		targetFile = null;

		file_current_path = (TextView) rootView.findViewById(R.id.file_current_path);
		filebrowser_list = (ListView) rootView.findViewById(R.id.filebrowser_list);
 		Button ok=(Button) rootView.findViewById(R.id.file_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{

			try
			{
				if(currentPath!=null)
				{
				String folder = currentPath.toString();
					preferences =  getActivity().getSharedPreferences("foldername", Context.MODE_PRIVATE);
					mEditPrefs = preferences.edit();
				
				// Picking a storage root counts as no choice: nothing is saved, and the settings
				// field gets the last saved folder, or path when none is saved. Example: OK at
				// /storage/sdcard0 with "fold" holding /storage/sdcard0/Music shows that Music
				// path.
				if(currentPath.toString().equalsIgnoreCase("/storage/emulated/0") || currentPath.toString().equalsIgnoreCase("/storage/sdcard0"))
				{

					Toast.makeText(getActivity(), "please select at least one folder ", 2500).show();

					preferences =  getActivity().getSharedPreferences("foldername", Context.MODE_PRIVATE);
					String andro=preferences.getString("fold", path.toString());
					Toast.makeText(getActivity(), andro, Toast.LENGTH_LONG).show();

					DownloadSettings_fragment.directory.setText(andro.toString());
					getDialog().dismiss();

				}
				else
				{
				Toast.makeText(getActivity(), currentPath.toString() + "", Toast.LENGTH_SHORT).show();

					DownloadSettings_fragment.directory.setText(folder);
					// Any other folder becomes the live download root and is saved, so the next
					// read of "fold" returns it; commit writes before the dialog closes.
					StorageUtils.FILE_ROOT = folder;
					mEditPrefs.putString("fold", folder);
					mEditPrefs.commit();

					// Close the dialog once a folder is chosen
					getDialog().dismiss();


				}
				}
				else
				{
					Toast.makeText(getActivity(), "No folder selected", Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e)
			{
				// An exception is only printed; the dismiss calls after the failing step are
				// skipped, so the dialog stays open.
				System.out.println(e.getMessage());
			}

			}
		});

		ButtonFlat cancle=(ButtonFlat) rootView.findViewById(R.id.file_cancel);

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			getDialog().dismiss();
			}
		});
		showDir(currentPath);
		return rootView;
	 }




	/**
	 * Records the folder now being shown as targetFile; the dialog stays open and nothing is
	 * saved.
	 */
	public void selectDirectory(View view) {

		// Set target file to 'currentPath' directory
			File f = new File(currentPath);
		targetFile = f;

	}

	public void setCurrentPathText(String message) {
		file_current_path.setText(message);
	}

	/**
	 * Away from root the list starts with "/" and "../" rows, then one row per entry, folders with
	 * a trailing slash. Example: /sdcard holding folder Music and file a.mp3 gives labels "/",
	 * "../", "Music/", "a.mp3" and paths "/", "/", "/sdcard/Music", "/sdcard/a.mp3".
	 */
	private void showDir(String targetDirectory) {

		// Uses the field, not the argument, so callers set currentPath before relisting, as the
		// row handler does.
		setCurrentPathText("Current Directory: " + currentPath);

		targets = new ArrayList<String>();
		paths = new ArrayList<String>();
		File f = new File(targetDirectory);
		// listFiles() returns null for a path that cannot be listed, even a readable one; such a
		// folder shows no entries.
		File[] directoryContents = f.listFiles();
		if (directoryContents == null) directoryContents = new File[0];

		if (!targetDirectory.equals(root)) {
			targets.add(root);
			paths.add(root);
			targets.add("../");
			paths.add(f.getParent());
		}
		for (File target : directoryContents) {
			// File.getName() never returns null, so each entry adds one path and one label and the
			// two lists stay aligned.
			paths.add(target.getPath());
			if (target.isDirectory()) {
				targets.add(target.getName() + "/");

			} else if (target.getName() != null) {

				targets.add(target.getName());
			}

		}
		ArrayAdapter<String> directoryData = new ArrayAdapter<String>(
				getActivity(), R.layout.textview, targets);
		filebrowser_list.setAdapter(directoryData);
		// To add on-click listener for each item in the ListView
		filebrowser_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
											int pos, long id) {
						// Only readable folders are entered; a tap on an unreadable one does
						// nothing. Selecting a file just records it and the dialog does not close.
						File f = new File(paths.get(pos));
						if (f.isFile()) {
							targetFile = f;
						} else if (f.canRead()) {
							currentPath = paths.get(pos);
							showDir(paths.get(pos));
						}

					}
				});
	}


}
