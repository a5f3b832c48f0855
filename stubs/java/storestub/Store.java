/*
 * Stand-in for the app store's billing service, which can't be had here. It charges nobody and
 * always answers unpaid; only test code sets paid.
 */
package storestub;

public class Store {
	public static boolean paid = false;

	public static boolean purchase(String plan) {
		return paid;
	}
}
