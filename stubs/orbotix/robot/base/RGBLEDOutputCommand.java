package orbotix.robot.base;

/**
 * Stand-in for the Sphero SDK's command: sets the ball's LED colour.
 */
public class RGBLEDOutputCommand {

	public static void sendCommand(Robot robot, int red, int green, int blue) {
		if (robot != null) {
			robot.red = red;
			robot.green = green;
			robot.blue = blue;
		}
	}
}
