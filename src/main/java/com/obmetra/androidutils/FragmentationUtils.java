/*
 * Reports the platform API level the app is running on, read from Build.VERSION.SDK_INT.
 */
package com.obmetra.androidutils;

import android.os.Build;

public class FragmentationUtils {
	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
}
