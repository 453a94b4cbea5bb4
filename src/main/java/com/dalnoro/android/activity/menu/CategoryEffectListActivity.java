/*
 * Hosts a CategoryEffectListFragment for the category key from its extras, titles the toolbar with
 * the category name, and turns the fragment's effect taps into an EffectInfoActivity launch. The
 * fragment reaches onEffectSelected because this activity implements its listener.
 */
package com.dalnoro.android.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.activity.menu.fragments.effect_list.AbstractEffectListFragment;
import com.dalnoro.android.activity.menu.fragments.effect_list.CategoryEffectListFragment;

/**
 * One category's effects, opened with the extras "CATEGORY" (key) and "CATEGORY_TITLE" (name).
 * A tap opens the effect's info screen.
 */
public class CategoryEffectListActivity extends PFBaseActivity
        implements AbstractEffectListFragment.AbstractEffectListFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_effect_list_activity);
        requestPortraitForPhone();

        // Missing extras give null, which leaves the toolbar untitled and hands the fragment a
        // null category key.
        String categoryKey = getIntent().getStringExtra("CATEGORY");
        String categoryTitle = getIntent().getStringExtra("CATEGORY_TITLE");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryTitle);
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, or getSupportActionBar would have no toolbar to
        // return.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // After a recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.effect_list_container, CategoryEffectListFragment.newInstance(categoryKey))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes, returning to whichever screen started this one rather than to a
        // declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEffectSelected(String effectKey, String effectTitle) {
        Intent intent = new Intent(this, EffectInfoActivity.class);
        // Key and title travel under EffectInfoActivity's own extra names.
        intent.putExtra(EffectInfoActivity.EFFECT_KEY, effectKey);
        intent.putExtra(EffectInfoActivity.EFFECT_TITLE, effectTitle);
        startActivity(intent);
    }
}
