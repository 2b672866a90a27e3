package orbotix.robot.base;

/**
 * Stand-in for the Sphero SDK's data that the ball sends on its own.
 */
public class DeviceAsyncData {
}
