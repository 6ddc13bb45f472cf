package recursos;

import android.content.Context;

/**
 * State a launch starts from: the lists are loaded again by Splash and the screens after it.
 */
public class contenidoInicial {

	public static void inicializar(Context context) {
		RestClient.context = context;
		RestClient.PoisTomados = false;
		RestClient.listpoisrealizado = false;
		RestClient.listcategoriesrealizado = false;
		RestClient.listcategoriesrealizando = false;
		RestClient.listpoisrealizando = false;
		RestClient.listroutesrealizando = false;
		RestClient.listtoprealizando = false;
	}
}
