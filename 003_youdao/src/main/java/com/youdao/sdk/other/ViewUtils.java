/*
 * Detaches a view from its parent when that parent is a ViewGroup; a null or unattached view is
 * left as is.
 */
package com.youdao.sdk.other;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

	public static void removeFromParent(View childView) {
		if (childView == null || childView.getParent() == null) {
			return;
		}

		// Parents that are not ViewGroups, such as a window root's view parent, are left
		// untouched.
		if (childView.getParent() instanceof ViewGroup) {
			((ViewGroup) childView.getParent()).removeView(childView);
		}
	}

}
