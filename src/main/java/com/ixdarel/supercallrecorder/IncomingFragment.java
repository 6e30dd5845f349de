/*
 * Narrows the shared recordings tab to names that ContactHelper.isIncomingFileName accepts;
 * loading and display stay in TypedCallsFragment.
 */
package com.ixdarel.supercallrecorder;

/**
 * The Incoming tab: only the recordings of incoming calls.
 */
public class IncomingFragment extends TypedCallsFragment {

    @Override
    boolean listsFile(String fileName) {
        return ContactHelper.isIncomingFileName(fileName);
    }
}
