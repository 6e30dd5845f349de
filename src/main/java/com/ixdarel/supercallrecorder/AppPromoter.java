/*
 * Fires a view intent for a store search from the given activity. When no installed app can handle
 * it, the user sees a short toast instead.
 */
package com.ixdarel.supercallrecorder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the maker's page in the store app.
 */
public class AppPromoter {

    public static void showMoreApps(Activity activity) {
        // Without a store app nothing handles market: links, and a toast says so.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:Ixdarel")));
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException is the only exception caught here; any other failure from
            // startActivity still propagates.
            ContactHelper.showShortToast(activity, activity.getString(R.string.no_store_app));
        }
    }
}
