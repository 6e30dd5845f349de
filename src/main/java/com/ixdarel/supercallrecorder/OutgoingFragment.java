/*
 * Narrows the shared recordings tab to names that ContactHelper.isOutgoingFileName accepts;
 * loading and display stay in TypedCallsFragment.
 */
package com.ixdarel.supercallrecorder;

/**
 * The Outgoing tab: only the recordings of outgoing calls.
 */
public class OutgoingFragment extends TypedCallsFragment {

    @Override
    boolean listsFile(String fileName) {
        return ContactHelper.isOutgoingFileName(fileName);
    }
}
