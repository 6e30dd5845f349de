package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordCallTest {

    @Test
    public void answeredIncomingCallIsRecorded() throws Exception {
        TestSupport.pacedMicrophone();
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555-0100");
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Thread.sleep(200);
        TestSupport.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        File[] files = new File(ContactHelper.recordingPath).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("Incoming_5550100_\\d{8}_\\d{6}\\.wav"));
        assertTrue(files[0].length() > 44);
    }
}
