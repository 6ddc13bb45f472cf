package facebook;

import android.app.Application;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.util.Hashtable;

import org.json.JSONObject;

/*
 * Your Class used to store information that needs to be accessed globally by different Activies
 */
public class Utility extends Application
{

    /**
     * Static fields shared by every Activity in the process. They start null, and each holds
     * whatever value was last assigned.
     */
    public static Facebook mFacebook = null;
    public static AsyncFacebookRunner mAsyncRunner = null;
    public static JSONObject mFriendsList = null;
    public static String userUID =null;
    public static String objectID= null;
    /**
     * The Hashtable containing the current permissions that we have gained access to
     */
    public static Hashtable<String, String> currentPermissions = new Hashtable<String, String>();
}
