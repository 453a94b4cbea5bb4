/*
 * Callback pair: ask whether more can load, then start loading.
 */
package com.dalnoro.android.activity.common;

public interface OnLoadMoreListener
{
  public boolean isCanLoadMore();
  public void startLoadMore();
}
