/*
 * Plays Android's part for the tests: launch builds MainActivity and then Servicio from the start
 * the activity recorded, and deliverServiceStarts and fire pass later starts and alarms to that
 * Servicio, since Robolectric only records them. pair and launchConnected set up Bluetooth and a
 * connected stub ball, and idle moves the paused main looper's clock. freshProcess resets Util's
 * fields and the provider singleton before each test.
 */
package com.zenvidex.sphero.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBluetoothDevice;

import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;

/**
 * The host's part in the tests: Android starting the app, its service and its alarms, and the
 * phone's Bluetooth. Static state lives as long as the process, so each test starts clean.
 */
public abstract class HostTest {

	@Before
	public void freshProcess() {
		Util.servicio = null;
		Util.activity = null;
		Util.intentService = null;
		Util.alarmaPuesta = false;
		Util.alarmaTocando = false;
		Util.ALARM_COUNT = 0;
		Util.horaAlarma = "";
		Util.debugMode = false;
		AlarmAlertWakeLock.releaseCpuLock();
		RobotProvider provider = RobotProvider.getDefaultProvider();
		// Listeners are cleared before disconnecting, so the previous test's Servicio gets no
		// disconnect call.
		provider.setOnRobotConnectedListener(null);
		provider.setOnRobotDisconnectedListener(null);
		provider.disconnectControlledRobots();
		// getRobots returns the provider's own list; emptying it makes findRobots create new
		// Robots with default fields.
		provider.getRobots().clear();
	}

	/** Launches MainActivity, then creates Servicio from the intent it started. */
	protected MainActivity launch() {
		// setup takes the activity to resumed; the service start it makes is built here with flags
		// 0 and start id 1.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(Servicio.class, intent).create().startCommand(0, 1);
		return activity;
	}

	/** Hands each intent given to startService to the running Servicio, as Android does. */
	protected void deliverServiceStarts() {
		Intent intent;
		// Loops until the queue is empty, so starts made while handling one are delivered in the
		// same call; Util.servicio must already exist.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Util.servicio.onStartCommand(intent, 0, 1);
		}
	}

	protected AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/** The scheduled alarm whose intent has that action, or null. */
	protected ScheduledAlarm scheduled(String action) {
		// Returns the first match; cancelled alarms are no longer in the shadow's list.
		for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	/** AlarmManager delivers that alarm to Servicio. */
	protected void fire(String action) {
		// The alarm must be scheduled; firing only records a service start until
		// deliverServiceStarts hands it over.
		shadowOf(alarmManager()).fireAlarm(scheduled(action));
		deliverServiceStarts();
	}

	/** The text that view shows on the current main screen. */
	protected String text(int id) {
		// Reads Util.activity, which may be a MainActivity rebuilt after the one first launched.
		return ((TextView) Util.activity.findViewById(id)).getText().toString();
	}

	/** The user presses back on that screen. */
	protected void back(MainActivity activity) {
		// Calls onKeyDown directly with only the down event, skipping dispatch and key up.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	protected void idle(long millis) {
		// The main looper is paused, so this advances its clock and runs only the tasks due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Bluetooth on, with one paired device of that name. */
	protected void pair(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// One fixed address; findRobots skips an address it already knows, which freshProcess
		// prevents.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:06:66:4A:0B:01");
		shadowOf(device).setName(name);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/** Launches the app and connects a paired ball with the Connect button. */
	protected Robot launchConnected() {
		pair("Sphero-RBG");
		MainActivity activity = launch();
		activity.findViewById(R.id.button).performClick();
		// 2 s covers the posted connection and the option-flag step that follows it.
		idle(2000);
		return Util.servicio.mRobot;
	}
}
