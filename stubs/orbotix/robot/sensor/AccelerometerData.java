package orbotix.robot.sensor;

/**
 * Stand-in for the Sphero SDK's accelerometer reading, in g.
 */
public class AccelerometerData {

	public static class Acceleration {
		public final double x, y, z;

		Acceleration(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	private final Acceleration filtered;

	public AccelerometerData(double x, double y, double z) {
		filtered = new Acceleration(x, y, z);
	}

	public Acceleration getFilteredAcceleration() {
		return filtered;
	}
}
