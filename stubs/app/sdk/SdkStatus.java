// Stand-in for the Facebook SDK's initialisation state: no Facebook SDK runs here.
package app.sdk;

public class SdkStatus {
	public static boolean isInitialized() {
		return false;
	}
}
