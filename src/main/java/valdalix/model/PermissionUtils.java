/*
 * Groups the storage and audio-recording checks behind one helper that either confirms every
 * permission or requests them.
 */
package valdalix.model;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限：已授权返回 true；否则以 requestCode 申请并返回 false，
 * 结果由调用者的 onRequestPermissionsResult 处理
 */
public class PermissionUtils {
	public static boolean isGrantExternalRW(Activity activity, int requestCode) {
		return isGrant(activity, requestCode, new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE });
	}

	public static boolean isGrantRecordAudio(Activity activity, int requestCode) {
		return isGrant(activity, requestCode,
				new String[] { Manifest.permission.RECORD_AUDIO });
	}

	private static boolean isGrant(Activity activity, int requestCode, String[] permissions) {
		// Before Android 6.0 permissions are granted at install, so no runtime check is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				// As soon as any permission is missing, the whole group is requested, including
				// ones already granted.
				activity.requestPermissions(permissions, requestCode);
				return false;
			}
		}
		return true;
	}
}
