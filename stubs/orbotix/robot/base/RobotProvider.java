package orbotix.robot.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the Sphero SDK's robot provider: it finds the phone's paired "Sphero" Bluetooth
 * devices and connects them without reaching a ball.
 */
public class RobotProvider {

	public interface OnRobotConnectedListener {
		void onRobotConnected(Robot robot);
	}

	public interface OnRobotDisconnectedListener {
		void onRobotDisconnected(Robot robot);
	}

	private static final RobotProvider defaultProvider = new RobotProvider();

	private final ArrayList<Robot> robots = new ArrayList<Robot>();
	private final ArrayList<Robot> controlled = new ArrayList<Robot>();
	private OnRobotConnectedListener connectedListener;
	private OnRobotDisconnectedListener disconnectedListener;

	public static RobotProvider getDefaultProvider() {
		return defaultProvider;
	}

	public boolean isAdapterEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Adds a Robot for each paired device whose name starts with "Sphero" and that is not known yet.
	 */
	public void findRobots() {
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			String name = device.getName();
			boolean known = false;
			for (Robot robot : robots) {
				known |= robot.address.equals(device.getAddress());
			}
			if (!known && name != null && name.startsWith("Sphero")) {
				robots.add(new Robot(device.getAddress()));
			}
		}
	}

	public ArrayList<Robot> getRobots() {
		return robots;
	}

	public void control(Robot robot) {
		if (!controlled.contains(robot)) {
			controlled.add(robot);
		}
	}

	/**
	 * The connection completes later, as over Bluetooth: the listener is called from the main looper.
	 */
	public void connectControlledRobots() {
		for (final Robot robot : controlled) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					robot.connected = true;
					if (connectedListener != null) {
						connectedListener.onRobotConnected(robot);
					}
				}
			});
		}
	}

	public void disconnectControlledRobots() {
		for (Robot robot : controlled) {
			robot.connected = false;
			if (disconnectedListener != null) {
				disconnectedListener.onRobotDisconnected(robot);
			}
		}
		controlled.clear();
	}

	public void setOnRobotConnectedListener(OnRobotConnectedListener listener) {
		connectedListener = listener;
	}

	public void setOnRobotDisconnectedListener(OnRobotDisconnectedListener listener) {
		disconnectedListener = listener;
	}
}
