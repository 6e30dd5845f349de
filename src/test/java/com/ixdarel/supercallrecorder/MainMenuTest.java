/*
 * Covers MainActivity's options menu and exit prompt. open() marks the first run as done, forgets
 * earlier dialogs, starts the activity and drops whatever it launched by itself, so each check
 * sees only what its own click produced. Results are read from started intents, the latest
 * AlertDialog, and the preferences ContactHelper exposes as statics. Theme, language and
 * exit-prompt choices persist across activities through those preferences and the default Locale.
 * That persistence is why the language test switches back to English and why the cleanup method
 * runs after every test.
 */
package com.ixdarel.supercallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** The recording folder is a static that outlives the test: leave it empty (no .nomedia). */
    @After
    public void emptyRecordingFolder() throws Exception {
        // Settling first lets pending background work end before the folder is emptied, so nothing
        // writes into it afterwards.
        TestSupport.settle();
        TabsTest.freshFolder();
    }

    /** Each item of the main options menu opens its screen or dialog. */
    @Test
    public void optionsMenuItems() throws Exception {
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        assertEquals(DeleteRecordings.class.getName(), startedBy(activity, R.id.action_delete).getComponent().getClassName());
        assertEquals(Settings.class.getName(), startedBy(activity, R.id.action_settings).getComponent().getClassName());
        assertEquals(MenuActivity.class.getName(), startedBy(activity, R.id.action_main_menu).getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about), shadowOf(about).getTitle());
        // The about message must begin with the app name followed directly by "(1.0)", with no
        // space between them.
        assertTrue(shadowOf(about).getMessage().toString().startsWith(activity.getString(R.string.app_name) + "(1.0)"));

        shadowOf(activity).clickMenuItem(R.id.action_skin);
        AlertDialog skin = ShadowAlertDialog.getLatestAlertDialog();
        // The skin choice is stored as a string, so item 7 becomes "7" rather than an int.
        assertEquals(10, skin.getListView().getCount());
        shadowOf(skin).clickOnItem(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", ContactHelper.prefs.getString("savedTheme", null));
        // titleColor reads the first ForegroundColorSpan on the action bar title. Theme 7 must
        // give opaque black and theme 0 opaque white.
        assertEquals(0xFF000000, titleColor(activity));
        shadowOf(activity).clickMenuItem(R.id.action_skin);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", ContactHelper.prefs.getString("savedTheme", null));
        assertEquals(0xFFFFFFFF, titleColor(activity));

        shadowOf(activity).clickMenuItem(R.id.action_locale);
        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        // Picking item 2 stores the int 2 under "locale", switches the default Locale and finishes
        // the activity so that it restarts.
        assertEquals(12, language.getListView().getCount());
        shadowOf(language).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ContactHelper.prefs.getInt("locale", 0));
        assertEquals("es", Locale.getDefault().getLanguage());
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is built into a fresh activity to see the translated tab title. Item
        // 0 then restores English so later tests are not left in Spanish.
        ActivityController<MainActivity> spanish = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals("TODAS", firstTabTitle(spanish.get()));
        shadowOf(spanish.get()).clickMenuItem(R.id.action_locale);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        restart = shadowOf(spanish.get()).getNextStartedActivity();
        ActivityController<MainActivity> english = Robolectric.buildActivity(MainActivity.class, restart).setup();
        assertEquals("ALL", firstTabTitle(english.get()));
        // Both extra activities are destroyed so they do not outlive the test.
        spanish.destroy();
        english.destroy();

        // The first activity still answers menu clicks after finishing; here the close item raises
        // the exit dialog.
        shadowOf(activity).clickMenuItem(R.id.action_close);
        assertEquals(activity.getString(R.string.exit_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        controller.destroy();
    }

    /** Back and close: yes finishes, more apps opens the market, don't show again stops the prompt. */
    @Test
    public void exitPrompt() throws Exception {
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        activity.onBackPressed();
        exitButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        controller.destroy();

        controller = open();
        activity = controller.get();
        activity.onBackPressed();
        // Neutral finishes and opens the store search, but leaves the prompt enabled.
        exitButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pub:Ixdarel", market.getDataString());
        assertTrue(ContactHelper.prefs.getBoolean("exitPrompt", true));
        controller.destroy();

        controller = open();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_close);
        // Negative finishes and switches the prompt off, which the loop below depends on.
        exitButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(ContactHelper.prefs.getBoolean("exitPrompt", true));
        controller.destroy();

        // With the prompt off, way 0 presses back and way 1 uses the close item; both must finish
        // at once without a dialog.
        for (int way = 0; way < 2; way++) {
            controller = open();
            activity = controller.get();
            if (way == 0) {
                activity.onBackPressed();
            } else {
                shadowOf(activity).clickMenuItem(R.id.action_close);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // open() reset the remembered dialogs, so null means this activity showed none.
            assertNull(ShadowDialog.getLatestDialog());
            assertTrue(activity.isFinishing());
            controller.destroy();
        }
    }

    private static ActivityController<MainActivity> open() throws Exception {
        // Committing firstTime as false makes each activity start as on a later run.
        ContactHelper.prefsEditor.putBoolean("firstTime", false).commit();
        ShadowDialog.reset();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing here means getNextStartedActivity returns only what a later click launches.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }

    private static Intent startedBy(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        // If the item started nothing, this returns null and the caller's getComponent throws.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static CharSequence firstTabTitle(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(0);
    }

    private static int titleColor(MainActivity activity) {
        Spanned title = (Spanned) activity.getSupportActionBar().getTitle();
        // Index 0 assumes the title carries at least one colour span; with none, this throws
        // ArrayIndexOutOfBoundsException.
        return title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    private static void exitButton(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the title first ensures the pressed button belongs to the exit dialog and not
        // to some other latest dialog.
        assertEquals(dialog.getContext().getString(R.string.exit_app), shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
