/*
 * Taps the second example image in the effect screen's preview and checks that the examples pager
 * it starts opens on that example. The intent is captured from the effect activity and started
 * separately through FlowHelper.start. Every page the pager has created must then hold a loaded
 * drawable, with its loading indicator gone.
 */
package com.dalnoro.android.activity.examples;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalnoro.android.R;
import com.dalnoro.android.activity.FlowHelper;
import com.dalnoro.android.activity.common.PFImageView;
import com.dalnoro.android.activity.effect_info.EffectInfoActivity;
import com.dalnoro.android.activity.effect_info.EffectPreviewView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamplesTest {

	@Before
	public void setUp() throws Exception {
		FlowHelper.setUp();
	}

	@Test
	public void thePagerOpensOnTheTappedExample() throws Exception {
		EffectInfoActivity effect = FlowHelper.openEffect("pop-poster", "Pop poster").get();
		((EffectPreviewView) effect.findViewById(R.id.previewView)).getExampleView2().performClick();
		Intent intent = shadowOf(effect).getNextStartedActivity();
		assertEquals(ExamplesActivity.class.getName(), intent.getComponent().getClassName());

		ExamplesActivity examples = FlowHelper.start(intent);
		ViewPager pager = (ViewPager) examples.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// Index 1 is the second of the two pages, which matches the tapped getExampleView2.
		assertEquals(1, pager.getCurrentItem());
		// Only the pages the pager currently holds as child views are checked, not every adapter
		// item.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			assertNotNull(((PFImageView) page.findViewById(R.id.imageView)).getDrawable());
			assertEquals(View.GONE, page.findViewById(R.id.activityIndicator).getVisibility());
		}
	}
}
