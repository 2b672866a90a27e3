package orbotix.robot.sensor;

/**
 * Stand-in for the Sphero SDK's sensor frame.
 */
public class DeviceSensorsData {

	private final AccelerometerData accelerometerData;
	private final AttitudeData attitudeData;

	public DeviceSensorsData(AccelerometerData accelerometerData, AttitudeData attitudeData) {
		this.accelerometerData = accelerometerData;
		this.attitudeData = attitudeData;
	}

	public AccelerometerData getAccelerometerData() {
		return accelerometerData;
	}

	public AttitudeData getAttitudeData() {
		return attitudeData;
	}
}
