/*
 * Exercises the folder picker. The test builds a small tree under the emulated external storage
 * root and starts the chooser with a result class and a default folder, Calls, which it never
 * creates. It then walks the list by clicking rows and reading the path label, and finally checks
 * the folder handed back in the result intent. entries() turns the adapter's items into plain
 * strings so whole listings can be compared in one assertion.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest {

    /** Opens at the given folder, ".." (always first) goes up to the storage root, folders open, done returns the folder. */
    @Test
    public void browseAndChoose() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music/Rock").mkdirs();
        new File(root, "Music/#Live").mkdirs();
        File gone = new File(root, "Music/Gone");
        gone.mkdirs();
        // A plain file at the root, which the listings must never show.
        new File(root, "notes.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderChooser.class)
                .putExtra("result_class_name", Settings.class.getName())
                .putExtra("default_folder", root + "/Calls");
        FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, intent).setup().get();
        ListView list = chooser.findViewById(R.id.list_view);
        TextView path = chooser.findViewById(R.id.folder_path);
        // The default folder is shown as given, and its listing holds only "..".
        assertEquals(root + "/Calls", path.getText().toString());
        assertEquals(Arrays.asList(".."), entries(list));

        list.performItemClick(null, 0, 0);
        assertEquals(root.getPath(), path.getText().toString());
        List<String> top = entries(list);
        // Calls is listed at the root although the test never made it, and it sorts before Music;
        // the listing itself is the failure message.
        assertTrue(top.toString(), top.indexOf("Calls") >= 0 && top.indexOf("Calls") < top.indexOf("Music"));
        // The storage root has no ".." row, so browsing up stops there.
        assertFalse(top.contains("..") || top.contains("notes.txt"));

        list.performItemClick(null, top.indexOf("Music"), 0);
        // The order matches plain string comparison, where '#' sorts before letters.
        assertEquals(Arrays.asList("..", "#Live", "Gone", "Rock"), entries(list));
        // A folder that can no longer be listed opens empty, and ".." comes back from it.
        gone.delete();
        // Position 2 is Gone, which no longer exists on disk.
        list.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList(".."), entries(list));
        list.performItemClick(null, 0, 0);
        assertEquals(root + "/Music", path.getText().toString());
        // Back in Music, Gone has dropped out, so position 2 is now Rock.
        list.performItemClick(null, 2, 0);
        assertEquals(root + "/Music/Rock", path.getText().toString());

        chooser.findViewById(R.id.btn_done).performClick();
        assertTrue(chooser.isFinishing());
        // The result carries the folder last opened, not the starting default.
        assertEquals(root + "/Music/Rock", shadowOf(chooser).getResultIntent().getStringExtra("selected_folder"));
    }

    private static List<String> entries(ListView list) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are cast to String because the adapter holds folder names.
            entries.add((String) list.getAdapter().getItem(i));
        }
        return entries;
    }
}
