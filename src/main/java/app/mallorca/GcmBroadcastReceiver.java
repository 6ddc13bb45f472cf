package app.mallorca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push messages (com.google.android.c2dm.intent.RECEIVE) and hands their extras,
 * "titulo" and "mensaje", to NotificacionInsertarService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, NotificacionInsertarService.class).putExtras(intent));
	}
}
