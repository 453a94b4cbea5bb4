/*
 * A single-choice group of image radio buttons laid out in a TableLayout, with rows that wrap at a
 * maximum width. addBtn registers buttons under their value key in insertion order.
 * addAllBtnsToView later places every button that has no parent yet into rows, with transparent 2
 * dip spacers between them. Single choice is kept by onCheckedChanged, which unchecks the
 * previously recorded key, and getValue returns the key that was recorded last.
 */
package com.dalnoro.android.util.visual;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dalnoro.android.util.Util;

import java.util.LinkedHashMap;

public class PFImageList extends TableLayout implements PFImageRadioButton.OnCheckedChangeListener, PFControl {

    /**
     * Compared against the running row width, in the same units that calcWidth returns.
     */
    private int _maxRowWidth = 256;

    /**
     * Keyed by button value, so a second button with the same value replaces the first and keeps
     * the first one's place in the order.
     */
    private LinkedHashMap<String, PFImageRadioButton> _btnMap = new LinkedHashMap<String, PFImageRadioButton>();

    private String _checkedRadioBtnKey = null;

    /**
     * Counts buttons already placed in rows; when it equals the map size, addAllBtnsToView does
     * nothing.
     */
    private int _initedBtnsCount = 0;

    /**
     * Constructor
     *
     * @param ctx Context
     */
    public PFImageList(final Context ctx) {
        super(ctx);
    }

    /**
     * Check or uncheck this radio button
     *
     * @param checkedKey
     * @param isChecked
     */
    private void setCheckedState(final String checkedKey, final boolean isChecked) {
        final PFImageRadioButton btn = _btnMap.get(checkedKey);
        if (btn != null) {
            btn.setChecked(isChecked);
        }
    }

    @Override
    public void onCheckedChanged(PFImageRadioButton btn, boolean isChecked) {
        // isChecked is not read, so any button that reports becomes the current key once the
        // previous button, if different, has been unchecked.
        if (btn != null) {
            if (_checkedRadioBtnKey != null && !_checkedRadioBtnKey.equals(btn.getKey())) {
                setCheckedState(_checkedRadioBtnKey, false);
            }
            _checkedRadioBtnKey = btn.getKey();
        }
    }


    /**
     * Set max row width
     *
     * @param maxRowWidth
     */
    public void setMaxRowWidth(int maxRowWidth) {
        _maxRowWidth = maxRowWidth;
    }


    /**
     * Add new btn
     *
     * @param btn   button
     * @param value button value
     */
    public void addBtn(PFImageRadioButton btn, String value) {
        if (btn != null) {
            // The view id is taken from the button's hashCode().
            btn.setId(btn.hashCode());
            btn.setKey(value);

            btn.setOnCheckedChangeListener(this);
            _btnMap.put(value, btn);
        }
    }

    @Override
    public Object getValue() {
        return _checkedRadioBtnKey;
    }

    @Override
    public void setValue(final Object value) {
        // Null is ignored. A key with no matching button changes no button but is still recorded,
        // so getValue returns it.
        if (null != value) {
            check(value.toString(), true);
        }
    }

    /**
     * Check or uncheck this radio button
     *
     * @param checkedKey
     * @param isCheck
     */
    private void check(String checkedKey, boolean isCheck) {
        setCheckedState(checkedKey, isCheck);
        if (isCheck) {
            _checkedRadioBtnKey = checkedKey;
        }
    }

    /**
     * Add all button to view
     */
    public void addAllBtnsToView() {
        if (_initedBtnsCount != _btnMap.size()) {
            TableRow curRow = null;
            int sumRowWidth = 0;

            for (PFImageRadioButton btn : _btnMap.values()) {
                // Buttons placed by an earlier call keep their place; new ones start a new row.
                if (btn.getParent() != null) {
                    continue;
                }
                // Next row or first row
                if (curRow == null || sumRowWidth - btn.getPaddingRight() > _maxRowWidth) {
                    curRow = new TableRow(getContext());
                    addView(curRow);

                    // Transparent spacer between rows
                    View line = new View(getContext());
                    line.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                            Util.getPxFromDip(getResources().getDisplayMetrics(), 2)));
                    line.setBackgroundColor(Color.TRANSPARENT);
                    addView(line);
                    sumRowWidth = btn.calcWidth();
                }

                curRow.addView(btn);
                sumRowWidth += btn.calcWidth();
                _initedBtnsCount++;
            }
        }
    }
}
