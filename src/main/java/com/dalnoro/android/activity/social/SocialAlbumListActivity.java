/*
 * Shows the albums of a social account chosen by the intent's SOCIAL_TYPE, making sure the user is
 * logged in first, and passes a photo picked in the album's photo list back to its own caller.
 * onCreate picks a SocialCore, registers a login listener, then either starts login or fetches
 * albums at once. When login succeeds, the login listener fetches the albums, and the albums
 * listener fills the adapter and leaves loading mode. The saved isLoginStarted flag stops a
 * recreated activity from starting a second login while one is pending. Tapping an album opens
 * SocialPhotoListActivity for a result, and a successful result is forwarded unchanged before this
 * activity finishes.
 */
package com.dalnoro.android.activity.social;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFBaseActivity;
import com.dalnoro.android.activity.social.core.SocialCore;
import com.dalnoro.android.activity.social.core.SocialCoreFactory;
import com.dalnoro.android.activity.social.core.common.SocialLoginException;
import com.dalnoro.android.activity.social.core.common.adapters.SocialAlbumAdapter;
import com.dalnoro.android.activity.social.core.common.models.SocialAlbum;
import com.dalnoro.android.data.model.Translation;
import com.dalnoro.android.util.Util;

import java.util.Collections;
import java.util.List;

public class SocialAlbumListActivity extends PFBaseActivity {
    public static final String SOCIAL_TYPE = "SOCIAL_TYPE";
    private static final String STATE_LOGIN_STARTED = "STATE_LOGIN_STARTED";

    private static final int REQUEST_PHOTO = 1;

    private View activityIndicator;
    private RecyclerView recyclerView;

    private SocialCore core;
    private SocialAlbumAdapter adapter;
    private boolean isLoginStarted;
    private int socialType;

    private boolean loadingMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_album_list_activity);
        requestPortraitForPhone();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Without the extra, the Facebook core is used.
        socialType = getIntent().getIntExtra(SOCIAL_TYPE, SocialCoreFactory.SocialType.Facebook);
        core = SocialCoreFactory.getCore(socialType);
        getSupportActionBar().setTitle(core.getTitle());
        if (savedInstanceState != null) {
            isLoginStarted = savedInstanceState.getBoolean(STATE_LOGIN_STARTED);
        }
        activityIndicator = findViewById(R.id.activityIndicator);

        adapter = new SocialAlbumAdapter(this, Collections.<SocialAlbum>emptyList());
        adapter.setOnItemClickListener(new OnItemClickListener());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Start in loading mode so only the spinner shows until albums arrive or an error dialog
        // appears.
        setLoadingModeEnabled(true);
        // The listener is registered before login or getAlbums is started, so it is in place for
        // the login outcome.
        core.registerLoginListener(new SocialAlbumListActivityLoginListener());

        // If a login was already pending before recreation, nothing new is started: the activity
        // stays in loading mode and waits for the login listener.
        if (!isLoginStarted) {
            if (!core.isLoggedIn()) {
                isLoginStarted = true;
                core.login(this);
            } else {
                core.getAlbums(new SocialAlbumListActivityOnGotAlbumsListener());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the core first, whatever its request code; only a successful
        // REQUEST_PHOTO result ends this activity.
        core.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == REQUEST_PHOTO) {
            // The data intent carries the picked photo's URI, set by SocialPhotoListActivity, and
            // is passed to this activity's caller as is.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so onCreate after recreation can tell that a login is already in flight.
        outState.putBoolean(STATE_LOGIN_STARTED, isLoginStarted);
    }

    private void setLoadingModeEnabled(boolean loadingMode) {
        this.loadingMode = loadingMode;
        updateSubviewsVisibility();
    }

    /**
     * Exactly one of the spinner and the list is visible at a time.
     */
    private void updateSubviewsVisibility() {
        activityIndicator.setVisibility(loadingMode ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(!loadingMode ? View.VISIBLE : View.GONE);
    }

    // CLASSES
    class SocialAlbumListActivityLoginListener implements SocialCore.SocialLoginListener {
        @Override
        public void onUserLoggedIn() {
            // Clearing the flag means a later recreation checks isLoggedIn again instead of
            // waiting.
            isLoginStarted = false;
            core.getAlbums(new SocialAlbumListActivityOnGotAlbumsListener());
        }

        @Override
        public void onUserLoginError(SocialLoginException error) {
            // On a retryable error the session is dropped and login is retried. The retry is
            // posted through a Handler on the current thread's looper, so it runs after this
            // callback returns rather than inside it.
            if (error.isWorthToTryAgain()) {
                core.logout();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        core.login(SocialAlbumListActivity.this);
                    }
                });
            } else {
                // Without a localized message, the translated "unknown" text from the messages
                // section is shown.
                String message = error.getLocalizedMessage() != null
                        ? error.getLocalizedMessage()
                        : PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown");
                Util.showErrorAlert(SocialAlbumListActivity.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing the alert closes the activity, because no albums can be
                        // shown.
                        finish();
                    }
                });
            }
        }

        @Override
        public void onUserLoginCanceled() {
            // Finishing without setResult leaves the caller with the default canceled result.
            finish();
        }
    }

    class SocialAlbumListActivityOnGotAlbumsListener implements SocialCore.OnGotAlbumsListener {
        @Override
        public void onGotAlbums(List<SocialAlbum> albums) {
            // Replaces the adapter's list, then leaves loading mode so the list becomes visible.
            adapter.setList(albums);
            setLoadingModeEnabled(false);
        }

        @Override
        public void onError(Error e) {
            String message = e.getLocalizedMessage() != null
                    ? e.getLocalizedMessage()
                    : PFApp.getApplication().getTranslationManager().getString(Translation.Section.messages, "unknown");
            Util.showErrorAlert(SocialAlbumListActivity.this, message, new Util.FinishOnCloseListener(SocialAlbumListActivity.this));
        }
    }

    class OnItemClickListener implements com.dalnoro.android.activity.common.OnItemClickListener {
        @Override
        public void onItemClicked(int position) {
            // The album's count is sent as ALBUM_SIZE, which the photo list uses to decide when to
            // stop paging.
            SocialAlbum album = adapter.getItem(position);
            Intent intent = new Intent(SocialAlbumListActivity.this, SocialPhotoListActivity.class);
            intent.putExtra(SocialPhotoListActivity.ALBUM_ID, album.getId());
            intent.putExtra(SocialPhotoListActivity.ALBUM_NAME, album.getName());
            intent.putExtra(SocialPhotoListActivity.ALBUM_SIZE, album.getCount());
            intent.putExtra(SocialPhotoListActivity.SOCIAL_TYPE, socialType);
            startActivityForResult(intent, REQUEST_PHOTO);
        }
    }
}
