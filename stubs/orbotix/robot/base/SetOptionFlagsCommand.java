package orbotix.robot.base;

/**
 * Stand-in for the Sphero SDK's command: sets the ball's option flags, or restores its default (none).
 */
public class SetOptionFlagsCommand {

	public static void sendCommand(Robot robot, long flags) {
		if (robot != null) {
			robot.optionFlags = flags;
		}
	}

	public static void sendDefaultOptionFlagsCommand(Robot robot) {
		sendCommand(robot, 0L);
	}
}
