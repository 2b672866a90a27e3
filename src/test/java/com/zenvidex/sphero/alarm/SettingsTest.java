/*
 * Opens the settings screen, and the menu route to it, and drives its preferences as a user would:
 * the alarm-time dialog with both buttons, the read-me dialog, the market link and the debug tick.
 * pick finds the TimePicker in the dialog's view tree, sets it and presses a button, and checks
 * then read the stored preference, Util and the shown summary.
 */
package com.zenvidex.sphero.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private SWPreferenceActivity settings() {
		// setup takes the activity to resumed, so its preference screen is built and
		// findPreference works.
		return Robolectric.buildActivity(SWPreferenceActivity.class).setup().get();
	}

	private Preference click(SWPreferenceActivity settings, CharSequence key) {
		Preference preference = settings.findPreference(key);
		// Clicking through the screen lets a dialog preference open its dialog and others run
		// their click handling.
		preference.performClick(settings.getPreferenceScreen());
		return preference;
	}

	/**
	 * Depth-first search of the view tree, returning the first TimePicker or null; for a view that
	 * is no group the loop ends at once.
	 */
	private TimePicker picker(View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TimePicker picker = picker(((ViewGroup) view).getChildAt(i));
			if (picker != null) {
				return picker;
			}
		}
		return null;
	}

	/** Opens the time dialog, sets the picker and presses that button. */
	private void pick(SWPreferenceActivity settings, int hour, int minute, int button) {
		// The endTime preference must be a dialog preference, whose dialog the click just showed.
		Dialog dialog = ((DialogPreference) click(settings, "endTime")).getDialog();
		TimePicker picker = picker(dialog.getWindow().getDecorView());
		picker.setHour(hour);
		picker.setMinute(minute);
		((AlertDialog) dialog).getButton(button).performClick();
		// idle(0) runs the dismissal and listener work the button click posted.
		idle(0);
	}

	@Test
	public void menuSettingsOpensTheSettingsScreen() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SWPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
	}

	@Test
	public void pickedAlarmTimeIsStoredShownAndScheduled() {
		prefs.edit().putString("endTime", "06:45").commit();
		launchConnected();
		SWPreferenceActivity settings = settings();
		Preference time = settings.findPreference("endTime");
		assertEquals("Alarm set at 06:45", time.getSummary().toString());

		// Cancel with 9:00 on the picker leaves the stored 06:45 untouched.
		pick(settings, 9, 0, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("06:45", prefs.getString("endTime", ""));

		// OK with 7 and 5 stores the zero-padded "07:05", which then reaches Util.endTime, the
		// summary and the main screen's time after Enable.
		pick(settings, 7, 5, DialogInterface.BUTTON_POSITIVE);
		assertEquals("07:05", prefs.getString("endTime", ""));
		assertEquals("07:05", Util.endTime);
		assertEquals("Alarm set at 07:05", time.getSummary().toString());

		Util.activity.findViewById(R.id.buttonRing).performClick();
		assertEquals("Alarm set at 07:05", text(R.id.textViewTime));
	}

	@Test
	public void readMeShowsItsDialog() {
		SWPreferenceActivity settings = settings();
		click(settings, settings.getText(R.string.preference_key_read_me));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getText(R.string.preference_option_read_me), shadowOf(dialog).getTitle());
		assertEquals(settings.getText(R.string.preference_option_read_me_txt), shadowOf(dialog).getMessage());

		// OK only dismisses the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreAppsOpensTheMarketSearch() {
		SWPreferenceActivity settings = settings();
		click(settings, "moreApps");
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://search?q=pub:sampledev", started.getDataString());
	}

	@Test
	public void debugTickIsStored() {
		SWPreferenceActivity settings = settings();
		// Each click flips the tick, and the flag in Util and the stored value follow it.
		click(settings, "debug");
		assertTrue(Util.debugMode);
		assertTrue(prefs.getBoolean("debug", false));

		click(settings, "debug");
		assertFalse(Util.debugMode);
		// Default true makes this fail unless false was actually stored.
		assertFalse(prefs.getBoolean("debug", true));
	}

	@Test
	public void backKeyClosesTheMainScreen() {
		MainActivity activity = launch();
		// Back finishes MainActivity and clears Util.activity.
		back(activity);
		assertNull(Util.activity);
		assertTrue(activity.isFinishing());
	}
}
