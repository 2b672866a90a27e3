package orbotix.robot.sensor;

/**
 * Stand-in for the Sphero SDK's attitude reading, which the app only checks for.
 */
public class AttitudeData {
}
