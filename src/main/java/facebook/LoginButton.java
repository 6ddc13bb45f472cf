package facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Facebook login button. The screens only declare it.
 */
public class LoginButton extends ImageButton {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
