package app.mallorca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push messages (com.google.android.c2dm.intent.RECEIVE) and hands their extras,
 * "titulo" and "mensaje", to NotificacionInsertarService, while the notifications switch in
 * VistaConfiguracion is on (1, its default).
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context.getSharedPreferences(context.getPackageName() + "notif", Context.MODE_PRIVATE).getInt("notif", 1) == 1)
			context.startService(new Intent(context, NotificacionInsertarService.class).putExtras(intent));
	}
}
