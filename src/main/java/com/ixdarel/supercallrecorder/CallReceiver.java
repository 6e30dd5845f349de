/*
 * Turns call events into recording commands. The ringing, answered and outgoing handlers store a
 * label in the filePrefix preference: a direction prefix plus the number with spaces and hyphens
 * removed, or an unknown-name label. processCall reads that label back, derives the phone number
 * from it, and applies the recording mode. Depending on the mode it skips the call, opens
 * MessageDialog to ask, or starts CallRecorderService with command 2. Starting the service clears
 * the stored label, and a disconnect sends command 3 and closes any open ask dialog.
 */
package com.ixdarel.supercallrecorder;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class CallReceiver extends CallStateReceiver {
    @Override
    protected void onIncomingCallRinging(Context context, String callNumber, Date start) {
        // Ringing only records the label. Recording is decided later, when the call is answered.
        if (callNumber != null) {
            if (callNumber.length() > 0) {
                ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.incomingPrefix + normalizeNumber(callNumber)).commit();
            } else {
                ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.incomingUnknownName).commit();
            }
        } else {
            ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.incomingUnknownName).commit();
        }
    }

    @Override
    protected void onIncomingCallAnswered(Context context, String callNumber, Date start) {
        if (callNumber != null) {
            if (callNumber.length() > 0) {
                ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.incomingPrefix + normalizeNumber(callNumber)).commit();
            } else {
                // An answered call with no number keeps an incoming label already stored at
                // ringing. It writes the unknown-name label only when the stored value lacks the
                // incoming prefix, compared without regard to case.
                if (!ContactHelper.prefs.getString(PrefKeys.filePrefix, PrefKeys.incomingUnknownName).toLowerCase().contains(PrefKeys.incomingPrefix.toLowerCase())) {
                    ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.incomingUnknownName).commit();
                }
            }
        } else {
            if (!ContactHelper.prefs.getString(PrefKeys.filePrefix, PrefKeys.incomingUnknownName).toLowerCase().contains(PrefKeys.incomingPrefix.toLowerCase())) {
                ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.incomingUnknownName).commit();
            }
        }
        processCall(context, true);
    }

    @Override
    protected void onCallDisconnected(Context context, String callNumber) {
        stopRecordingService(context);
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String callNumber, Date start) {
        if (callNumber != null) {
            if (callNumber.length() > 0) {
                ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.outgoingPrefix + normalizeNumber(callNumber)).commit();
            } else {
                ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.outgoingUnknownName).commit();
            }
        } else {
            ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, PrefKeys.outgoingUnknownName).commit();
        }
        processCall(context, false);
    }

    private void processCall(Context context, boolean isIncoming) {
        ContactHelper utils = new ContactHelper(context);
        // Recording is on unless the recorder status preference has been set to false.
        if (ContactHelper.prefs.getBoolean(PrefKeys.recorderStatusKey, true)) {
            String callNumber = ContactHelper.prefs.getString(PrefKeys.filePrefix, PrefKeys.DEFAULT_CALL_NUMBER);
            // An empty stored label, left behind after a service start cleared it, falls back to
            // the default call number.
            if(callNumber.equalsIgnoreCase("")) {
                callNumber = PrefKeys.DEFAULT_CALL_NUMBER;
            }
            // phoneNumber is derived from the stored label by the helper and then stripped of
            // spaces and hyphens. It is the value that the number lists are checked against.
            String phoneNumber = utils.getAfterFirstUnderscoreSafe(callNumber);
            phoneNumber = normalizeNumber(phoneNumber);

            String recordingMode = ContactHelper.prefs.getString(PrefKeys.recordingModeKey, "2");

            if (recordingMode.equalsIgnoreCase("1")) return; // Never record

            if (recordingMode.equalsIgnoreCase("2")) { // Dnr numbers
                if (utils.isIgnoreNumber(context, phoneNumber)) return;
            } else if (recordingMode.equalsIgnoreCase("3")) { // Always ask
                try {
                    // The one-second wait blocks the calling thread before the dialog is launched.
                    // An interruption just ends the wait early.
                    Thread.sleep(1000L); // 1 second
                } catch (InterruptedException e) {
                }
                Intent iMessage = new Intent(context, MessageDialog.class);
                iMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                iMessage.putExtra("callNumber", callNumber);
                iMessage.putExtra("phoneNumber", phoneNumber);
                // 1 marks an incoming call and 0 an outgoing one, matching isIncoming.
                iMessage.putExtra("call_type", (isIncoming ? 1 : 0));
                context.startActivity(iMessage);
                return;
            } else if (recordingMode.equalsIgnoreCase("4")) { // Record only these numbers
                if (!utils.isRecordNumber(context, phoneNumber)) return;
            }

            startRecordingService(context, callNumber, phoneNumber, isIncoming);
        }
    }

    private void startRecordingService(Context context, String callNumber, String phoneNumber, boolean isIncoming) {
        Intent intent = new Intent(context, CallRecorderService.class);
        intent.putExtra("start_command_id", 2);
        intent.putExtra("callNumber", callNumber);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("call_type", (isIncoming ? 1 : 0));
        context.startService(intent);
        // Clears the label after each service start, so the next call starts from an empty value.
        ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, "").commit();
    }

    private void stopRecordingService(Context context) {
        Intent intent = new Intent(context, CallRecorderService.class);
        intent.putExtra("start_command_id", 3);
        context.startService(intent);

        // An ask dialog still showing at hang-up is dismissed and its activity finished. An
        // IllegalArgumentException from dismiss is ignored.
        if (MessageDialog.callDialog != null) {
            if (MessageDialog.callDialog.isShowing()) {
                try {
                    MessageDialog.callDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
                if (MessageDialog.instance != null) {
                    MessageDialog.instance.finish();
                }
            }
        }
    }

    /**
     * For example, " +1 555-123 4567" becomes "+15551234567".
     */
    private String normalizeNumber(String phoneNumber){
        String internalNumber;
        internalNumber = phoneNumber.trim().replaceAll("\\s+", "");
        internalNumber = internalNumber.replaceAll("-", "");
        return internalNumber;
    }
}
