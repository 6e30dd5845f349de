/*
 * Covers what MainActivity does when it starts: the keep-alive service, action bar buttons, tabs,
 * the first-launch and speaker dialogs, .nomedia, and the rate dialog's count-and-days rule and
 * buttons. Tests build and destroy MainActivity themselves; ShadowDialog.reset between launches
 * makes "latest dialog" refer only to the launch under test. Rate tests set firstTime false so the
 * first-launch dialogs stay away, then adjust launch count and first-launch time through
 * PermissionUtils and call RateDialogHelper.maybeShowRateDialog directly. rateDialog and clickRate
 * single out the support AlertDialog, which is the rate dialog. The after-method empties the
 * shared folder.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** The recording folder is a static that outlives the test: leave it empty (no .nomedia). */
    @After
    public void emptyRecordingFolder() throws Exception {
        // Settles pending work first, so nothing writes into the folder after it is emptied.
        TestSupport.settle();
        TabsTest.freshFolder();
    }

    /** Keep-alive service, action bar, five tabs, first-launch and speaker dialogs, .nomedia. */
    @Test
    public void startShowsMainScreenAndFirstLaunchDialogs() throws Exception {
        File noMedia = new File(ContactHelper.recordingPath, ".nomedia");
        // Removed first, so the launch itself has to create it.
        noMedia.delete();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        TestSupport.settle();
        assertTrue(startedServices().contains(SuperCall.class.getName()));
        assertTrue(noMedia.exists());

        // Clears the activities the launch started, so the next two reads return only the starts
        // from the action bar buttons.
        shadowOf(activity).clearNextStartedActivities();
        ViewGroup custom = (ViewGroup) activity.getSupportActionBar().getCustomView();
        custom.getChildAt(0).performClick();
        assertEquals(Search.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        custom.getChildAt(1).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PagerAdapter tabs = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        String titles = "";
        for (int i = 0; i < tabs.getCount(); i++) {
            titles += tabs.getPageTitle(i) + ";";
        }
        assertEquals("ALL;INCOMING;OUTGOING;BY DATE;BY NAME;", titles);

        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.first_information), shadowOf(info).getTitle());
        // Only the neutral "got it" answer moves on to the speaker question.
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.settle();
        AlertDialog speaker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.speaker_on_heading), shadowOf(speaker).getTitle());
        speaker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(ContactHelper.prefs.getBoolean("speakerONOrOFF", false));
        first.pause().stop().destroy();

        ShadowDialog.reset();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        // Once the first dialog has been acknowledged, a later launch shows none.
        assertNull(ShadowDialog.getLatestDialog());
        second.pause().stop().destroy();
    }

    /** Closing the first dialog any other way brings it back; "No" stores nothing; hideCall off makes no .nomedia. */
    @Test
    public void firstLaunchDialogStaysUntilGotItAndHideCallOffMakesNoNoMedia() throws Exception {
        ContactHelper.prefsEditor.putBoolean("hideCall", false).commit();
        File noMedia = new File(ContactHelper.recordingPath, ".nomedia");
        noMedia.delete();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        assertFalse(noMedia.exists());
        // Cancelling instead of answering must not mark the first launch as done, so the next
        // launch asks again.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        first.pause().stop().destroy();

        ShadowDialog.reset();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.get().getString(R.string.first_information), shadowOf(info).getTitle());
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        // Declining the speaker question stores no speaker value, but firstTime is still cleared.
        assertFalse(ContactHelper.prefs.contains("speakerONOrOFF"));
        assertFalse(ContactHelper.prefs.getBoolean("firstTime", true));
        second.pause().stop().destroy();
    }

    /** The rate dialog needs 3 launches and 3 days; once disabled nothing is counted. */
    @Test
    public void rateDialogCountsLaunchesAndDays() throws Exception {
        ContactHelper.prefsEditor.putBoolean("firstTime", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The launch during setup counts as 1 and stores a first-launch time close to now, within
        // a minute.
        assertEquals(1, PermissionUtils.getLaunchCount(activity));
        long stored = PermissionUtils.getFirstLaunchTime(activity);
        assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60000);
        assertNull(rateDialog());

        // 10 days but only 2 launches: too few launches.
        PermissionUtils.setFirstLaunchTime(activity, System.currentTimeMillis() - 10 * DAY);
        RateDialogHelper.maybeShowRateDialog(activity);
        assertEquals(2, PermissionUtils.getLaunchCount(activity));
        assertNull(rateDialog());

        // 11 launches but one minute short of 3 days: too early.
        PermissionUtils.setFirstLaunchTime(activity, System.currentTimeMillis() - 3 * DAY + 60000);
        PermissionUtils.setLaunchCount(activity, 10);
        RateDialogHelper.maybeShowRateDialog(activity);
        assertEquals(11, PermissionUtils.getLaunchCount(activity));
        assertNull(rateDialog());

        // 3 launches and one minute past 3 days: the dialog shows.
        PermissionUtils.setFirstLaunchTime(activity, System.currentTimeMillis() - 3 * DAY - 60000);
        PermissionUtils.setLaunchCount(activity, 2);
        RateDialogHelper.maybeShowRateDialog(activity);
        assertTrue(rateDialog().isShowing());
        rateDialog().dismiss();

        ShadowDialog.reset();
        // Once disabled, the call neither shows the dialog nor counts: the count stays at 3.
        PermissionUtils.setRateDialogDisabled(activity, true);
        RateDialogHelper.maybeShowRateDialog(activity);
        assertEquals(3, PermissionUtils.getLaunchCount(activity));
        assertNull(rateDialog());
        controller.pause().stop().destroy();
    }

    /** Rate now opens the store page and disables, never disables, cancel only closes. */
    @Test
    public void rateDialogButtons() throws Exception {
        ContactHelper.prefsEditor.putBoolean("firstTime", false).commit();
        // The setup launch makes this the third launch, more than 3 days in, so the dialog opens.
        PermissionUtils.setLaunchCount(RuntimeEnvironment.getApplication(), 2);
        PermissionUtils.setFirstLaunchTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 4 * DAY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).clearNextStartedActivities();

        // Positive is cancel: it closes without disabling and starts nothing.
        clickRate(DialogInterface.BUTTON_POSITIVE);
        assertFalse(PermissionUtils.isRateDialogDisabled(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        RateDialogHelper.maybeShowRateDialog(activity);
        // Negative is never: it disables and starts nothing.
        clickRate(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PermissionUtils.isRateDialogDisabled(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PermissionUtils.setRateDialogDisabled(activity, false);
        RateDialogHelper.maybeShowRateDialog(activity);
        // Neutral is rate now: it disables and opens the store page for this package.
        clickRate(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(PermissionUtils.isRateDialogDisabled(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixdarel.supercallrecorder", store.getDataString());
        controller.pause().stop().destroy();
    }

    private static android.support.v7.app.AlertDialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the support AlertDialog counts; any other latest dialog yields null.
        return dialog instanceof android.support.v7.app.AlertDialog ? (android.support.v7.app.AlertDialog) dialog : null;
    }

    private static void clickRate(int button) {
        android.support.v7.app.AlertDialog dialog = rateDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each button must close the dialog, and the reset keeps the next rateDialog call from
        // seeing this one.
        assertFalse(dialog.isShowing());
        ShadowDialog.reset();
    }

    private static List<String> startedServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> names = new ArrayList<>();
        Intent intent;
        // Drains the started-service queue, so a second call returns only services started after
        // the first.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }
}
