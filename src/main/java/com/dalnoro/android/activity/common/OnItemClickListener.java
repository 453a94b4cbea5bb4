/*
 * Callback receiving the adapter position of a clicked row.
 */
package com.dalnoro.android.activity.common;

public interface OnItemClickListener
{
  public void onItemClicked(int position);
}
