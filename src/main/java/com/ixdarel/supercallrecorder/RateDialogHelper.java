/*
 * Counts app launches and shows a rating dialog once there have been at least three launches and
 * three days have passed since the first recorded one. The launch count, first-launch time and a
 * disabled flag are kept through PermissionUtils. maybeShowRateDialog updates that state on each
 * call unless the flag is set, so it belongs once per launch. showRateDialog builds the dialog,
 * whose neutral and negative buttons set the flag so no later call shows it again.
 */
package com.ixdarel.supercallrecorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateDialogHelper {

    static void maybeShowRateDialog(Activity activity) {
        if (PermissionUtils.isRateDialogDisabled(activity)) return;

        // The count is raised and saved before the checks, so the first call stores 1 and the
        // dialog can first appear on the third call.
        final long launchCount = PermissionUtils.getLaunchCount(activity) + 1;
        PermissionUtils.setLaunchCount(activity, launchCount);

        Long firstLaunch = PermissionUtils.getFirstLaunchTime(activity);
        // A stored 0 means no launch was recorded yet, so the three-day window starts at this
        // call's time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            PermissionUtils.setFirstLaunchTime(activity, firstLaunch);
        }

        // Wait at least 3 application launches and 3 days before dialog
        if (launchCount >= 3 && System.currentTimeMillis() >= firstLaunch + (3 * 24 * 60 * 60 * 1000)) {
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms and fits in an int. With a first launch at
            // time t, the dialog shows on any third or later launch at or after t + 259,200,000.
            showRateDialog(activity);
        }
    }

    private static void showRateDialog(final Activity activity) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL: {
                        // The flag is set before opening the store page, so this dialog is not
                        // offered again.
                        PermissionUtils.setRateDialogDisabled(activity, true);
                        Uri uri = Uri.parse(
                                "https://play.google.com/store/apps/details?id=com.ixdarel.supercallrecorder");
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(goToMarket);
                        dialog.cancel();
                        break;
                    }

                    // Declining permanently also sets the flag, so maybeShowRateDialog returns
                    // early from then on.
                    case DialogInterface.BUTTON_NEGATIVE: {
                        PermissionUtils.setRateDialogDisabled(activity, true);
                        dialog.cancel();
                        break;
                    }
                    // Only closes the dialog; the flag stays clear and both conditions still hold,
                    // so the dialog shows again on the next launch.
                    case DialogInterface.BUTTON_POSITIVE: {
                        dialog.cancel();
                        break;
                    }
                }
            }
        };

        // Four resource lines are joined, each followed by a newline, so the message ends with a
        // trailing newline.
        String starsNotice = activity.getResources().getString(R.string.rate_dlg_line0);
        starsNotice += "\n";
        starsNotice += activity.getResources().getString(R.string.rate_dlg_line1);
        starsNotice += "\n";
        starsNotice += activity.getResources().getString(R.string.rate_dlg_line2);
        starsNotice += "\n";
        starsNotice += activity.getResources().getString(R.string.rate_dlg_line3);
        starsNotice += "\n";

        android.support.v7.app.AlertDialog.Builder dialogBuilder
                = new android.support.v7.app.AlertDialog.Builder(activity);
        dialogBuilder.setTitle(activity.getString(R.string.rate_dlg_rate_5_stars))
                .setMessage(starsNotice)
                .setPositiveButton(activity.getString(android.R.string.cancel), onClickListener)
                .setNeutralButton(activity.getString(R.string.rate_dlg_rate_now), onClickListener)
                .setNegativeButton(activity.getString(R.string.rate_dlg_never), onClickListener);

        android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

}
