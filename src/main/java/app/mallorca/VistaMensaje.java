/*
 * Shows a notification whose title and text come from the "titulo" and "mensaje" extras, closing
 * when the accept button is tapped.
 */
package app.mallorca;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import recursos.RestClient;

public class VistaMensaje extends Activity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_vista_mensaje);
        
        this.findViewById(R.id.notfaceptar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				RestClient.isNotRunning = false;
			}
		});
        
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume and cleared only by the accept button, so the flag stays true if the
		// screen is left another way.
		RestClient.isNotRunning = true;
		((TextView)this.findViewById(R.id.textonotificacion)).setText(getIntent().getStringExtra("mensaje"));
		((TextView)this.findViewById(R.id.titulonotificacion)).setText(getIntent().getStringExtra("titulo"));
	}

}
