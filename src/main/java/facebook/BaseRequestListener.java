package facebook;

import com.facebook.android.AsyncFacebookRunner.RequestListener;

/**
 * Base of the request listeners; a failed request also arrives in onComplete, as an answer
 * that Util.parseJson turns into a FacebookError.
 */
public abstract class BaseRequestListener implements RequestListener {
}
