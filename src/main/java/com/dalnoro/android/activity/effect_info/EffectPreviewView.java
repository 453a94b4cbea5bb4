/*
 * Custom ViewGroup that lays out one square preview and four square example images in a fixed
 * grid. The orientation comes from the previewOrientation XML attribute and defaults to vertical.
 * Vertical puts a full-width preview on top with a 2x2 example grid below it. Horizontal puts the
 * preview on the left, two example rows tall, beside a 2x2 grid. onMeasure and the two layout
 * methods compute the same sizes and must change together. Taps are forwarded to the delegate: the
 * preview as onPreviewTapped and the examples as indices 0 to 3.
 */
package com.dalnoro.android.activity.effect_info;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.common.PFImageView;
import com.dalnoro.android.util.Util;

public class EffectPreviewView extends ViewGroup {
  /**
   * Read once in the constructor; any value other than Vertical is laid out horizontally.
   */
  private final int orientation;
  private final static int Vertical = 1;
  private final static int Horizontal = 2;
  /**
   * Gaps between cells in dip, converted to pixels on every measure and layout pass.
   */
  private static final int marginVertical = 10;
  private static final int marginHorizontal = 5;
  /**
   * Set by EffectInfoActivity in onCreate; the click listeners call it directly.
   */
  private EffectPreviewViewDelegate delegate;
  private PFImageView previewView;
  private PFImageView exampleView1;
  private PFImageView exampleView2;
  private PFImageView exampleView3;
  private PFImageView exampleView4;

  public PFImageView getPreviewView() {
    return previewView;
  }

  public PFImageView getExampleView1() {
    return exampleView1;
  }

  public PFImageView getExampleView2() {
    return exampleView2;
  }

  public PFImageView getExampleView3() {
    return exampleView3;
  }

  public PFImageView getExampleView4() {
    return exampleView4;
  }

  public EffectPreviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EffectPreviewView);
    orientation = a.getInt(R.styleable.EffectPreviewView_previewOrientation, Vertical);
    a.recycle();
    createSubviews();
  }

  public void setDelegate(EffectPreviewViewDelegate delegate) {
    this.delegate = delegate;
  }

  private void createSubviews() {
    previewView = createPreviewView();
    // The MATCH_PARENT params are nominal; real child sizes come from onMeasure and positions from
    // onLayout.
    addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    exampleView1 = createExampleView(0);
    addView(exampleView1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    exampleView2 = createExampleView(1);
    addView(exampleView2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    exampleView3 = createExampleView(2);
    addView(exampleView3, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    exampleView4 = createExampleView(3);
    addView(exampleView4, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

  }


  /**
   * The captured index is the example's position in the effect's example list, matching the order
   * in which the activity fills the four example views.
   */
  private PFImageView createExampleView(final int index) {
    PFImageView exampleView = new PFImageView(getContext());
    exampleView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        delegate.onExampleTapped(index);
      }
    });
    return exampleView;
  }

  private PFImageView createPreviewView() {
    PFImageView preview = new PFImageView(getContext());
    preview.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        delegate.onPreviewTapped();
      }
    });
    return preview;
  }


  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (orientation == Vertical)
      onLayoutVertical(changed, l, t, r, b);
    else
      onLayoutHorizontal(changed, l, t, r, b);
  }

  /**
   * The width is split into four example columns with three gaps, and the preview spans two
   * columns plus one gap. For example, with a width of 1000 and a 10px gap, exampleWidth = 970 / 4
   * = 242 and previewSize = 494. The example columns are then x 504 to 746 and 756 to 998, and the
   * rows are y 0 to 242 and 252 to 494. Integer division leaves the remainder unused at the right
   * edge.
   */
  private void onLayoutHorizontal(boolean changed, int l, int t, int r, int b) {
    int width = getWidth();
    int marginBetween = Util.getPxFromDip(marginHorizontal);
    int exampleWidth = (width - marginBetween * 3) / 4;
    int previewSize = (exampleWidth * 2) + marginBetween;

    previewView.layout(0, 0, previewSize, previewSize);
    exampleView1.layout(previewSize + marginBetween, 0, previewSize + marginBetween + exampleWidth, exampleWidth);
    exampleView2.layout(previewSize + marginBetween * 2 + exampleWidth, 0, previewSize + marginBetween * 2 + exampleWidth * 2, exampleWidth);

    exampleView3.layout(previewSize + marginBetween, exampleWidth + marginBetween, previewSize + marginBetween + exampleWidth, previewSize);
    exampleView4.layout(previewSize + marginBetween * 2 + exampleWidth, exampleWidth + marginBetween, previewSize + marginBetween * 2 + exampleWidth * 2, previewSize);

  }

  /**
   * The preview is a full-width square, and the examples form two columns with one gap beneath it.
   * For example, with a width of 1000 and a 20px gap, exampleWidth = 490, the first example row is
   * y 1020 to 1510 and the second is y 1530 to 2020. The right column spans x 510 to 1000.
   */
  private void onLayoutVertical(boolean changed, int l, int t, int r, int b) {
    int width = getWidth();
    int marginBetween = Util.getPxFromDip(marginVertical);
    int exampleWidth = (width - marginBetween) / 2;

    previewView.layout(0, 0, width, width);
    exampleView1.layout(0, width + marginBetween, exampleWidth, width + marginBetween + exampleWidth);
    exampleView2.layout(exampleWidth + marginBetween, width + marginBetween, width, width + marginBetween + exampleWidth);

    exampleView3.layout(0, width + marginBetween * 2 + exampleWidth, exampleWidth, width + marginBetween * 2 + exampleWidth * 2);
    exampleView4.layout(exampleWidth + marginBetween, width + marginBetween * 2 + exampleWidth, width, width + marginBetween * 2 + exampleWidth * 2);
  }

  /**
   * Only the width size is used: the spec modes and heightMeasureSpec are ignored, and the height
   * is derived from the width. Vertical height is the preview plus two gaps plus two example rows,
   * e.g. 1000 + 40 + 980 = 2020. Horizontal height equals previewSize.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int marginBetween = (orientation == Vertical) ? Util.getPxFromDip(marginVertical) : Util.getPxFromDip(marginHorizontal);
    int exampleWidth = (orientation == Vertical) ? (widthSize - marginBetween) / 2 : (widthSize - marginBetween * 3) / 4;
    int previewSize = (orientation == Vertical) ? widthSize : (exampleWidth * 2) + marginBetween;
    int heightSize = (orientation == Vertical) ? previewSize + marginBetween * 2 + exampleWidth * 2 : exampleWidth * 2 + marginBetween;

    measureChild(previewView, MeasureSpec.makeMeasureSpec(previewSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(previewSize, MeasureSpec.EXACTLY));

    measureChild(exampleView1, MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY));
    measureChild(exampleView2, MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY));
    measureChild(exampleView3, MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY));
    measureChild(exampleView4, MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(exampleWidth, MeasureSpec.EXACTLY));
    setMeasuredDimension(widthSize, heightSize);
  }

  /**
   * Callbacks for taps; onExampleTapped receives the tapped example's index, 0 to 3.
   */
  public interface EffectPreviewViewDelegate {
    void onExampleTapped(int selected);
    void onPreviewTapped();
  }
}
