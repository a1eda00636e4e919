/*
 * An ImageButton subclass built from a Context alone, adding no behavior.
 */
package com.selrafen;

import android.content.Context;
import android.widget.ImageButton;

/** 浏览页面工具栏上的图片按钮 **/
final class QuickShortcut extends ImageButton {

	QuickShortcut(Context context) {
		super(context);
	}
}
