/*
 * Keeps one process-wide static list of listeners for login results and one for logout; this class
 * only adds and removes listeners and never calls them.
 */
package facebook;

import java.util.LinkedList;

/**
 * Listeners for the Facebook session: login (auth) and logout.
 */
public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	/** A listener already registered is not added twice. */
	public static void addAuthListener(AuthListener listener) {
		// contains compares by equals, so a listener that is equal to one already in the list is
		// also left out.
		if (!mAuthListeners.contains(listener))
			mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		if (!mLogoutListeners.contains(listener))
			mLogoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		// Removing a listener that is not in the list changes nothing.
		mLogoutListeners.remove(listener);
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
