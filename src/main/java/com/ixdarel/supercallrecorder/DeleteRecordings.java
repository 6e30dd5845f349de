/*
 * Loads the recording files on a worker thread, wraps each in a RecordingItem with its display
 * date, and hands the list to a RecordingsAdapter on the UI thread. Row taps and the select-all
 * box flip the items' selected flags, which the adapter reads when drawing. The delete button
 * confirms, deletes the files and removes them from the same list the adapter shows. The screen
 * closes when there is nothing to list or nothing left after a delete.
 */
package com.ixdarel.supercallrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdarel.adapters.RecordingItem;
import com.ixdarel.adapters.RecordingsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists every recording, newest first, with a checkbox each; the ticked ones are deleted after a
 * confirmation, and the lists of the main screen refresh (event 2).
 */
public class DeleteRecordings extends AppCompatActivity {

    /**
     * Starts empty so taps before loading see no items. It is replaced once when loading finishes;
     * after that deleteSelected changes it in place.
     */
    private ArrayList<RecordingItem> recordings = new ArrayList<>();
    /**
     * Null until loading finishes, which is why the select-all listener and applyTheme check it.
     */
    private RecordingsAdapter adapter;
    private ListView listView;
    private CheckBox selectAllCheckBox;
    private RelativeLayout listLayout;
    private ActionBar actionBar;
    private ContactHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        setContentView(R.layout.delete_recordings);
        helper = new ContactHelper(this);
        actionBar = getSupportActionBar();
        listLayout = (RelativeLayout) findViewById(R.id.delete_list_layout);
        listView = (ListView) findViewById(R.id.listView);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
        // Only a tap on the box selects or clears every row; ticking it in code keeps the picks.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (RecordingItem recording : recordings) {
                    recording.setSelected(selectAllCheckBox.isChecked());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordingItem recording = recordings.get(position);
                recording.setSelected(!recording.isSelected());
                adapter.notifyDataSetChanged();
                // The box is ticked only when every row is selected: with 3 of 4 selected it is
                // unticked, and selecting the fourth ticks it.
                selectAllCheckBox.setChecked(selectedRecordings().size() == recordings.size());
            }
        });

        helper.showProgressDialog(this, getString(R.string.please_wait_text));
        new Thread(new Runnable() {
            public void run() {
                // File listing and date parsing run off the UI thread; the result is handed over
                // through runOnUiThread.
                final ArrayList<RecordingItem> items = loadRecordings();
                runOnUiThread(new Runnable() {
                    public void run() {
                        helper.dismissProgressDialog();
                        // An empty result closes the screen before any adapter is set.
                        if (items.isEmpty()) {
                            Toast.makeText(DeleteRecordings.this, getString(R.string.nothing_to_delete_text), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        // The list is assigned before the adapter is built, so the adapter and the
                        // click handlers share one list.
                        recordings = items;
                        adapter = new RecordingsAdapter(DeleteRecordings.this, recordings);
                        listView.setAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so a theme changed on another screen shows when the user comes
        // back.
        applyTheme();
    }

    private void applyTheme() {
        ContactHelper.applyButtonActionBarTheme(this, actionBar, listLayout);
        // Theme 7 has a light background and gets black text; the others white.
        if (Integer.parseInt(ContactHelper.prefs.getString("savedTheme", "5")) == 7) {
            selectAllCheckBox.setTextColor(Color.BLACK);
        } else {
            selectAllCheckBox.setTextColor(Color.WHITE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on a worker thread. The date is read from the file name alone; files whose name holds
     * no date are left out.
     */
    private ArrayList<RecordingItem> loadRecordings() {
        ArrayList<File> files = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the check below then
        // leaves the result empty.
        File[] folderFiles = new File(ContactHelper.recordingPath).listFiles();
        if (folderFiles != null) {
            for (File file : folderFiles) {
                if (ContactHelper.isCallRecordingFile(file)
                        && ContactHelper.parseDateFromFileName(file.getName()) != null) {
                    files.add(file);
                }
            }
        }
        // newest first
        Collections.sort(files, new Comparator<File>() {
            public int compare(File first, File second) {
                // Comparing second to first reverses the natural order, which puts later dates
                // first.
                return ContactHelper.parseDateFromFileName(second.getName())
                        .compareTo(ContactHelper.parseDateFromFileName(first.getName()));
            }
        });

        ArrayList<RecordingItem> items = new ArrayList<>();
        for (File file : files) {
            // Only the path and the date text are set; the name stays null here.
            RecordingItem recording = new RecordingItem(file.toString());
            recording.setDateText(ContactHelper.formatDisplayDate(
                    ContactHelper.parseDateFromFileName(file.getName())));
            items.add(recording);
        }
        return items;
    }

    /**
     * Builds a new list on each call by scanning every item, so its result always matches the
     * current flags.
     */
    private ArrayList<RecordingItem> selectedRecordings() {
        ArrayList<RecordingItem> selected = new ArrayList<>();
        for (RecordingItem recording : recordings) {
            if (recording.isSelected()) {
                selected.add(recording);
            }
        }
        return selected;
    }

    /**
     * Asks for confirmation when something is ticked; yes deletes the ticked files.
     */
    public void onDeleteRecordings(View view) {
        // With nothing ticked the user gets a toast and no dialog opens.
        if (selectedRecordings().isEmpty()) {
            Toast.makeText(this, getString(R.string.select_recording_to_delete_text), Toast.LENGTH_LONG).show();
            return;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
                // Only the positive button acts; cancel just closes the dialog.
                if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                    deleteSelected();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));
        builder.setTitle(getString(R.string.delete_recordings_label)).setMessage(getString(R.string.alert_text))
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton(getString(R.string.btn_delete), dialogClickListener)
                .setNegativeButton(getString(R.string.cancel), dialogClickListener);

        Dialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
        }
        dialog.show();
    }

    /**
     * Deletes the ticked files and drops their rows; the screen closes once nothing is left.
     */
    private void deleteSelected() {
        ArrayList<RecordingItem> selected = selectedRecordings();
        for (RecordingItem recording : selected) {
            new File(recording.getPath()).delete();
        }
        // removeAll removes these same objects from the list the adapter shows, and the notify
        // redraws it.
        recordings.removeAll(selected);
        adapter.notifyDataSetChanged();
        // Every row still listed is unselected at this point, so the box is cleared.
        selectAllCheckBox.setChecked(false);
        EventTracker.getInstance().send(2);

        // Deleting the last recording closes the screen instead of leaving an empty list.
        if (recordings.isEmpty()) {
            finish();
        }
    }
}
