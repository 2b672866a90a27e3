package orbotix.robot.base;

import java.util.List;

import orbotix.robot.sensor.DeviceSensorsData;

/**
 * Stand-in for the Sphero SDK's streamed sensor frames.
 */
public class DeviceSensorsAsyncData extends DeviceAsyncData {

	private final List<DeviceSensorsData> data;

	public DeviceSensorsAsyncData(List<DeviceSensorsData> data) {
		this.data = data;
	}

	public List<DeviceSensorsData> getAsyncData() {
		return data;
	}
}
