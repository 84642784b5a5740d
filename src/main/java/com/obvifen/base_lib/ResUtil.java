/*
 * Looks up resource IDs by name with getIdentifier in the app's own package, so library code can
 * reach resources without compiled R constants. The getters differ only in resource type, and a
 * name that does not exist yields 0.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.util.Log;

public class ResUtil {

	public static int getLayout(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * Adds "_" and Unity3DHelper's language to the name, so "permission.CAMERA.title" is looked up
	 * as "permission.CAMERA.title_" followed by that language. A missing translation gives 0.
	 */
	public static int getString(Context context, String name) {
		name = name + "_" + Unity3DHelper.getLocalLanguage();
		Log.i("BaseLib", "ResUtil-->getString: " + name);
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStyle(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDimen(Context context, String name) {
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

	public static int getAnim(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}
	public static int getAttr(Context context, String name) {
		return context.getResources().getIdentifier(name, "attr", context.getPackageName());
	}
}
