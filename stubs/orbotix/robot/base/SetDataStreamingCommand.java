package orbotix.robot.base;

/**
 * Stand-in for the Sphero SDK's command: the ball streams its sensors while the mask names any.
 */
public class SetDataStreamingCommand {

	public static void sendCommand(Robot robot, int divisor, int packetFrames, long sensorMask, int packetCount) {
		if (robot != null) {
			robot.streaming = sensorMask != 0;
		}
	}
}
