/*
 * Started for an incoming message: it opens VistaMensaje with the "mensaje" and "titulo" extras of
 * the start intent, then stops itself. If RestClient.isApkRunning is false (Splash sets it true in
 * its onCreate), Splash is launched first so the app gets initialised. Binding returns a MyBinder
 * that hands the client this service instance.
 */
package app.mallorca;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import recursos.Funciones;
import recursos.RestClient;

public class NotificacionInsertarService extends Service {

	private final IBinder binder = new MyBinder();

	/**
	 * Lets a bound client reach the running service object directly through getService.
	 */
	public class MyBinder extends Binder 
	{
		public NotificacionInsertarService getService() 
		{
			return NotificacionInsertarService.this;
	    }
	}
 
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
 
	@Override
	public void onCreate() {
		super.onCreate();
	}
 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Funciones.log("", "isapkrunig: "+RestClient.isApkRunning);
		if(!RestClient.isApkRunning){  //entrar solo si no se ha inicializado la aplicación
			Intent inicio = new Intent(this, Splash.class);
			inicio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//Para ejecutar una actividad desde un servicio es obligatorio añadir este flag
			startActivity(inicio);			
		}
		// Needs the same new-task flag as Splash, because it is also started from outside any
		// activity.
		Intent mensaje = new Intent(this, VistaMensaje.class);
		mensaje.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mensaje.putExtra("mensaje", intent.getStringExtra("mensaje"));
		mensaje.putExtra("titulo", intent.getStringExtra("titulo"));
		startActivity(mensaje);
		// The service ends after handling one message.
		stopSelf();
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
