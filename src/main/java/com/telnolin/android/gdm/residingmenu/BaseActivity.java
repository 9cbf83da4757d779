package com.telnolin.android.gdm.residingmenu;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnovia.download.R;
import com.telnolin.android.gdm.activities.Download_fragment;
import com.telnolin.android.gdm.widgets.ProgressWheel;

import java.util.ArrayList;

/**
 * Screen with a side menu (drawer) beside the content frame R.id.content_frame. The menu shows
 * the profile header (picture, name, download spinner, retry button) over the items the
 * subclass supplies; a tap on an item goes to onSideMenuClick and closes the menu.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shared clipboard; screens that copy a link set it, the download dialog reads it.
     */
    public static ClipboardManager clipboard;

    private DrawerLayout drawerLayout;
    private LinearLayout sideMenu;
    protected ImageView profileResideMenu;
    protected TextView nameResideMenu;
    protected ProgressWheel profile_pgbrdownload;
    protected Button reside_menu_retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        sideMenu = (LinearLayout) findViewById(R.id.side_menu);
        profileResideMenu = (ImageView) findViewById(R.id.profile_resideMenu);
        nameResideMenu = (TextView) findViewById(R.id.name_resideMenu);
        profile_pgbrdownload = (ProgressWheel) findViewById(R.id.profile_pgbrdownload);
        reside_menu_retry = (Button) findViewById(R.id.reside_menu_retry);

        ListView menuList = (ListView) findViewById(R.id.side_menu_list);
        final ArrayList<MenuItem> items = getSlidingMenuItems();
        menuList.setAdapter(new SideMenuAdapter(this, items));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSideMenuClick(items.get(position));
                drawerLayout.closeDrawer(sideMenu);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On a fresh start the downloads screen is the default content, unless the subclass
        // already put a screen into the frame (its transactions ran in onStart).
        if (savedInstanceState == null
                && getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, new Download_fragment())
                    .commit();
        }
    }

    protected abstract void goHome();

    protected abstract ArrayList<MenuItem> getSlidingMenuItems();

    protected abstract void onSideMenuClick(MenuItem item);

    public abstract void showActionBar();

    public abstract void hideActionBar();

    /**
     * One entry of the side menu.
     */
    public static class MenuItem {
        private final String label;
        private final int iconRes;

        public MenuItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        public String getLabel() {
            return label;
        }
    }

    private static class SideMenuAdapter extends ArrayAdapter<MenuItem> {

        SideMenuAdapter(Context context, ArrayList<MenuItem> items) {
            super(context, R.layout.side_menu_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.side_menu_item, parent, false);
            }
            MenuItem item = getItem(position);
            ((ImageView) row.findViewById(R.id.side_menu_item_icon)).setImageResource(item.iconRes);
            ((TextView) row.findViewById(R.id.side_menu_item_label)).setText(item.getLabel());
            return row;
        }
    }
}
