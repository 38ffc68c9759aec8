/*
 * Resizes the listener's view when run by writing the stored width and height into its layout
 * params; that view must be a RelativeLayout.
 */
package com.youdao.sdk.listvideo;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SizeApplyRunnable implements Runnable
{
  public final int width;
  public final int height;
  public final AspectRatioLayoutListener listener;

  public SizeApplyRunnable(AspectRatioLayoutListener listener, int width, int height)
  {
    this.listener = listener;
    this.width = width;
    this.height = height;
  }

  @Override
  public void run()
  {
    // Handing the params back through setLayoutParams makes the view lay out again, which changing
    // the fields alone would not.
    ViewGroup.LayoutParams params = ((RelativeLayout)this.listener.view).getLayoutParams();
    params.width = this.width;
    params.height = this.height;
    ((RelativeLayout)this.listener.view).setLayoutParams(params);
  }
}
