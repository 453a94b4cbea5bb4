package com.dalnoro.android.activity.common;

/**
 * Distances in pixels kept clear inside each edge of a view. Note the constructor order: top,
 * bottom, left, right.
 */
public class EdgeInsets
{
  public int top;
  public int bottom;
  public int left;
  public int right;

  public EdgeInsets(int top, int bottom, int left, int right)
  {
    this.top = top;
    this.bottom = bottom;
    this.left = left;
    this.right = right;
  }
}
