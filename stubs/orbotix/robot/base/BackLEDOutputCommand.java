package orbotix.robot.base;

/**
 * Stand-in for the Sphero SDK's command: sets the brightness of the ball's back LED.
 */
public class BackLEDOutputCommand {

	public static void sendCommand(Robot robot, float brightness) {
		if (robot != null) {
			robot.backLEDBrightness = brightness;
		}
	}
}
