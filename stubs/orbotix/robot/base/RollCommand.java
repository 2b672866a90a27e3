package orbotix.robot.base;

/**
 * Stand-in for the Sphero SDK's command: rolls the ball at a heading and speed, or stops it.
 */
public class RollCommand {

	private static float currentHeading = 0;

	public static void sendCommand(Robot robot, float heading, float speed) {
		if (robot != null) {
			robot.heading = heading;
			robot.speed = speed;
			currentHeading = heading;
		}
	}

	public static void sendStop(Robot robot) {
		if (robot != null) {
			robot.speed = 0;
		}
	}

	/**
	 * The last heading sent.
	 */
	public static float getCurrentHeading() {
		return currentHeading;
	}
}
