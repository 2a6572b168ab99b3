package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics bridge: it sends nothing and only logs that it was set up.
 */
public class MobClickCppHelper {
	public static void init(Context context) {
		Log.i("MobClickCppHelper", "init " + context.getPackageName());
	}
}
