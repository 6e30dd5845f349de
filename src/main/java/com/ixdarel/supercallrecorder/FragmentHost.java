/*
 * A one-method callback that TypedCallsFragment calls from onViewCreated, just after it starts its
 * first load.
 */
package com.ixdarel.supercallrecorder;

import android.support.v4.app.Fragment;

/**
 * Implemented by the activity that holds the tab fragments; each tab reports itself here once its
 * view exists.
 */
public interface FragmentHost {
    void onFragmentAttached(Fragment fragment);
}
