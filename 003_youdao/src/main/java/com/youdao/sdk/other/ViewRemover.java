/*
 * Detaches a view from its parent. It does nothing for a null view, a view without a parent, or
 * one whose parent is not a ViewGroup.
 */
package com.youdao.sdk.other;

import android.view.View;
import android.view.ViewGroup;

public class ViewRemover {
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }

        if (view.getParent() == null) {
            return;
        }

        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
