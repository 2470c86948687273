package com.dorvafen.unisdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request for an activity.<br>运行时权限申请
 * <p>with(activity).addRequestCode(code).permissions(...).request(); the answer calls the
 * activity's method annotated {@link PermissionSuccess} or {@link PermissionFail} with that code.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionGen {
	private Activity activity;
	private int requestCode;
	private String[] permissions;

	private PermissionGen(Activity activity) {
		this.activity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * Asks for the permissions not yet granted; when all are granted the success method runs at
	 * once.<br>只申请尚未授予的权限,全部已授予时直接回调成功
	 */
	public void request() {
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			invokeAnnotated(activity, PermissionSuccess.class, requestCode);
			return;
		}
		activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
	}

	/**
	 * Called from the activity's onRequestPermissionsResult. An empty answer (the request was
	 * interrupted) counts as refused.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
			}
		}
		invokeAnnotated(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
	}

	// Calls the first method of the activity (or its superclasses) carrying the annotation with
	// this request code.
	private static void invokeAnnotated(Activity activity, Class<? extends Annotation> annotation, int requestCode) {
		for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
			for (Method method : cls.getDeclaredMethods()) {
				Annotation found = method.getAnnotation(annotation);
				if (found == null) {
					continue;
				}
				int code = found instanceof PermissionSuccess ? ((PermissionSuccess) found).requestCode() : ((PermissionFail) found).requestCode();
				if (code != requestCode) {
					continue;
				}
				try {
					method.setAccessible(true);
					method.invoke(activity);
				} catch (Exception e) {
					Log.e("UniSDK", "permission callback failed: " + e);
					e.printStackTrace();
				}
				return;
			}
		}
		Log.e("UniSDK", "no @" + annotation.getSimpleName() + " method for request code " + requestCode);
	}
}
