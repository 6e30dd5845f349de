/*
 * Derives call phases from phone-state broadcasts. onReceive stores the number and maps the state
 * text to a TelephonyManager state; onCallStateChanged compares that state with the previous one
 * to choose which abstract hook the subclass receives. NEW_OUTGOING_CALL comes before the OFFHOOK
 * state and only stores the number that the later hook receives.
 */
package com.ixdarel.supercallrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns PHONE_STATE and NEW_OUTGOING_CALL broadcasts into call events. A receiver instance is
 * created for each broadcast, so the last state, number and start time are kept in static fields.
 */
public abstract class CallStateReceiver extends BroadcastReceiver {

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static String savedNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            savedNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }

        String stateText = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // The same state can be broadcast twice, the number only in one of them; a number is kept
        // whichever of them brings it.
        if (number != null && number.length() > 0) {
            savedNumber = number;
        }

        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateText)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            // An unknown state text returns early and leaves lastState unchanged.
            return;
        }
        onCallStateChanged(context, state);
    }

    private void onCallStateChanged(Context context, int state) {
        // A repeated state is ignored, so each hook fires once per transition even when a state is
        // broadcast twice.
        if (state == lastState) return;

        // Answered incoming call: IDLE→RINGING→OFFHOOK→IDLE gives ringing, answered, disconnected.
        // Missed call: IDLE→RINGING→IDLE gives ringing then disconnected. Outgoing call:
        // IDLE→OFFHOOK→IDLE gives outgoing started then disconnected.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                callStartTime = new Date();
                onIncomingCallRinging(context, savedNumber, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // The start time is set again at OFFHOOK, so an answered call's start is the
                // moment of pickup, not the first ring.
                callStartTime = new Date();
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    // The ringing ended because the call was answered.
                    onIncomingCallAnswered(context, savedNumber, callStartTime);
                } else {
                    // Dialling is over and the outgoing call is up.
                    onOutgoingCallStarted(context, savedNumber, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                onCallDisconnected(context, savedNumber);
                // The number belongs to this call only.
                savedNumber = null;
                break;
        }
        lastState = state;
    }

    /**
     * callNumber is null whenever no broadcast for the call carried a number.
     */
    protected abstract void onIncomingCallRinging(Context context, String callNumber, Date start);

    protected abstract void onIncomingCallAnswered(Context context, String callNumber, Date start);

    protected abstract void onOutgoingCallStarted(Context context, String callNumber, Date start);

    protected abstract void onCallDisconnected(Context context, String callNumber);
}
