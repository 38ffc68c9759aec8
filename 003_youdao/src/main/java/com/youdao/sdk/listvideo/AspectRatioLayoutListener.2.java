package com.youdao.sdk.listvideo;

import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class AspectRatioLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  public final YoudaoListMediaView view;

  public AspectRatioLayoutListener(YoudaoListMediaView view)
  {
    this.view = view;
  }

  public void onGlobalLayout()
  {
    // The listener removes itself on the first layout, so the 16:9 size is applied only once.
    YoudaoListMediaView.removeOnGlobalLayoutListener(this.view, this);

    //按16:9调整宽高，优先以宽度为准
    int width = this.view.getWidth();
    int height = this.view.getHeight();
    if (width > 0)
      height = 9 * width / 16;
    else if (height > 0)
      width = 16 * height / 9;

    // The size is applied 100 ms later on a new Handler, which needs a looper on this thread,
    // usually the UI thread.
    new Handler().postDelayed(new SizeApplyRunnable(this, width, height), 100L);
  }
}
