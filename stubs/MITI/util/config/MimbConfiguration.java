/* Stand-in for the SDK's configuration: remembers the installation folder of the SDK. */
package MITI.util.config;

public class MimbConfiguration {

	private static String mimbHome;

	public static void setMimbHome(String home) {
		mimbHome = home;
	}
}
