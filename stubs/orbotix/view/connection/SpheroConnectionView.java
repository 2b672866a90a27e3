package orbotix.view.connection;

/**
 * Stand-in for the Sphero SDK's connection view, which the app only names.
 */
public class SpheroConnectionView {
}
