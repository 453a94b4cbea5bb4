/*
 * Shows one effect's preview screen and gathers the input needed to process it. The effect summary
 * comes from the launching intent. The full effect is then loaded in the background, or restored
 * from saved state, and loadContent builds one input control per prompt, the description, the
 * example grid and the preview image. _promptControls pairs each prompt with its control:
 * getPromptLayout fills it, and detachPromptsValuesToRequest copies its values into _request
 * before validation, saving or forwarding activity results. Downloads started here are tracked in
 * _currentTasks so that onDestroy can cancel those still running.
 */
package com.dalnoro.android.preview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoro.android.PFApp;
import com.dalnoro.android.R;
import com.dalnoro.android.common.PFActivity;
import com.dalnoro.android.common.dao.OnlineDAO;
import com.dalnoro.android.common.exceptions.PFException;
import com.dalnoro.android.common.exceptions.PFNotFoundException;
import com.dalnoro.android.examples.ExamplesActivity;
import com.dalnoro.android.examples.obj.PFExampleImage;
import com.dalnoro.android.list.obj.Effect;
import com.dalnoro.android.preview.obj.EffectFull;
import com.dalnoro.android.preview.obj.Example;
import com.dalnoro.android.preview.obj.Prompt;
import com.dalnoro.android.preview.obj.Request;
import com.dalnoro.android.preview.obj.RequestParam;
import com.dalnoro.android.process.ProcessActivity;
import com.dalnoro.android.util.AsyncHelper;
import com.dalnoro.android.util.FontUtil;
import com.dalnoro.android.util.GoogleAnalyticsHelper;
import com.dalnoro.android.util.OnActivityResultListener;
import com.dalnoro.android.util.PFImage;
import com.dalnoro.android.util.Util;
import com.dalnoro.android.util.visual.AnimationGifView;
import com.dalnoro.android.util.visual.PFCheckBox;
import com.dalnoro.android.util.visual.PFCombobox;
import com.dalnoro.android.util.visual.PFControl;
import com.dalnoro.android.util.visual.PFImageList;
import com.dalnoro.android.util.visual.PFImageRadioButton;
import com.dalnoro.android.util.visual.PFImgButtonView;
import com.dalnoro.android.util.visual.PFLoadingImageView;
import com.dalnoro.android.util.visual.PFRadioButton;
import com.dalnoro.android.util.visual.PFRadioGroup;
import com.dalnoro.android.util.visual.PFTextBox;
import com.dalnoro.android.util.visual.PromptControl;
import com.dalnoro.android.util.visual.PromptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for both the go button and the title-bar favorite star; onClick
 * tells them apart by view.
 */
public class PreviewActivity extends PFActivity implements OnClickListener
{

	/**
	 * Effect summary read from the EXTRAS_EFFECT intent extra; init finishes the activity when it
	 * is absent.
	 */
	private Effect _effect;
	/**
	 * Full effect details; null until EffectFullLoadingAsyncHelper delivers them or saved state
	 * restores them, and isValidRequest returns false while it is null.
	 */
	private EffectFull _effectFull;
	/**
	 * Holds one RequestParam per prompt key; restored from saved state or created in init from the
	 * effect id.
	 */
	private Request _request;

	private RelativeLayout _placeForPreview;
	private LinearLayout _promptsLayout;
	private View _previewScroll;
	private View _loadingView;
	private View _goPanel;
	private TextView _descriptionText;
	private TextView _descriptionTitle;
	private ImageView _titleBarFavIconView;
	private View _faceDetectionView;

	/**
	 * Kept in the same order as the prompt rows added to _promptsLayout; getPromptLayout reads the
	 * last entry to choose the spacing of the next row.
	 */
	private ArrayList<PromptControl> _promptControls = new ArrayList<PromptControl>();

	private Button _goButton;

	/**
	 * Request code for the processing screen; onActivityResult forwards every code to the
	 * listeners without checking it.
	 */
	public static final int REQUEST_RESULT = 1;
	/**
	 * Spacing values in dip, converted to pixels with Util.getPxFromDip wherever they are used.
	 */
	public static final int L_PADDING = 15;
	public static final int M_PADDING = 10;
	public static final int S_PADDING = 5;
	/**
	 * Ids of the old-UI favorite menu items; onMenuOpened shows exactly one of the two.
	 */
	private static final int MENU_ADD = 1;
	private static final int MENU_DELETE = 2;

	/**
	 * Key of the Effect extra in the launching intent, reused when starting ProcessActivity.
	 */
	public static final String EXTRAS_EFFECT = "effect";
	/**
	 * Used both as the saved-state key and as the extra name for the request handed to
	 * ProcessActivity.
	 */
	private static final String REQUEST = "request";
	private static final String LOADED_EFFECT = "loadedEffect";

	/**
	 * Created anew in loadContent; while it is null, onActivityResult skips forwarding and
	 * addOnActivityResultListener cannot be used.
	 */
	private ArrayList<OnActivityResultListener> _onActivityResultListeners;
	/**
	 * Groups image radio buttons by their value string; a value shared by several image-list
	 * prompts collects several buttons.
	 */
	private HashMap<String, List<PFImageRadioButton>> _imgBtnMap = new HashMap<String, List<PFImageRadioButton>>();

	/**
	 * Tasks are added before execute and remove themselves in onPostExecute, so the list holds
	 * only unfinished work.
	 */
	private List<AsyncTask> _currentTasks = new ArrayList<AsyncTask>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState, true, true);
		// The layout must be set before any findViewById call below.
		setContentViewAccordingOrientation();

		// The new UI uses the action bar with an up button and hides the go panel and frame; the
		// old UI installs a custom title bar instead.
		if (PFApp.getApp().isNewUiEnabled())
		{
			new ActionBarHelper(this).setDisplayHomeAsUpEnabled(true);
			hideControls();
		}
		else
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_topbar);
		}

		_placeForPreview = (RelativeLayout) findViewById(R.id.preview_image);
		_promptsLayout = (LinearLayout) findViewById(R.id.preview_interface);

		_goPanel = findViewById(R.id.go_panel);
		// The listener consumes every touch on the panel so that touches do not reach the views
		// underneath it.
		_goPanel.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		_previewScroll = findViewById(R.id.preview_scroll);
		_loadingView = findViewById(R.id.LoadingLayout);
		_faceDetectionView = findViewById(R.id.faceDetectionLayout);
		_descriptionText = (TextView) findViewById(R.id.descriptionText);
		_descriptionTitle = (TextView) findViewById(R.id.descriptionTitle);

		_goButton = (Button) findViewById(R.id.preview_get_result);
		_goButton.setOnClickListener(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The button is 53dp high, with 36dp of padding left and right and 4dp at the bottom.
		_goButton.setHeight(Util.getPxFromDip(dm, 53));
		_goButton.setPadding(Util.getPxFromDip(dm, 36), 0, Util.getPxFromDip(dm, 36), Util.getPxFromDip(dm, 4));

		// With restored state, init skips the network load and keeps the user's earlier input.
		if (savedInstanceState != null)
		{
			_effectFull = (EffectFull) savedInstanceState.getParcelable(LOADED_EFFECT);
			_request = (Request) savedInstanceState.getParcelable(REQUEST);
		}

		// These views start hidden; the loaders make them visible once loading begins or ends.
		_loadingView.setVisibility(View.GONE);
		_previewScroll.setVisibility(View.GONE);
		_goPanel.setVisibility(View.GONE);

		// On API 15 and later the custom fonts and a different face icon are applied; on older
		// versions only the go button gets a font.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			_descriptionText.setTypeface(FontUtil.getNormalFont(this));
			_descriptionTitle.setTypeface(FontUtil.getBoldFont(this));

			_goButton.setTypeface(FontUtil.getNormalFont(this));

			((TextView) findViewById(R.id.tvFaceDetectionText)).setTypeface(FontUtil.getNormalFont(this));
			((ImageView) findViewById(R.id.ivFaceDetection)).setImageResource(R.drawable.new_icon_face);
		}
		else
		{
			_goButton.setTypeface(FontUtil.getBoldFont(this));
		}

		// Runs last because init may call loadContent, which needs every view found above.
		init();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Iterates over a copy so that removing from _currentTasks inside the loop does not break
		// the iteration.
		for (AsyncTask task : new ArrayList<AsyncTask>(_currentTasks))
		{
			task.cancel(true);
			_currentTasks.remove(task);
		}

	}

	private void setContentViewAccordingOrientation()
	{
		Configuration config = getResources().getConfiguration();
		// The landscape layout is used only when isItGCDevice reports false; every other case gets
		// the portrait layout.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && !PFApp.getApp().isItGCDevice())
			setContentViewWithAd(R.layout.preview_land);
		else
			setContentViewWithAd(R.layout.preview);
		moveAdInTheTopIfOldUi();

	}

	private void moveAdInTheTopIfOldUi()
	{
		if (!PFApp.getApp().isNewUiEnabled())
		{
			// Both views are assumed to sit in a RelativeLayout: the ad is pinned to the top and
			// the preview scroll is placed below it.
			View ad = findViewById(R.id.place_for_ad);
			View preview = findViewById(R.id.preview_scroll);

			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ad.setLayoutParams(param);

			RelativeLayout.LayoutParams paramForScroll = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			paramForScroll.addRule(RelativeLayout.BELOW, R.id.place_for_ad);
			preview.setLayoutParams(paramForScroll);
		}
	}

	private void hideControls()
	{
		findViewById(R.id.go_panel).setVisibility(View.INVISIBLE);
		findViewById(R.id.frame).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The star exists only in the custom title bar, so it is looked up on each resume and
		// guarded against null.
		_titleBarFavIconView = (ImageView) findViewById(R.id.titlebar_favicon);
		if (_titleBarFavIconView != null)
		{
			_titleBarFavIconView.setOnClickListener(this);
			_titleBarFavIconView.setVisibility(View.VISIBLE);
			resetTitleFavIcon();
		}
		setTitleText(_effect.getTitle(), null, true);
		reloadAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// In the new UI the first inflated item is taken to be the favorite toggle, and its icon
		// is set from the current state.
		if (PFApp.getApp().isNewUiEnabled())
		{
			getMenuInflater().inflate(R.menu.menu_preview_activity, menu);
			setFavIconOnActionBar(menu.getItem(0), PFApp.getApp().getFavHelper().isFav(_effect));
		}
		else
		{
			// The old UI adds both items up front; onMenuOpened then hides whichever does not
			// apply.
			MenuItem item = menu.add(0, MENU_DELETE, 0, getResources().getString(R.string.menu_delete_favorites));
			item.setIcon(getResources().getDrawable(R.drawable.btn_fav));

			item = menu.add(0, MENU_ADD, 0, getResources().getString(R.string.menu_add_favorites));
			item.setIcon(getResources().getDrawable(R.drawable.btn_fav));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		if (!PFApp.getApp().isNewUiEnabled())
		{

			// The state is checked each time the menu opens, so changes made through the title
			// star are reflected.
			boolean isFav = PFApp.getApp().getFavHelper().isFav(_effect);

			MenuItem item = menu.findItem(MENU_DELETE);
			item.setVisible(isFav);

			item = menu.findItem(MENU_ADD);
			item.setVisible(!isFav);

		}
		return super.onMenuOpened(featureId, menu);
	}

	private void setFavIconOnActionBar(MenuItem item, boolean isItFav)
	{
		if (isItFav)
			item.setIcon(getResources().getDrawable(R.drawable.ab_favorite_selected));
		else
			item.setIcon(getResources().getDrawable(R.drawable.ab_favorite));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// MENU_DELETE and MENU_ADD come from the old menu; R.id.fav and R.id.ok from the inflated
		// new-UI menu.
		if (item.getItemId() == MENU_DELETE)
		{
			removeFromFav(null);
		}
		else if (item.getItemId() == MENU_ADD)
		{
			addToFav(null);
		}
		else if (item.getItemId() == R.id.fav)
		{
			// Toggles according to the current state and passes the item on so its icon can be
			// swapped.
			if (PFApp.getApp().getFavHelper().isFav(_effect))
				removeFromFav(item);
			else
				addToFav(item);
		}
		else if (item.getItemId() == R.id.ok)
		{
			go();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The menu item is used only in the new UI; the old-UI menu and the title star pass null.
	 */
	private void addToFav(MenuItem item)
	{
		try
		{
			PFApp.getApp().getFavHelper().addToFavorites(this._effect);
			if (PFApp.getApp().isNewUiEnabled())
				setFavIconOnActionBar(item, true);
			else
				resetTitleFavIcon();
			GoogleAnalyticsHelper.getInstance(this).trackAddFav();
			Util.showToast(this, R.string.effect_added_favorites);
		}
		catch (PFException e)
		{
			// On failure only an error toast is shown and the icon is left unchanged.
			Util.showToast(this, R.string.error_saving_favorites);
			e.printStackTrace();
		}
	}

	private void removeFromFav(MenuItem item)
	{
		try
		{
			PFApp.getApp().getFavHelper().removeEffect(_effect.getId());
			if (PFApp.getApp().isNewUiEnabled())
				setFavIconOnActionBar(item, false);
			else
				resetTitleFavIcon();
			GoogleAnalyticsHelper.getInstance(this).trackRemoveFav();
			Util.showToast(this, R.string.effect_deleted_favorites);
		}
		catch (PFException e)
		{
			Util.showToast(this, R.string.error_saving_favorites);
			e.printStackTrace();
		}
	}

	private void init()
	{
		// Without an Effect extra nothing can be shown, so the activity finishes.
		_effect = getIntent().getParcelableExtra(EXTRAS_EFFECT);
		if (_effect == null)
		{
			finish();
			return;
		}
		// A request restored from saved state is kept so that earlier input is not lost.
		if (_request == null)
			_request = new Request(_effect.getId());
		try
		{
			// Records a visit for the effect; a failure is ignored and loading goes on.
			PFApp.getApp().getFavHelper().visit(_effect.getId());
		}
		catch (PFException e)
		{
			// gracefully ignore
		}
		// A restored full effect goes straight to loadContent without a network round trip.
		if (_effectFull == null)
		{
			new EffectFullLoadingAsyncHelper(this).start();
		}
		else
		{
			loadContent();
		}
	}

	private void resetTitleFavIcon()
	{
		if (_titleBarFavIconView != null)
		{
			_titleBarFavIconView.setImageResource(PFApp.getApp().getFavHelper().isFav(_effect) ? R.drawable.title_star_on
					: R.drawable.title_star_off);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Hides the soft keyboard on every focus change, whether focus is gained or lost.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(_promptsLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(_titleBarFavIconView))
		{
			if (PFApp.getApp().getFavHelper().isFav(_effect))
				removeFromFav(null);
			else
				addToFav(null);
		}
		else if (v.equals(_goButton))
		{
			go();
		}
	}

	private void go()
	{
		// Control values are copied first so that validation and the intent extra see the latest
		// input.
		detachPromptsValuesToRequest();
		if (isValidRequest())
		{
			Intent resultIntent = new Intent(this, ProcessActivity.class);
			resultIntent.putExtra(REQUEST, _request);
			resultIntent.putExtra(PreviewActivity.EXTRAS_EFFECT, _effect);
			startActivityForResult(resultIntent, REQUEST_RESULT);
			GoogleAnalyticsHelper.getInstance(this).trackProcessEffect(_effect.getTitle());
		}
	}

	/**
	 * Checks in two passes, so a missing required image is reported before any missing required
	 * text, and only the first failure alerts. An image counts as given only when it has a URI
	 * whose path is non-empty. For example, a required image prompt the user never filled has a
	 * null image, which raises the required-images alert and returns false.
	 */
	private boolean isValidRequest()
	{
		if (_effectFull != null)
		{
			Prompt prompt;
			Iterator<Prompt> iterator = _effectFull.getPromptList().iterator();
			while (iterator.hasNext())
			{
				prompt = iterator.next();
				if (prompt.isRequired() && prompt.isImage())
				{
					if (_request.getParamMap().get(prompt.getKey()).getImage() == null
							|| _request.getParamMap().get(prompt.getKey()).getImage().getImgUri() == null
							|| _request.getParamMap().get(prompt.getKey()).getImage().getImgUri()
									.getPath().length() == 0)
					{
						Util.showAlert(this, R.string.error_required_images, R.string.warning);

						return false;

					}
				}
			}

			// The second pass starts a fresh iterator over the same prompt list.
			iterator = _effectFull.getPromptList().iterator();
			while (iterator.hasNext())
			{
				prompt = iterator.next();
				if (prompt.isRequired() && !prompt.isImage())
				{
					if (_request.getParamMap().get(prompt.getKey()).getText() == null
							|| _request.getParamMap().get(prompt.getKey()).getText().length() == 0)
					{
						// The message names the prompt key of the first required text prompt that
						// is empty.
						Util.showAlert(this, String.format(getResources()
								.getString(R.string.error_required_prompt), prompt.getKey()), -1);

						return false;

					}
				}
			}

			return true;
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Input is flushed into the request before saving so that typed values survive recreation;
		// saving the full effect lets init skip reloading it.
		detachPromptsValuesToRequest();
		outState.putParcelable(LOADED_EFFECT, _effectFull);
		outState.putParcelable(REQUEST, _request);
	}

	private void detachPromptsValuesToRequest()
	{
		// Each pass builds a new RequestParam per control, replacing any earlier entry for the
		// same prompt key; controls without a prompt are skipped.
		for (PromptControl promptControl : _promptControls)
		{
			Object value = promptControl.getPromptControl().getValue();
			Prompt prompt = promptControl.getPrompt();
			if (prompt != null)
				_request.getParamMap().put(prompt.getKey(), new RequestParam(prompt, value));

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to every control that registered as a listener, and the values are copied
		// again so that changes made by a listener reach the request.
		if (_onActivityResultListeners != null)
		{
			for (OnActivityResultListener listener : _onActivityResultListeners)
			{
				listener.onActivityResult(requestCode, resultCode, data);
			}
			detachPromptsValuesToRequest();
		}
	}

	private void loadContent()
	{
		_onActivityResultListeners = new ArrayList<OnActivityResultListener>();
		Object initialValue;
		for (Prompt prompt : _effectFull.getPromptList())
		{
			// The initial value comes first from the request (its image for image prompts, its
			// text otherwise), then from a non-empty default, else null. For example, a restored
			// "hi" wins over a default of "x".
			if (_request.getParamMap().containsKey(prompt.getKey()))
			{
				initialValue = prompt.isImage() ? _request.getParamMap().get(prompt.getKey())
						.getImage() : _request.getParamMap().get(prompt.getKey()).getText();
			}
			else if (prompt.getDefaultValue() != null && prompt.getDefaultValue().length() != 0)
			{
				initialValue = prompt.getDefaultValue();
			}
			else
			{
				initialValue = null;
			}

			View promptLayout = getPromptLayout(prompt, initialValue);
			// Prompts whose type matches no control give null and get no row.
			if (promptLayout != null)
				_promptsLayout.addView(promptLayout);
		}
		String description = _effectFull.getDescription();
		// The title appears only for a non-empty description; the text is set either way.
		if (description != null && !"".equals(description))
		{
			_descriptionTitle.setVisibility(View.VISIBLE);
		}
		_descriptionText.setText(description);
		// Large tablets that are not seven-inch get two thirds of the prompt width, e.g. 900px
		// gives 600px.
		if (Util.doesShowTabletUI(this) && !Util.isSevenInch(this))
		{
			_descriptionText.setWidth((int) (PromptUtil.getPromptWidth(this) / 1.5));
		}
		else
		{
			_descriptionText.setWidth(PromptUtil.getPromptWidth(this));
		}

		if (_effectFull != null && _effectFull.isFaceDetection())
		{
			_faceDetectionView.setVisibility(View.VISIBLE);
		}

		// The examples section is shown only when the effect has at least one example.
		if (_effectFull != null && _effectFull.getExampleList() != null && _effectFull.getExampleList().size() > 0)
		{
			findViewById(R.id.examples).setVisibility(View.VISIBLE);
			composeExampleView(_effectFull.getExampleList());
		}

		// The preview image loader starts only after the prompt rows are built.
		new PreviewImageLoaderAsyncHelper(_effectFull, this).start();
	}

	private void composeExampleView(List<Example> exampleList)
	{
		LinearLayout examplesView = ((LinearLayout) findViewById(R.id.examples));
		// A 2 by 2 grid shows the first four examples; any beyond four are not shown, and missing
		// ones become empty cells.
		addImageViews(examplesView, 2, 2, exampleList);

	}

	private void addImageViews(LinearLayout parentView, int numberLine, int countElementInLine,
			final List<Example> fullExampleList)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (fullExampleList == null || fullExampleList.isEmpty())
			return;
		// Row i covers indexes i*count to i*count+count-1; with 2 per row, row 1 covers 2 and 3.
		for (int i = 0; i < numberLine; i++)
		{
			LinearLayout line = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
			int margin = Util.getPxFromDip(dm, S_PADDING);
			// The first row gets half of the 5dp gap below it and the last row the other half
			// above it, so the rows are 5dp apart; rows in between get no margin.
			if (i == 0)
				params.setMargins(0, 0, 0, margin / 2);
			else if (i == numberLine - 1)
				params.setMargins(0, margin / 2, 0, 0);
			line.setLayoutParams(params);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setWeightSum(countElementInLine);
			line.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			// The end index is exclusive; fillLine treats indexes past the list end as empty
			// cells.
			int fromIndx = i * countElementInLine;
			int toIndx = fromIndx + countElementInLine;

			fillLine(fullExampleList, fromIndx, toIndx, dm, line);

			parentView.addView(line);
		}

	}

	private void fillLine(final List<Example> fullExampleList, int fromIndex, int toIndex, DisplayMetrics dm,
			LinearLayout line)
	{
		// Each cell has weight 1 against the row's weight sum, so the cells share the width
		// equally.
		for (int i = fromIndex; i < toIndex; i++)
		{
			Example example = null;
			// With three examples the cell at index 3 gets no example and becomes an empty
			// placeholder, which keeps the grid shape.
			if (i < fullExampleList.size())
				example = fullExampleList.get(i);
			int margin = Util.getPxFromDip(dm, S_PADDING);
			final PFLoadingImageView image = new PFLoadingImageView(this);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
			// Mirrors the row margins horizontally: the first cell gets a half gap on its right,
			// the last a half gap on its left.
			if (i == fromIndex)
				params.setMargins(0, 0, margin / 2, 0);
			else if (i == toIndex - 1)
				params.setMargins(margin / 2, 0, 0, 0);
			image.setLayoutParams(params);
			if (example != null)
			{
				// A final copy is needed for the anonymous listener to capture it.
				final Example selectedExample = example;
				image.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(PreviewActivity.this, ExamplesActivity.class);
						// The examples screen gets the tapped index, a copy of the full list and
						// the full effect.
						intent.putExtra(ExamplesActivity.SELECTED, fullExampleList.indexOf(selectedExample));
						intent.putParcelableArrayListExtra(ExamplesActivity.EXAMPLES, new ArrayList<Example>(
								fullExampleList));
						intent.putExtra(ExamplesActivity.FULL_EFFECT, _effectFull);
						startActivity(intent);

					}
				});
				// Tracked before execute so that onDestroy can cancel it if the screen closes
				// first.
				DownloadExampleImageTask task = new DownloadExampleImageTask(image);
				_currentTasks.add(task);
				task.execute(example.getSquare());
			}
			else
			{
				image.setLoading(false);
				image.setImage(null);
			}
			line.addView(image);
		}

	}

	/**
	 * Not static, so it can reach _effectFull and _currentTasks of the enclosing activity.
	 */
	private class DownloadExampleImageTask extends AsyncTask<String, Void, PFExampleImage>
	{
		PFLoadingImageView bmImage;

		public DownloadExampleImageTask(PFLoadingImageView bmImage)
		{
			this.bmImage = bmImage;
		}

		@Override
		protected void onPreExecute()
		{
			bmImage.setLoading(true);
		}

		protected PFExampleImage doInBackground(String... paths)
		{
			// Only the first path is used.
			String path = paths[0];
			PFExampleImage image = null;
			try
			{
				image = OnlineDAO.getInstance().loadExampleImage(_effectFull, path);
			}
			catch (Exception e)
			{
				// Any failure is logged and yields null, which shows as an empty image.
				Log.e("Error", "" + e.getMessage());
				e.printStackTrace();
			}
			return image;
		}

		protected void onPostExecute(PFExampleImage result)
		{
			bmImage.setLoading(false);
			bmImage.setImage(result != null ? result.getBitmap() : null);
			// Removes itself from tracking once its result has been applied.
			_currentTasks.remove(this);
		}
	}

	/**
	 * Works only after loadContent has created the listener list.
	 */
	public void addOnActivityResultListener(OnActivityResultListener listener)
	{
		_onActivityResultListeners.add(listener);
	}

	/**
	 * Wraps the prompt's control and an optional title in one row and registers the pair in
	 * _promptControls. Returns null when getPromptControl gives no control, and then nothing is
	 * registered.
	 */
	private LinearLayout getPromptLayout(Prompt prompt, Object initValue)
	{
		LinearLayout result;
		PFControl control = getPromptControl(prompt);
		if (control != null)
		{
			control.setValue(initValue);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int topMargin = 0;
			int bottomMargin = 0;
			result = new LinearLayout(this);
			// A checkbox keeps its bottom margin below it: centred with it, it would leave its row.
			result.setGravity(prompt.isCheckbox() ? Gravity.TOP : Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The first prompt gets no top margin; consecutive image buttons are 5dp apart, and
			// every other pair is 15dp apart.
			if (_promptControls.size() != 0)
			{
				if (control instanceof PFImgButtonView
						&& _promptControls.get(_promptControls.size() - 1).getPromptControl() instanceof PFImgButtonView)
				{
					topMargin = Util.getPxFromDip(dm, S_PADDING);
				}
				else
					topMargin = Util.getPxFromDip(dm, L_PADDING);
			}

			TextView promptTitle = new TextView(this);
			promptTitle.setTextAppearance(this, R.style.prompt_title_font);

			promptTitle.setText(prompt.getTitle());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				promptTitle.setTypeface(FontUtil.getNormalFont(this));
			// Side margins of 25dp, that is L_PADDING plus 10.
			int placeForText = Util.getPxFromDip(dm, L_PADDING + 10);
			params.setMargins(placeForText, topMargin, placeForText, bottomMargin);
			// A checkbox carries its title as its own text, so no separate title view is added.
			if (!prompt.isCheckbox())
			{
				// With an empty title the title view is gone and the row keeps its default
				// horizontal orientation; otherwise the title sits above the control.
				if (prompt.getTitle().length() == 0)
				{
					promptTitle.setVisibility(View.GONE);
				}
				else
				{
					promptTitle.setPadding(0, 0, 0, Util.getPxFromDip(dm, S_PADDING));
					promptTitle.setGravity(Gravity.LEFT);

					result.setOrientation(LinearLayout.VERTICAL);

				}
				result.addView(promptTitle);
			}
			result.setLayoutParams(params);

			if (control instanceof View)
				result.addView((View) control);

			PromptControl pCtrl = new PromptControl(prompt, control);
			// Controls that implement OnActivityResultListener receive the activity's results
			// through onActivityResult.
			if (control instanceof OnActivityResultListener)
			{
				addOnActivityResultListener((OnActivityResultListener) control);
			}
			// Added only after the margin check above, so that check compared against the previous
			// prompt.
			_promptControls.add(pCtrl);
		}
		else
		{
			result = null;
		}
		return result;
	}

	/**
	 * Checks the types in a fixed order (image, image list, radio, text, checkbox, combobox), and
	 * the first match decides; no match returns null.
	 */
	private PFControl getPromptControl(Prompt prompt)
	{
		PFControl control = null;

		if (prompt.isImage())
		{
			PFImgButtonView btnView = new PFImgButtonView(this);
			// The prompt's position comes from indexOf, which returns the first equal prompt in
			// the list.
			btnView.setPromptObj(_effectFull.getPromptList().indexOf(prompt), prompt);
			control = btnView;
		}
		else if (prompt.isImageList())
		{
			PFImageList list = new PFImageList(this);
			control = list;
			DisplayMetrics dm = getResources().getDisplayMetrics();

			// Each row of image buttons is limited to the standard prompt width.
			list.setMaxRowWidth(PromptUtil.getPromptWidth(this));

			PFImageRadioButton rBtn;
			for (String value : prompt.getValues())
			{
				rBtn = new PFImageRadioButton(this);
				// Creates the value's group on first use, then adds this button to it.
				if (!_imgBtnMap.containsKey(value))
				{
					_imgBtnMap.put(value, new ArrayList<PFImageRadioButton>());
				}
				List<PFImageRadioButton> imgBtnList = _imgBtnMap.get(value);
				imgBtnList.add(rBtn);
				rBtn.setPadding(0, 0, Util.getPxFromDip(dm, S_PADDING), 0);

				list.addBtn(rBtn, value);
				DownloadButtonImageTask task = new DownloadButtonImageTask(rBtn);
				_currentTasks.add(task);
				// Each button's image is downloaded using its value as the image key.
				task.execute(value);
			}

			// Called once, after every button has been added to the list.
			list.addAllBtnsToView();
		}
		else if (prompt.isRadio())
		{
			PFRadioGroup group = new PFRadioGroup(this);
			control = group;

			PFRadioButton rBtn;
			for (String value : prompt.getValues())
			{
				rBtn = new PFRadioButton(this);
				rBtn.setText(value);
				// The tag holds the option value next to its displayed text.
				rBtn.setTag(value);
				group.addView(rBtn);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					rBtn.setTypeface(FontUtil.getNormalFont(this));
			}
		}
		else if (prompt.isText())
		{
			PFTextBox textView = new PFTextBox(this);
			// Input is capped at the prompt's maximum length.
			textView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(prompt.getMaxLength()) });
			// Only the exact type "text" is forced to a single line; other text prompts stay
			// multi-line.
			if (prompt.getType().equals("text"))
			{
				textView.setSingleLine();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					textView.setTypeface(FontUtil.getNormalFont(this));
			}
			control = textView;
		}
		else if (prompt.isCheckbox())
		{
			PFCheckBox cb = new PFCheckBox(this);
			cb.setText(prompt.getTitle());
			control = cb;
		}
		else if (prompt.isCombobox())
		{
			PFCombobox combobox = new PFCombobox(this);
			combobox.setPrompt(prompt.getTitle());
			combobox.setItemList(prompt.getValues());
			control = combobox;
		}

		return control;

	}

	/**
	 * Static, with an explicit activity reference; downloads the preview image whose key matches
	 * getImageCode and then shows it.
	 */
	private static class PreviewImageLoaderAsyncHelper extends AsyncHelper
	{
		EffectFull effectFull;
		PFImage previewImage;
		private Exception _error;

		private final PreviewActivity _previewActivity;

		public PreviewImageLoaderAsyncHelper(EffectFull effectFull, PreviewActivity previewActivity)
		{
			super(previewActivity);
			_previewActivity = previewActivity;
			this.effectFull = effectFull;
		}

		@Override
		protected boolean doActions()
		{
			if (effectFull != null)
			{
				try
				{
					// Only the key equal to getImageCode is downloaded; when no key matches,
					// previewImage stays null.
					for (String key : effectFull.getImgMap().keySet())
					{
						if (_previewActivity.getImageCode().equals(key))
							previewImage = OnlineDAO.getInstance().loadImage(effectFull, key);
					}
				}
				catch (PFException e)
				{
					_error = e;
					return false;
				}
			}
			// Success means a preview image was actually loaded.
			if (previewImage != null)
				return true;
			else
				return false;
		}

		@Override
		protected void onCancel()
		{

		}

		@Override
		protected void beforeStart()
		{
			// Shows the loading view while the preview downloads.
			_previewActivity._loadingView.setVisibility(View.VISIBLE);

		}

		@Override
		protected void close()
		{
			// Hides loading and reveals the scroll; the go panel appears only in the old UI, since
			// the new UI hides it in onCreate.
			_previewActivity._loadingView.setVisibility(View.GONE);
			_previewActivity._previewScroll.setVisibility(View.VISIBLE);
			if (!PFApp.getApp().isNewUiEnabled())
				_previewActivity._goPanel.setVisibility(View.VISIBLE);

		}

		@Override
		public void onClose(boolean isOkPressed)
		{
			// A still image becomes a centered ImageView and anything else an AnimationGifView
			// playing the movie; a null effect finishes the screen.
			if (isOkPressed)
			{
				if (effectFull != null)
				{
					if (previewImage != null)
					{
						if (previewImage.isImage())
						{
							ImageView view = new ImageView(_previewActivity);
							view.setImageBitmap(previewImage.getBitmap());
							view.setScaleType(ScaleType.FIT_START);
							view.setAdjustViewBounds(true);
							RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							_previewActivity._placeForPreview.addView(view, imgParams);
						}
						else
						{
							AnimationGifView view = new AnimationGifView(_previewActivity);
							view.setMovie(previewImage.getMovie());
							RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
							_previewActivity._placeForPreview.addView(view, imgParams);
						}
					}
				}
				else
				{
					_previewActivity.finish();
				}
			}
			else if (_error != null)
			{
				((ViewGroup) _previewActivity.findViewById(R.id.root_view)).removeAllViews();
				// The root content is cleared before an error alert whose listener finishes the
				// activity.
				Util.showAlert(_previewActivity, _error.getMessage(), R.string.error,
						new Util.FinishOnCloseListener(_previewActivity));

			}
			else
			{
				// Failure without a stored error, such as no matching image key, just closes the
				// screen.
				_previewActivity.finish();
			}
		}

		@Override
		protected boolean isCanceled()
		{
			// Counts as cancelled only when the cancel flag is set and the activity is finishing.
			return _cancelFlag && _previewActivity.isFinishing();
		}

	}

	/**
	 * Static, with an explicit activity reference; loads the full effect for the activity's Effect
	 * and then hands it to loadContent.
	 */
	private static class EffectFullLoadingAsyncHelper extends AsyncHelper
	{
		private EffectFull _effect;
		private Exception _error;
		private final PreviewActivity _previewActivity;

		public EffectFullLoadingAsyncHelper(PreviewActivity previewActivity)
		{
			super(previewActivity);
			_previewActivity = previewActivity;
		}

		@Override
		protected boolean doActions()
		{
			// Loads from the network only when beforeStart found no full effect already on the
			// activity.
			if (_effect == null)
			{
				try
				{
					_effect = OnlineDAO.getInstance().loadEffectFull(_previewActivity._effect);
				}
				catch (PFException e)
				{
					// Both failure types keep the exception so that onClose can show its message.
					_error = e;
					return false;
				}
				catch (PFNotFoundException e)
				{
					_error = e;
					return false;
				}
			}
			// Success requires a loaded effect and a cancel flag that is not set.
			if (!_cancelFlag && _effect != null)
				return true;
			else
				return false;
		}

		@Override
		protected void onCancel()
		{
		}

		@Override
		protected void beforeStart()
		{
			// Copies any full effect the activity already holds before showing the loading view.
			_effect = _previewActivity._effectFull;
			_previewActivity._loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void close()
		{
		}

		@Override
		public void onClose(boolean isOkPressed)
		{
			// Once cancelled, the result is dropped and the activity is left untouched.
			if (!_cancelFlag)
			{
				if (isOkPressed)
				{
					if (_effect != null)
					{
						// The loaded effect must be stored before loadContent, which reads
						// _effectFull.
						_previewActivity._effectFull = _effect;
						_previewActivity.loadContent();
					}
					else
					{
						_previewActivity.finish();

					}
				}
				else if (_error != null)
				{
					Util.showAlert(_previewActivity, _error.getMessage(), R.string.error,
							new Util.FinishOnCloseListener(_previewActivity));
				}
				else
				{
					_previewActivity.finish();
				}

			}

		}
	}

	/**
	 * Downloads one image radio button's picture by its value key, following the same tracking
	 * pattern as the example task.
	 */
	private class DownloadButtonImageTask extends AsyncTask<String, Void, PFImage>
	{
		PFImageRadioButton bmImage;

		public DownloadButtonImageTask(PFImageRadioButton bmImage)
		{
			this.bmImage = bmImage;
		}

		@Override
		protected void onPreExecute()
		{
			bmImage.setLoading(true);
		}

		protected PFImage doInBackground(String... keys)
		{
			// Only the first key is used.
			String key = keys[0];
			PFImage image = null;
			try
			{
				image = OnlineDAO.getInstance().loadImage(_effectFull, key);
			}
			catch (Exception e)
			{
				Log.e("Error", "" + e.getMessage());
				e.printStackTrace();
			}

			return image;
		}

		protected void onPostExecute(PFImage result)
		{
			bmImage.setLoading(false);
			// A failed download passes null to the button.
			bmImage.setImage(result);
			_currentTasks.remove(this);
		}
	}

	/**
	 * Picks which image-map key the preview loader downloads, based on screen width in pixels.
	 */
	private String getImageCode()
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Widths above 500px get the large icon and the rest the medium one, e.g. 720 gives large,
		// while 480 and exactly 500 give medium.
		return dm.widthPixels > 500 ? "large_icon" : "medium_icon";
	}
}
