package orbotix.robot.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the Sphero SDK's messenger: hands what a ball sends to that ball's listeners.
 */
public class DeviceMessenger {

	public interface AsyncDataListener {
		void onDataReceived(DeviceAsyncData data);
	}

	private static final DeviceMessenger instance = new DeviceMessenger();

	private final HashMap<Robot, ArrayList<AsyncDataListener>> listeners = new HashMap<Robot, ArrayList<AsyncDataListener>>();

	public static DeviceMessenger getInstance() {
		return instance;
	}

	public void addAsyncDataListener(Robot robot, AsyncDataListener listener) {
		if (!listeners.containsKey(robot)) {
			listeners.put(robot, new ArrayList<AsyncDataListener>());
		}
		listeners.get(robot).add(listener);
	}

	public void removeAsyncDataListener(Robot robot, AsyncDataListener listener) {
		if (listeners.containsKey(robot)) {
			listeners.get(robot).remove(listener);
		}
	}

	/**
	 * The ball's side: what it sends while its data streaming is on.
	 */
	public void sendAsyncData(Robot robot, DeviceAsyncData data) {
		if (robot.streaming && listeners.containsKey(robot)) {
			for (AsyncDataListener listener : new ArrayList<AsyncDataListener>(listeners.get(robot))) {
				listener.onDataReceived(data);
			}
		}
	}
}
