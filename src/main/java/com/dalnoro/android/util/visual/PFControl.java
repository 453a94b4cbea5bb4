/*
 * A common contract for form controls that read and write their value as an Object.
 */
package com.dalnoro.android.util.visual;

public interface PFControl {

    Object getValue();

    void setValue(final Object value);
}
