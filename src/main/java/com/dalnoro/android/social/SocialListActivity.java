/*
 * Shows a grid with one cell per SocialManager.SocialNetwork value, ordered by the integer array
 * resource social_enum_order. Tapping a cell opens FbAlbumsActivity for Facebook, or
 * SocialAlbumsActivity with the network's ordinal otherwise, each started for a result with
 * REQUEST_SOCIAL_IMAGE_CODE. An OK result is passed unchanged to this activity's caller and the
 * activity finishes. The adapter is a fixed inline ListAdapter whose contents never change, so it
 * ignores data-set observers.
 */
package com.dalnoro.android.social;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.list.obj.IconView;
import com.dalnoro.android.social.common.SocialActivity;
import com.dalnoro.android.social.common.SocialAlbumsActivity;
import com.dalnoro.android.social.common.SocialManager;
import com.dalnoro.android.social.facebook.FbAlbumsActivity;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.Util;

public class SocialListActivity extends PFActivity {

    /**
     * Sent with both album launches; onActivityResult does not check it and reacts to resultCode
     * alone.
     */
    private static final int REQUEST_SOCIAL_IMAGE_CODE = 333;

    private GridView mGridView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true, true);
        setContentViewWithAd(R.layout.social_list_activity);
        prepareUIAccordingSdkVersion();

        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setNumColumns(Util.getColumnNumber(this));
        mGridView.setAdapter(new ListAdapter() {
            // Items report as disabled, so GridView's own item clicks are not used; clicks come
            // from the listener set on each cell's inner layout.
            public boolean areAllItemsEnabled() { return false; }

            public boolean isEnabled(int position) { return false; }

            public void registerDataSetObserver(DataSetObserver observer) {
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
            }

            public boolean isEmpty() {
                return false;
            }

            // The count is the number of enum values, so social_enum_order needs at least that
            // many entries, each a valid ordinal, or getItem throws
            // ArrayIndexOutOfBoundsException.
            public int getCount() {
                return SocialManager.SocialNetwork.values().length;
            }

            public Object getItem(int position) {
                // Maps a grid position to an enum ordinal. For example, with the array {2, 0, 1},
                // position 0 shows values()[2]. The array is re-read from resources on each call.
                int[] socialOrder = getResources().getIntArray(R.array.social_enum_order);
                return SocialManager.SocialNetwork.values()[socialOrder[position]];
            }

            // Every id is 0, which is consistent with hasStableIds returning false.
            public long getItemId(int position) {
                return 0;
            }

            public boolean hasStableIds() {
                return false;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                final SocialManager.SocialNetwork socialNetwork = (SocialManager.SocialNetwork) getItem(position);
                // Recycled cells are reused; only a fresh cell is inflated, with no parent.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.list_item, null);
                }
                if (convertView != null) {
                    View layout = convertView.findViewById(R.id.layout);
                    // A new listener is set on every bind and captures this position's network, so
                    // a recycled cell opens the network it now shows.
                    layout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            int ordinal = socialNetwork.ordinal();
                            if (ordinal == SocialManager.SocialNetwork.FACEBOOK.ordinal()) {
                                Intent intent = new Intent(SocialListActivity.this, FbAlbumsActivity.class);
                                startActivityForResult(intent, REQUEST_SOCIAL_IMAGE_CODE);
                            } else {
                                Intent intent = new Intent(SocialListActivity.this, SocialAlbumsActivity.class);
                                // The ordinal is the only thing identifying the network to
                                // SocialAlbumsActivity.
                                intent.putExtra(SocialActivity.EXTRA_SOCIAL_NETWORK, ordinal);
                                startActivityForResult(intent, REQUEST_SOCIAL_IMAGE_CODE);
                            }

                            // Tracks the ordinal as a string label, for example "0".
                            GoogleAnalyticsHelper.getInstance(SocialListActivity.this).trackImageSelectFromSocial("" + ordinal);
                        }
                    });
                    // On API 15 and above the cell's frame is hidden.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        convertView.findViewById(R.id.frame).setVisibility(View.INVISIBLE);
                    }
                    TextView textView = (TextView) convertView.findViewById(R.id.list_item_text);
                    textView.setText(socialNetwork.getTitleResource());
                    IconView iconView = (IconView) convertView.findViewById(R.id.list_item_icon);
                    iconView.setImageResource(socialNetwork.getDrawableResource());
                }
                return convertView;
            }

            public int getItemViewType(int position) {
                return 0;
            }

            public int getViewTypeCount() {
                return 1;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleText(getString(R.string.social_activity_title), null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves this grid open so the user can choose another network.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Called right after setContentViewWithAd: the new UI gets an up arrow, and the old UI gets
     * the custom title layout.
     */
    protected void prepareUIAccordingSdkVersion() {
        if (PFApp.getApp().isNewUiEnabled()) {
            ActionBarHelper actionBarHelper = new ActionBarHelper(this);
            actionBarHelper.setDisplayHomeAsUpEnabled(true);
        } else {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);
        }
    }

    /**
     * The ids Menu.FIRST and Menu.FIRST + 1 must match the checks in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getResources().getString(R.string.menu_about));
        item.setIcon(getResources().getDrawable(R.drawable.icon_about));
        item = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, getResources().getString(R.string.menu_faq));
        item.setIcon(getResources().getDrawable(R.drawable.icon_help));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            onMenuAboutSelected();
        } else if (item.getItemId() == Menu.FIRST + 1) {
            onMenuFAQSelected();
        }
        return super.onOptionsItemSelected(item);
    }
}
