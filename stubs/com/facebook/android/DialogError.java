// Stand-in for the old Facebook Android SDK (a sign-in service): called members only; a user who signs in and whose posts go through.
package com.facebook.android;

public class DialogError extends Exception {
}
