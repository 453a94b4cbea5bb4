/*
 * Shows one prompt value as a selectable image: a padded image view with a selection frame stacked
 * over it in a RelativeLayout. The image is fetched asynchronously through the shared image loader
 * into the RADIOS cache. A click anywhere on the layout marks the button checked, and a click
 * never unchecks it. setChecked keeps the frame's visibility in step with the checked flag, then
 * reports each call to the single registered listener.
 */
package com.dalnoro.android.activity.effect_info.prompts.promts_controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFImageView;
import com.dalnoro.android.data.ImageCache;
import com.dalnoro.android.data.imageloader.PFImageLoader;
import com.dalnoro.android.data.imageloader.PFImageLoaderRequest;
import com.dalnoro.android.data.model.EffectPromptValue;
import com.dalnoro.android.util.Util;

public class PFImageRadioButton extends RelativeLayout {
	/**
	 * The prompt value that supplies the image path and the image size in dip.
	 */
	private EffectPromptValue value;
	private View              _selectionFrame;
	private boolean           _isChecked            = false;
	private OnCheckedChangeListener _onCheckedChangeListener;

	private static final int FRAME_PADDING = 5;

	public PFImageRadioButton(Context context, EffectPromptValue value) {
		super(context);
		this.value = value;
		init();
	}

	private void init() {
		PFImageView imageView = new PFImageView(getContext());

		int framePx = Util.getPxFromDip(getResources().getDisplayMetrics(), FRAME_PADDING);
		// The frame's alignment rules below refer to the image by id, so it needs one, and its
		// hash code is used as that id.
		imageView.setId(imageView.hashCode());
		imageView.setPadding(framePx, framePx, framePx, framePx);

		// The image box is the value's dip size converted to pixels plus the frame padding on both
		// sides, so the padding surrounds the picture instead of shrinking it.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				Util.getPxFromDip(value.getWidth()) + framePx * 2,
				Util.getPxFromDip(value.getHeight()) + framePx * 2);

		_selectionFrame = new View(getContext());
		_selectionFrame.setBackgroundResource(R.drawable.select_img_list);
		RelativeLayout.LayoutParams frameParams =
				new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// WRAP_CONTENT is overridden by aligning all four edges to the image, so the frame covers
		// exactly the padded image box.
		frameParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
		frameParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
		frameParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
		frameParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
		// Hidden until checked; INVISIBLE rather than GONE keeps it laid out over the image, ready
		// to be shown.
		_selectionFrame.setVisibility(INVISIBLE);

		addView(imageView, imageParams);
		// Added after the image so that it draws on top of it.
		addView(_selectionFrame, frameParams);

		setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				setChecked(true);
			}
		});

		PFImageLoaderRequest request = new PFImageLoaderRequest.Builder(value.getImagePath())
				.addPFImageViewTarget(imageView).usingCacheType(ImageCache.Type.RADIOS).build();

		PFImageLoader.getInstance().executeRequest(request);
	}

	/**
	 * Width in pixels including the frame padding on both sides: a value 100 dip wide gives 100 +
	 * 5 * 2 = 110 dip, converted to px.
	 */
	public int calcWidth() {
		return Util.getPxFromDip(getContext(), value.getWidth() + FRAME_PADDING * 2);
	}

	public boolean isChecked() {
		return _isChecked;
	}

	public void setChecked(boolean checked) {
		this._isChecked = checked;
		if (_selectionFrame != null) {
			if (_isChecked) {
				_selectionFrame.setVisibility(VISIBLE);
			} else {
				_selectionFrame.setVisibility(INVISIBLE);
			}
		}
		// The listener is told on every call, even when the checked state did not change, and also
		// when it becomes false.
		if (_onCheckedChangeListener != null) {
			_onCheckedChangeListener.onCheckedChanged(this, _isChecked);
		}
	}

	public EffectPromptValue getValue() {
		return value;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this._onCheckedChangeListener = onCheckedChangeListener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(PFImageRadioButton radioButton, boolean isChecked);
	}
}
