/*
 * Covers connecting the stub ball from the main screen: a paired "Sphero" device connects on the
 * main looper, lights the ball and enables the alarm button, while any other device ends in a help
 * dialog. Further tests leave the screen mid-connect, check the keep-alive light and disconnect by
 * button or from the provider's side.
 */
package com.zenvidex.sphero.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import orbotix.robot.base.Robot;
import orbotix.robot.base.RobotProvider;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends HostTest {

	@Test
	public void connectFindsAndLightsTheBall() {
		// A name starting with "Sphero" is what the stub provider turns into a Robot.
		pair("Sphero-RBG");
		launch().findViewById(R.id.button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// The stub posts the connection to the main looper, so nothing is connected until this
		// idle runs it.
		idle(100);
		Robot robot = Util.servicio.mRobot;
		assertTrue(robot.connected);
		assertFalse(progress.isShowing());
		assertEquals("Disconnect to Sphero", text(R.id.button));
		assertTrue(Util.activity.findViewById(R.id.buttonRing).isEnabled());
		assertEquals(5, robot.red);
		assertEquals(0, robot.green + robot.blue);
		assertEquals(0, robot.optionFlags);
		// Option flags stay 0 on connect and are 3 within the next 2 s.
		idle(2000);
		assertEquals(3, robot.optionFlags);
	}

	@Test
	public void noBallTriesFourTimesThenShowsHelp() {
		pair("Headset");
		launch().findViewById(R.id.button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();

		// With no Sphero paired, the progress dialog still shows at 15 s and is replaced by the
		// help message before 20 s.
		idle(15000);
		assertTrue(progress.isShowing());
		idle(5000);
		assertFalse(progress.isShowing());
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(Util.activity.getString(R.string.HelpConnection), shadowOf(help).getMessage().toString());
		assertFalse(Util.activity.findViewById(R.id.buttonRing).isEnabled());
	}

	/** Pairs that device, presses Connect, then leaves with back before any answer. */
	private void connectThenBack(String deviceName) {
		pair(deviceName);
		MainActivity activity = launch();
		activity.findViewById(R.id.button).performClick();
		back(activity);
	}

	@Test
	public void backWhileConnectingShowsNoHelp() {
		connectThenBack("Headset");
		idle(20000);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void ballConnectingAfterBackLeavesNoCrash() {
		connectThenBack("Sphero-RBG");
		// The connection was posted before back, so it still completes and the app must take it
		// without its screen.
		idle(100);
		assertTrue(Util.servicio.mRobot.connected);
	}

	@Test
	public void keepAliveLightsDimGreenEvery20s() {
		Robot robot = launchConnected();
		// launchConnected already idled 2 s, so the light is dim red 19 s after Connect and dim
		// green by 21 s.
		idle(17000);
		assertEquals(5, robot.red);
		idle(2000);
		assertEquals(0, robot.red);
		assertEquals(5, robot.green);

		// onDestroy is called directly, and the light is expected to be still green 40 s later.
		Util.servicio.onDestroy();
		idle(40000);
		assertEquals(5, robot.green);
	}

	@Test
	public void disconnectClearsAlarmAndScreen() {
		Robot robot = launchConnected();
		Util.activity.findViewById(R.id.buttonRing).performClick();

		Util.activity.findViewById(R.id.button).performClick();
		assertFalse(robot.connected);
		assertNull(Util.servicio.mRobot);
		assertFalse(Util.alarmaPuesta);
		assertNull(scheduled(Servicio.INTENT_ACTION_FIN));
		assertEquals("Connect to Sphero", text(R.id.button));
		assertEquals("Enable Alarm", text(R.id.buttonRing));
		assertFalse(Util.activity.findViewById(R.id.buttonRing).isEnabled());
	}

	@Test
	public void ballLostOnItsOwnShowsConnect() {
		launchConnected();
		// The provider calls the app's disconnect listener, as when the ball drops on its own.
		RobotProvider.getDefaultProvider().disconnectControlledRobots();
		assertNull(Util.servicio.mRobot);
		assertEquals("Connect to Sphero", text(R.id.button));
		assertFalse(Util.activity.findViewById(R.id.buttonRing).isEnabled());
	}

	@Test
	public void enableAlarmWithNoBallChangesNothing() {
		launch().findViewById(R.id.buttonRing).performClick();
		assertFalse(Util.alarmaPuesta);
		assertNull(scheduled(Servicio.INTENT_ACTION_FIN));
		assertEquals("Enable Alarm", text(R.id.buttonRing));
	}
}
