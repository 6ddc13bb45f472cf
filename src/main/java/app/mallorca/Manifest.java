package app.mallorca;

/**
 * Permission name constants, built from the app package name.
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="app.mallorca.permission.C2D_MESSAGE";
	}
}
