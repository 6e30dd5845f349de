/*
 * Checks ContactHelper's recording file-name parsing, its recording markers and its two number
 * lists under Robolectric. The file names follow direction_number_yyyyMMdd_HHmmss.wav, and each
 * parse method must return null, not throw, for any part that is missing or the wrong length. The
 * list test fixes how numbers are normalised and that the ignore and record lists never share
 * entries.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ContactHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own helper.
     */
    private final ContactHelper helper = new ContactHelper(context);

    /** Number and date come from the name alone, also in full paths; malformed names give null. */
    @Test
    public void parsesFileNames() {
        // A full path works: only the name after the last folder is parsed.
        String path = "/storage/my_calls/Incoming_+345550100_20150403_220409.wav";
        assertEquals("+345550100", helper.parseNumberFromFileName(path));
        // A non-numeric number part is returned as text, not rejected.
        assertEquals("Unknown", helper.parseNumberFromFileName("Outgoing_Unknown_20150403_220409.wav"));
        // Without the date and time parts the name is malformed and gives null.
        assertNull(helper.parseNumberFromFileName("Incoming_5550100.wav"));
        assertNull(helper.parseNumberFromFileName(null));

        Date date = ContactHelper.parseDateFromFileName(path);
        // formatDateTime prints 24-hour yyyy-MM-dd HH:mm:ss, the same fields the name held.
        assertEquals("2015-04-03 22:04:09", ContactHelper.formatDateTime(date));
        assertEquals("03 Apr 2015 22:04:09", ContactHelper.formatDisplayDate(date));
        // truncateToDay keeps the day and zeroes the time of day.
        assertEquals("2015-04-03 00:00:00", ContactHelper.formatDateTime(ContactHelper.truncateToDay(date)));
        // 500 ms past the parsed time still truncates to a whole second, so milliseconds are
        // dropped too.
        assertEquals(0, ContactHelper.truncateToDay(new Date(date.getTime() + 500)).getTime() % 1000);
        // A seven-digit date, a four-digit time, a missing extension and no underscores each make
        // the whole parse fail.
        assertNull(ContactHelper.parseDateFromFileName("Incoming_5550100_2015043_220409.wav"));
        assertNull(ContactHelper.parseDateFromFileName("Incoming_5550100_20150403_2204.wav"));
        assertNull(ContactHelper.parseDateFromFileName("Incoming_5550100_20150403_220409"));
        assertNull(ContactHelper.parseDateFromFileName("notes.wav"));
    }

    /** Recordings are told by their markers in any case; folders and other files are not recordings. */
    @Test
    public void recognisesRecordings() throws Exception {
        // A directory whose name carries a marker must still not count as a recording.
        File folder = new File(context.getFilesDir(), "Outgoing_folder");
        folder.mkdirs();
        assertFalse(ContactHelper.isCallRecordingFile(folder));
        for (String name : new String[] {"incoming_1_20150403_220409.wav", "Outgoing_2_20150403_220409.wav",
                "Call_Unknown_20150403_220409.wav", "notes.wav"}) {
            File file = new File(context.getFilesDir(), name);
            file.createNewFile();
            // "Call_" counts as a recording but as neither direction, and only notes.wav is none.
            assertEquals(name, !name.startsWith("notes"), ContactHelper.isCallRecordingFile(file));
            // The lowercase "incoming_" name still counts as incoming, so markers match in any
            // case.
            assertEquals(name, name.startsWith("incoming"), ContactHelper.isIncomingFileName(name));
            assertEquals(name, name.startsWith("Outgoing"), ContactHelper.isOutgoingFileName(name));
        }
    }

    /** The ignore and record lists: whitespace dropped, duplicates kept once, remove, clear, kept apart. */
    @Test
    public void numberLists() {
        // Spaces inside and around are dropped, so this and the next line store the same "5550100"
        // once.
        helper.addIgnoreNumber(context, " 555 01 00 ");
        helper.addIgnoreNumber(context, "5550100");
        helper.addIgnoreNumber(context, "+34600");
        helper.addRecordNumber(context, "555 0199");
        // Compared as sets, because the order of the stored list is not asserted here.
        assertEquals(new HashSet<>(Arrays.asList("5550100", "+34600")), new HashSet<>(helper.getIgnoreNumbers()));
        assertTrue(helper.isIgnoreNumber(context, "5550100"));
        // Matching is on the whole number: the prefix "555" is not in the list.
        assertFalse(helper.isIgnoreNumber(context, "555"));
        // The record list's number does not leak into the ignore list, nor the other way round on
        // the next lines.
        assertFalse(helper.isIgnoreNumber(context, "5550199"));
        assertTrue(helper.isRecordNumber(context, "5550199"));
        assertFalse(helper.isRecordNumber(context, "5550100"));

        helper.removeIgnoreNumber(context, "5550100");
        // After one removal the remaining entry is compared as a list, so exactly one entry must
        // be left.
        assertEquals(Arrays.asList("+34600"), helper.getIgnoreNumbers());
        helper.removeRecordNumber(context, "5550199");
        assertTrue(helper.getRecordNumbers().isEmpty());
        helper.addRecordNumber(context, "5550199");
        // Clearing one list leaves the other as it was.
        helper.clearIgnoreNumbers();
        assertTrue(helper.getIgnoreNumbers().isEmpty());
        assertEquals(Arrays.asList("5550199"), helper.getRecordNumbers());
        helper.clearRecordNumbers();
        assertFalse(helper.isRecordNumber(context, "5550199"));
    }
}
