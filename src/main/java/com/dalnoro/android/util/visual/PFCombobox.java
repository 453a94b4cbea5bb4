/*
 * A spinner form control that offers a list of strings, and its value is the selected item. It
 * uses a legacy background below API 15 and is sized to the prompt width and 36 dip high.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalnoro.android.R;
import com.dalnoro.android.util.Util;

import java.util.List;

public class PFCombobox extends Spinner implements PFControl {

    public PFCombobox(Context context) {
        super(context);
        init();
    }

    public PFCombobox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Init
     */
    private void init() {
        // Set background
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setBackgroundResource(R.drawable.combo_box);
        }

        setLayoutParams(new ViewGroup.LayoutParams(
                        PromptUtil.getPromptWidth(this.getContext()),
                        Util.getPxFromDip(getResources().getDisplayMetrics(), 36)
                )
        );
    }


    /**
     * A null list leaves the current adapter in place; otherwise a new adapter is built holding
     * the items in list order.
     */
    public void setItemList(List<String> itemList) {
        if (itemList != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this.getContext(), R.layout.spinner_layout);
            for (String item : itemList) {
                adapter.add(item);
            }
            adapter.setDropDownViewResource(R.layout.spinner_item);

            setAdapter(adapter);
        }
    }

    @Override
    public Object getValue() {
        // Returns the selected entry as stored in the adapter, or null when nothing is selected.
        return this.getSelectedItem();
    }

    @Override
    public void setValue(final Object value) {
        // setItemList must have been called first so an adapter exists. The value is matched by
        // its toString(), and getPosition gives -1 for text that is not in the list.
        final ArrayAdapter arrAd = (ArrayAdapter) getAdapter();
        final int pos = arrAd.getPosition(value.toString());
        setSelection(pos);
    }


}
