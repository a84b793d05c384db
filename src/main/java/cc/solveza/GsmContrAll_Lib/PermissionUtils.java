/*
 * Static helpers that check whether a set of permissions is granted, either by asking the system
 * about each name or by scanning returned grant codes; both stop at the first entry that is not
 * granted.
 */
package cc.solveza.GsmContrAll_Lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public abstract class PermissionUtils {

	public static boolean hasPermissions(Activity activity, String[] permissions) {
		// An empty array counts as not granted.
		if (permissions.length < 1) {
			return false;
		}

		for (String permission : permissions) {
			int checkSelfPermission = ContextCompat.checkSelfPermission(activity, permission);
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Determines if all permissions were granted
	 *
	 * @param grantResults returned in onRequestPermissionsResult
	 * @return true if ALL are granted
	 */
	public static boolean allGranted(int[] grantResults) {
		if (grantResults.length < 1) {
			return false;
		}

		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}
}
