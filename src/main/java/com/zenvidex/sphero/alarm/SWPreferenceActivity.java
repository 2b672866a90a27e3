/*
 * Settings screen built from the preferences XML. onCreate also rebuilds Util.alarmTime and
 * Util.horaAlarma from the stored endTime, so the time picker's summary shows the current alarm.
 * Listeners then wire four entries. The read me entry opens dialog 1 through onCreateDialog, and
 * the more apps entry launches a store search. The debug checkbox updates Util.debugMode and saves
 * it with grabar, and the end time picker updates Util.endTime and the summary text.
 */
package com.zenvidex.sphero.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.TimePickerPreference;
import android.text.format.Time;

public class SWPreferenceActivity extends PreferenceActivity {

	public static final String LOG_TAG = "sw";

	public static final String INTENT_ACTION_INICIO = "com.zenvidex.sphero.alarm.action.inicio",
			INTENT_ACTION_FIN = "com.zenvidex.sphero.alarm.action.fin";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		
		// Uses the same key and default as MainActivity.startSettings, so both build the same
		// alarm time.
		Util.endTime = PreferenceManager.getDefaultSharedPreferences(this).getString("endTime", "08:00");

		// ALARMAS
		Time alarmTime = new Time();
		alarmTime.setToNow();

		// Parses as startSettings does: today's date with hour and minute taken from "HH:mm", or
		// Util.HORA_FIN and Util.MINUTO_FIN when the string is empty.
		if (!Util.endTime.equals("")) {
			alarmTime.hour = Integer.valueOf(Util.endTime.split(":")[0]);
			alarmTime.minute = Integer.valueOf(Util.endTime.split(":")[1]);
		} else {
			alarmTime.hour = Util.HORA_FIN;
			alarmTime.minute = Util.MINUTO_FIN;
		}
		alarmTime.second = 0;

		Util.alarmTime = alarmTime;

		String ret = "Alarm set at ";

		// Each field is padded to two digits. Hour 7 with minute 5 gives "Alarm set at 07:05", and
		// hour 14 with minute 30 gives "Alarm set at 14:30".
		if (alarmTime.hour < 10) {
			ret += "0" + alarmTime.hour + ":";
		} else {
			ret += alarmTime.hour + ":";
		}
		if (alarmTime.minute < 10) {
			ret += "0" + alarmTime.minute;
		} else {
			ret += alarmTime.minute;
		}

		Util.horaAlarma = ret;

		// When the user clicks on the read me option, show a simple
		// AlertDialog with some message.
		Preference preferenceReadMe = findPreference(getText(R.string.preference_key_read_me));
		preferenceReadMe
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Id 1 is the only one onCreateDialog builds. showDialog creates that
						// dialog on first use and reuses it after that.
						showDialog(1);
						return true;
					}
				});

		//more apps
		Preference preferenceMoreApps = findPreference ("moreApps");
		preferenceMoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				moreApps();
				return true;
			}
		});
		
		//Debug
		CheckBoxPreference preferenceDebug = (CheckBoxPreference) findPreference("debug");
		// Shows the in-memory flag, which startSettings loaded from the same "debug" key.
		preferenceDebug.setChecked( Util.debugMode );
		preferenceDebug
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// A checkbox passes its new state as a Boolean. grabar writes it to the
						// stored preferences, and returning true accepts the change.
						Util.debugMode =  (Boolean) newValue;
						if(Util.debugMode)
							Util.logDebug("Debug activado");
						grabar();
						return true;
					}
				});

		
		TimePickerPreference preferenceEndTime = (TimePickerPreference) findPreference("endTime");

		preferenceEndTime.setSummary(Util.horaAlarma);
		preferenceEndTime
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Util.logDebug("alarma cambiada");
						// The picked "HH:mm" is kept in memory and shown at once.
						Util.endTime = (String) newValue;
						// newValue goes in as given, without the padding that onCreate applies.
						Util.horaAlarma = "Alarm set at " + newValue;
						preference.setSummary(Util.horaAlarma);
						return true;
					}
				});

	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Any id other than 1 is logged and null is returned.
		switch (id) {
		case 1:
			dialog = createReadMeDialog();
			break;
		default:
			Util.logDebug("Not a valid dialog id: " + id);
			break;
		}

		return dialog;
	}
	
	private Dialog createReadMeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.preference_option_read_me_txt)
				.setTitle(R.string.preference_option_read_me)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

		return builder.create();
	}

	
	protected void grabar() {

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		// commit writes synchronously before it returns.
		editor.putBoolean( "debug", Util.debugMode);
		// Commit the edits!
		editor.commit();

	}
	
	protected void moreApps() {
		Util.logDebug("moreApps");
		
		//Crear el intento de realizar una busqueda en el market
		String surl = "market://search?q=pub:sampledev";
		
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(surl));
		// FLAG_ACTIVITY_NEW_DOCUMENT opens the search as its own entry in recents. If no app
		// handles the URI, startActivity throws ActivityNotFoundException.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		startActivity(myIntent);
	}
	
}
