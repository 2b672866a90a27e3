/*
 * Checks the state right after launch: the service runs in the foreground with its notification
 * title and text, and the main screen offers only Connect, with Enable Alarm disabled and Stop
 * hidden until a ball connects.
 */
package com.zenvidex.sphero.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends HostTest {

	@Test
	public void launchShowsNotificationAndConnectScreen() {
		MainActivity activity = launch();

		// getLastForegroundNotification is set only once the service has called startForeground.
		Notification notification = shadowOf(Util.servicio).getLastForegroundNotification();
		assertEquals("Sphero Alarm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tap to configure", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Connect to Sphero", text(R.id.button));
		assertFalse(activity.findViewById(R.id.buttonRing).isEnabled());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonStop).getVisibility());
	}
}
