/*
 * Shows a search screen whose text field drives a result list fragment. Each text change sends the
 * field's full text to the SearchResultEffectListFragment at R.id.search_fragment and shows or
 * hides the clear button. The keyboard's search action only hides the keyboard, since results
 * already follow each keystroke. When an effect is chosen, the fragment calls onEffectSelected,
 * which opens EffectInfoActivity with that effect's key and title, and the toolbar's up arrow
 * closes the screen.
 */
package com.dalnoro.android.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.activity.menu.fragments.effect_list.AbstractEffectListFragment;
import com.dalnoro.android.activity.menu.fragments.effect_list.SearchResultEffectListFragment;
import com.dalnoro.android.data.model.Translation;

public class SearchActivity extends PFBaseActivity
        implements AbstractEffectListFragment.AbstractEffectListFragmentInteractionListener {

    private EditText searchField;
    private ImageButton clearSearchButton;

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
        setContentView(R.layout.search_result_activity);
        requestPortraitForPhone();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The click listener reads searchField, which is assigned a few lines below; this works
        // because a click can only arrive after onCreate has returned.
        clearSearchButton = (ImageButton) findViewById(R.id.clear);
        // Hidden at first because the field starts empty; onTextChanged shows it once the text has
        // at least one character.
        clearSearchButton.setVisibility(View.INVISIBLE);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which sends an empty query to the
                // fragment and hides this button.
                searchField.setText("");
            }
        });

        searchField = (EditText) findViewById(R.id.search_field);
        // The hint is read from the translation manager's labels section under the key
        // "search_effects".
        searchField.setHint(
                PFApp.getApplication().getTranslationManager()
                        .getString(Translation.Section.labels, "search_effects")
        );
        searchField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start,
                                                    int count, int after) {}
            @Override public void afterTextChanged(Editable editable) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The fragment is looked up again on every change, and the cast requires the
                // layout's R.id.search_fragment to hold a SearchResultEffectListFragment.
                String query = s.toString();
                ((SearchResultEffectListFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.search_fragment)).setSearchQuery(query);
                // For example, typing "a" gives length 1 and shows the button; deleting it gives
                // length 0 and the button becomes GONE.
                clearSearchButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; any other action returns
                // false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // Focusing the field and setting SOFT_INPUT_STATE_VISIBLE together open the keyboard as
        // the screen appears.
        searchField.requestFocus();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the toolbar's up arrow enabled in onCreate; finishing returns to the
            // previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by the list fragment through AbstractEffectListFragmentInteractionListener when the
     * user picks a result.
     */
    @Override
    public void onEffectSelected(String effectKey, String effectTitle) {
        Intent intent = new Intent(this, EffectInfoActivity.class);
        intent.putExtra(EffectInfoActivity.EFFECT_KEY, effectKey);
        intent.putExtra(EffectInfoActivity.EFFECT_TITLE, effectTitle);
        startActivity(intent);
    }
}
