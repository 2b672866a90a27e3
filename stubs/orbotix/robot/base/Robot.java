package orbotix.robot.base;

/**
 * Stand-in for a Sphero ball (a device, not rebuilt here): it reaches no ball and only keeps what
 * the ball would show, for a test to read.
 */
public class Robot {

	final String address;
	public boolean connected = false;
	public int red, green, blue;
	public float backLEDBrightness;
	public float heading, speed;
	public long optionFlags;
	public boolean streaming = false;

	Robot(String address) {
		this.address = address;
	}
}
