/*
 * Acts on a version-check response by showing a forced-update dialog, an optional-update dialog,
 * or going straight ahead through IVersionListener. Both dialogs load their text from string
 * resources whose ids come from ResourceHelper. Their download button opens the update URL with an
 * ACTION_VIEW intent.
 */
package com.dorvafen.xsanguo.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorvafen.xsanguo.ResourceHelper;

public class VersionCheck {

	/**
	 * isupdate 1 shows the forced dialog and never calls back, while 2 shows the optional dialog
	 * and leaves the callback to its later button. Any other value, or an exception while reading
	 * the response or building a dialog, calls onVersionOK at once.
	 */
	public static void checkVersion(Activity context, YhtResponse response,
			IVersionListener callback) {
		try {
			int isupdate = response.getIsupdate();
			String updateurl = response.getUpdateurl();
			if (isupdate == 1) {
				showDialog(context, updateurl);
				return;
			} else if (isupdate == 2) {
				showOptionDialog(context, callback, updateurl);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callback.onVersionOK();
	}

	public static void gotoDownload(Activity context, String url) {
		// The system picks the app that handles the URL; if none can, startActivity throws.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showDialog(final Activity context, final String url) {
		String title = null;
		String content = null;
		String gotoDown = null;
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		int titleId = ResourceHelper.getIdentifier(context, "R.string.update_title");
		int contentId = ResourceHelper.getIdentifier(context, "R.string.update_content");
		int immId = ResourceHelper.getIdentifier(context, "R.string.update_imme");
		Log.e("UniSDK", "the update_title id:" + titleId + ";contentID:" + contentId + ";immID:" +immId);
		title = context.getResources().getString(titleId);
		content = context.getResources().getString(contentId);
		gotoDown = context.getResources().getString(immId);
		ad.setTitle(title);
		ad.setMessage(content);
		// Not cancelable and with a single button, so this dialog never leads to onVersionOK.
		ad.setCancelable(false);
		ad.setPositiveButton(gotoDown, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VersionCheck.gotoDownload(context, url);
			}
		});
		ad.show();
	}

	public static void showOptionDialog(final Activity context,
			final IVersionListener callback, final String url) {
		String title = null;
		String content = null;
		String laterText = null;
		String updateNowText = null;
		AlertDialog.Builder ad = new AlertDialog.Builder(context);

		int titleId = ResourceHelper.getIdentifier(context, "R.string.update_title");
		int contentId = ResourceHelper.getIdentifier(context, "R.string.update_content");
		int immId = ResourceHelper.getIdentifier(context, "R.string.update_imme");
		int laterId = ResourceHelper.getIdentifier(context, "R.string.update_later");

		title = context.getResources().getString(titleId);
		content = context.getResources().getString(contentId);
		updateNowText = context.getResources().getString(immId);
		laterText = context.getResources().getString(laterId);

		ad.setTitle(title);
		ad.setMessage(content);
		// Cancelable, and only the later button calls onVersionOK.
		ad.setCancelable(true);
		ad.setPositiveButton(updateNowText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				VersionCheck.gotoDownload(context, url);
			}
		});
		ad.setNeutralButton(laterText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onVersionOK();
			}
		});
		ad.show();
	}
}
