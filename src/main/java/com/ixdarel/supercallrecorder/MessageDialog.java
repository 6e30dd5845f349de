/*
 * Shows a yes/no prompt for one call and, on yes, passes the call's extras on to
 * CallRecorderService with command 2. onCreate publishes itself and its dialog in two static
 * fields so other code can reach the live prompt, and onDestroy clears them only while this
 * activity still owns them. Any answer, and also a cancel, finishes the activity, so it lives only
 * as long as the question is open.
 */
package com.ixdarel.supercallrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * "Always ask" mode: asks whether to record the call in the extras. Yes starts CallRecorderService
 * as CallReceiver does, no only closes. CallReceiver closes callDialog and instance on hang-up.
 */
public class MessageDialog extends Activity {

    /**
     * Static so code outside the activity can dismiss the dialog; it always holds the most
     * recently created prompt's dialog.
     */
    public static Dialog callDialog;
    public static MessageDialog instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        final String callNumber = getIntent().getStringExtra("callNumber");
        final String phoneNumber = getIntent().getStringExtra("phoneNumber");
        // A missing call_type extra reads as 0 and is forwarded unchanged.
        final int callType = getIntent().getIntExtra("call_type", 0);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(MessageDialog.this, CallRecorderService.class);
                    // The three call extras are copied as received, so the service gets exactly
                    // what this prompt was started with.
                    intent.putExtra("start_command_id", 2);
                    intent.putExtra("callNumber", callNumber);
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("call_type", callType);
                    startService(intent);
                    // Cleared so this number is not reused to label the next call.
                    ContactHelper.prefsEditor.putString(PrefKeys.filePrefix, "").commit();
                }
                // Reached for both buttons, so answering no also closes the screen.
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.record_call_question, phoneNumber))
                .setPositiveButton(getString(R.string.yes), onClickListener)
                .setNegativeButton(getString(R.string.no), onClickListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        callDialog = builder.create();
        callDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A second prompt created before this one is destroyed overwrites both statics; this check
        // stops a late onDestroy from clearing the newer prompt's references.
        if (instance == this) {
            instance = null;
            callDialog = null;
        }
    }
}
