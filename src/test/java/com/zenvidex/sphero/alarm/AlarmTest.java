/*
 * Drives the alarm from end to end under Robolectric: a fixed 09:00 clock, a stored "endTime", a
 * connected stub ball and the Enable button lead to a daily FIN alarm, and firing it makes the app
 * ring. With the ball, ringing streams sensors and schedules the repeating ADD alarm, whose
 * firings step through the wake-up sequence; without it, the service plays a looping sound and
 * reopens the main screen. Tests end the alarm with Stop, a shake or the sequence's last step, and
 * read results from Util's static fields, the shadow alarm manager and the stub Robot's fields.
 */
package com.zenvidex.sphero.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import orbotix.robot.base.DeviceMessenger;
import orbotix.robot.base.DeviceSensorsAsyncData;
import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;
import orbotix.robot.sensor.AccelerometerData;
import orbotix.robot.sensor.AttitudeData;
import orbotix.robot.sensor.DeviceSensorsData;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends HostTest {

	/**
	 * Action of the repeating alarm that advances the wake-up sequence; scheduled() matches it
	 * with equals, so it must be exactly the action the app puts on that intent.
	 */
	private static final String ADD = "com.zenvidex.sphero.alarm.action.add";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's own default preferences, so an "endTime" written here is the time Servicio
	 * schedules.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private int stopVisibility() {
		return Util.activity.findViewById(R.id.buttonStop).getVisibility();
	}

	private void assertLed(Robot robot, int red, int green, int blue) {
		assertEquals(Arrays.asList(red, green, blue), Arrays.asList(robot.red, robot.green, robot.blue));
	}

	/** Sets the phone's clock to 09:00 local time on 1 June 2026, and returns that day. */
	private Calendar nineInTheMorning() {
		Calendar day = Calendar.getInstance();
		// clear() drops the current seconds, milliseconds and other leftovers, so the instant is
		// 09:00:00.000 in the default time zone and trigger times compare exactly.
		day.clear();
		day.set(2026, Calendar.JUNE, 1, 9, 0);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		return day;
	}

	/**
	 * Changes the given Calendar in place; month and year stay as nineInTheMorning set them, so
	 * day 2 with 7 and 30 means 2 June 07:30:00.
	 */
	private void assertAlarmAt(Calendar day, int dayOfMonth, int hour, int minute) {
		day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		assertEquals(day.getTimeInMillis(), scheduled(Servicio.INTENT_ACTION_FIN).triggerAtTime);
	}

	/**
	 * idle(1000) runs the main-looper work the app posts in the first second of ringing, before a
	 * test reads the toast, the Stop button or streaming.
	 */
	private Robot ringing() {
		Robot robot = launchConnected();
		Util.activity.findViewById(R.id.buttonRing).performClick();
		fire(Servicio.INTENT_ACTION_FIN);
		idle(1000);
		return robot;
	}

	/** The ball is lost after the alarm was set and the app is closed when the alarm rings. */
	private MediaPlayer ringingWithoutBall() {
		// Every data source becomes a 5000 ms clip with no preparation delay, so the service's
		// player can be prepared and reach playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		launchConnected();
		Util.activity.findViewById(R.id.buttonRing).performClick();
		// Losing the ball this way, unlike pressing Disconnect, keeps the FIN alarm scheduled,
		// which fire below needs.
		RobotProvider.getDefaultProvider().disconnectControlledRobots();
		// Back clears Util.activity, so the ringing service has to open the main screen itself.
		back(Util.activity);
		fire(Servicio.INTENT_ACTION_FIN);
		return Util.servicio.player;
	}

	private void shake(Robot robot, double x, double y, double z) {
		DeviceSensorsData frame = new DeviceSensorsData(new AccelerometerData(x, y, z), new AttitudeData());
		// The stub messenger delivers only while robot.streaming is true, so this reaches the app
		// only once the alarm rings.
		DeviceMessenger.getInstance().sendAsyncData(robot, new DeviceSensorsAsyncData(Arrays.asList(frame)));
		// Whatever the app's listener passes to startService reaches Servicio only here.
		deliverServiceStarts();
	}

	/** At 09:00 on 1 June, with that time stored, connects the ball and taps Enable Alarm. */
	private Calendar enabledAt(String endTime) {
		Calendar day = nineInTheMorning();
		// commit writes at once, so the time is in place before Enable makes the app read it.
		prefs.edit().putString("endTime", endTime).commit();
		launchConnected();
		Util.activity.findViewById(R.id.buttonRing).performClick();
		return day;
	}

	@Test
	public void enableSchedulesDailyAlarmAndDisableCancelsIt() {
		// 10:15 is after 09:00, so the alarm is today, 1 June 10:15, on the wall clock and
		// repeating daily.
		Calendar day = enabledAt("10:15");
		assertTrue(prefs.getBoolean(app.getString(R.string.preference_key_is_active), false));
		ScheduledAlarm alarm = scheduled(Servicio.INTENT_ACTION_FIN);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertAlarmAt(day, 1, 10, 15);
		assertEquals("Alarm set at 10:15", text(R.id.textViewTime));
		assertEquals("Disable Alarm", text(R.id.buttonRing));

		Util.activity.findViewById(R.id.buttonRing).performClick();
		assertNull(scheduled(Servicio.INTENT_ACTION_FIN));
		assertEquals("", text(R.id.textViewTime));
		assertEquals("Enable Alarm", text(R.id.buttonRing));
	}

	@Test
	public void passedTimeRingsTomorrowAndEmptyTimeAt1406() {
		// 07:30 has already passed at 09:00, so the alarm moves to the next day: 2 June 07:30.
		Calendar day = enabledAt("07:30");
		assertAlarmAt(day, 2, 7, 30);
		assertEquals("Alarm set at 07:30", text(R.id.textViewTime));

		// An empty endTime makes setAlarm fall back to 14:06, which is still ahead on 1 June.
		prefs.edit().putString("endTime", "").commit();
		Util.servicio.setAlarm();
		assertAlarmAt(day, 1, 14, 6);
	}

	@Test
	public void alarmRingsWithTheBall() {
		Robot robot = ringing();

		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Activating alarm", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, stopVisibility());
		assertTrue(robot.streaming);
		ScheduledAlarm add = scheduled(ADD);
		// The ADD alarm counts elapsed time since boot and repeats every 30 s; with the ball
		// ringing, no sound player is made.
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, add.type);
		assertEquals(30000, add.interval);
		assertNull(Util.servicio.player);
	}

	@Test
	public void alarmWithNoBallOpensTheAppAndPlaysTheSound() {
		MediaPlayer player = ringingWithoutBall();

		// Without a ball the service rings with a looping sound instead of the ball.
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started activity, so building it from that intent plays the
		// part of Android opening the screen.
		Robolectric.buildActivity(MainActivity.class, started).setup();
		assertEquals(View.VISIBLE, stopVisibility());
	}

	@Test
	public void wakeUpSequenceThenStops() {
		Robot robot = ringing();

		// Each fire(ADD) runs the next step; the idle(30000) after it lets that step play out
		// before the next firing.
		fire(ADD);
		// Step one starts dark, is 3,3,3 after 200 ms and reaches full white by 30 s.
		assertLed(robot, 0, 0, 0);
		idle(200);
		assertLed(robot, 3, 3, 3);
		idle(30000);
		assertLed(robot, 255, 255, 255);

		fire(ADD);
		// Step two starts at one colour and shows another 200 ms later.
		assertLed(robot, 128, 243, 31);
		idle(200);
		assertLed(robot, 165, 222, 11);
		idle(30000);

		fire(ADD);
		// Step three lights red at once and is off again after 250 ms.
		assertEquals(255, robot.red);
		idle(250);
		assertLed(robot, 0, 0, 0);
		idle(30000);

		fire(ADD);
		// Step four turns on the back LED and rolls at full speed, turning the heading 10 degrees
		// lower every 300 ms.
		assertEquals(1.0f, robot.backLEDBrightness, 0);
		assertEquals(1.0f, robot.speed, 0);
		float heading = robot.heading;
		idle(300);
		// Wraps below 0: a heading of 5 is expected to become 349, one of 90 to become 80.
		assertEquals((heading < 10 ? 359 : heading) - 10, robot.heading, 0);
		idle(30000);

		fire(ADD);
		// The fifth firing ends the sequence: ball stopped, dim red as after connecting, count
		// back to 0 and the ADD alarm cancelled.
		assertEquals(View.INVISIBLE, stopVisibility());
		assertEquals(0, robot.speed, 0);
		assertEquals(0, robot.backLEDBrightness, 0);
		assertEquals(0, Util.ALARM_COUNT);
		assertLed(robot, 5, 0, 0);
		assertNull(scheduled(ADD));
	}

	@Test
	public void tapStopEndsTheAlarm() {
		MediaPlayer player = ringingWithoutBall();
		Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();

		Util.activity.findViewById(R.id.buttonStop).performClick();
		// Stop reaches the service through startService, so that start must be delivered before
		// checking.
		deliverServiceStarts();
		assertNull(scheduled(ADD));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// END is the state a released player reaches, so Stop released the sound rather than only
		// pausing it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(Util.servicio.player);
		assertEquals(View.INVISIBLE, stopVisibility());
	}

	@Test
	public void shakingTheBallStopsTheAlarmButAGentleMoveDoesNot() {
		Robot robot = ringing();

		// This frame must leave the alarm ringing and the wake lock held; the next one, (1.5, 1.5,
		// 0), must stop it.
		shake(robot, 1.0, 1.0, 1.0);
		assertTrue(Util.alarmaTocando);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		shake(robot, 1.5, 1.5, 0);
		assertFalse(Util.alarmaTocando);
		assertNull(scheduled(ADD));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(View.INVISIBLE, stopVisibility());
	}

	@Test
	public void stopWithNoAlarmDoesNothing() {
		launchConnected();
		Util.activity.findViewById(R.id.buttonStop).performClick();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(View.INVISIBLE, stopVisibility());
	}
}
