/*
 * Quick-search screen that lists past searches and runs new ones against the web service. On each
 * resume it rebuilds the layout, reads the stored history (newline-separated text in shared
 * preferences) and shows it through a BusquedaAdapter together with RestClient.getPois(). Typing
 * filters that list. The search icon, the keyboard search action or a tap on a history row store
 * the text in bus and start MiTareaBuscarWS. That task merges the results into the shared POI
 * list, moves the query to the front of the history, and then either refreshes the list with a
 * no-data message or opens VistaListado.
 */
package app.mallorca;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import recursos.BusquedaAdapter;
import recursos.CampoAuxiliar;
import recursos.Funciones;
import recursos.Lista;
import recursos.ListaParking;
import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;
import recursos.ResultadoBusqueda;

public class VistaBusquedaRapida extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Action of the broadcast sent by finalizarVistas before the search screen hands over to
	 * another view.
	 */
	public static final String BROADCAST_FINALIZAR = "app.mallorca.FINALIZARBUSUEDA";
	/**
	 * Held as a raw Adapter and cast to ArrayAdapter, ListAdapter or BusquedaAdapter where used;
	 * it is replaced when a search returns no data, and the text watcher reads the field, so it
	 * always filters the current adapter.
	 */
	@SuppressWarnings("rawtypes")
	Adapter adaptador;

	private ProgressDialog dialog;
	/**
	 * Current query text, set by each trigger just before MiTareaBuscarWS starts; the task reads
	 * it in onPreExecute, doInBackground and onPostExecute.
	 */
	private String bus = "";

	@Override
	public void onResume() {
		super.onResume();
		// The layout and listeners are set in onResume rather than onCreate, so the history is
		// reloaded each time the screen returns to the foreground.
		setContentView(R.layout.busqueda_bar);

		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.cargando_datos));
		// Not cancelable, so the screen stays blocked until onPostExecute dismisses the dialog
		// after a search that actually runs.
		dialog.setCancelable(false);
		SharedPreferences settings =
			this.getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
		// History is one string of queries separated by "\n", newest first; a missing key gives an
		// empty string and so an empty list.
		String listaString = settings.getString("bb_historial", "");

		List<ResultadoBusqueda> lista = new ArrayList<ResultadoBusqueda>();
		// StringTokenizer skips empty tokens, so doubled or trailing newlines produce no blank
		// rows; for example "playa\npuerto\n" yields two entries.
		StringTokenizer tokens = new StringTokenizer(listaString, "\n");
		while (tokens.hasMoreTokens()) {
			ResultadoBusqueda rbAux = new ResultadoBusqueda();
			rbAux.setBusqueda(tokens.nextToken());
			rbAux.setHistorial(true);
			lista.add(rbAux);
		}
		// Rows are flagged with setHistorial(true) so that onItemClick reruns them as searches
		// instead of opening an element.
		adaptador = new BusquedaAdapter(this, android.R.layout.simple_list_item_1,
			(ArrayList<ResultadoBusqueda>)lista, RestClient.getPois());
		ListView l = (ListView)findViewById(R.id.bb_listview);
		l.setAdapter((ListAdapter)adaptador);
		l.setOnItemClickListener(this);
		Button bbBtcancel = (Button)findViewById(R.id.bb_btcancel);
		bbBtcancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
		});
		TextView btBuscaRapida = (TextView) findViewById(R.id.bb_icon_busq);
		btBuscaRapida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etbusq = (EditText) findViewById(R.id.bb_etbusqueda);
				InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etbusq.getWindowToken(), 0);
				bus = etbusq.getText().toString();
				new MiTareaBuscarWS().execute();
			}
		});
		EditText bbEtbuscar = (EditText)findViewById(R.id.bb_etbusqueda);
		bbEtbuscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard search action is consumed; any other action returns false and
				// keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					EditText etbusq = (EditText) findViewById(R.id.bb_etbusqueda);
					InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etbusq.getWindowToken(), 0);
					bus = etbusq.getText().toString();
			        new MiTareaBuscarWS().execute();
			        handled = true;
				}
	            return handled;
			}
		});
		bbEtbuscar.addTextChangedListener(new TextWatcher() {
			// Each change passes the whole current text to the adapter's filter, narrowing the
			// shown rows as the user types.
			@SuppressWarnings("unchecked")
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				((ArrayAdapter<ResultadoBusqueda>)adaptador).getFilter().filter(cs);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Envía un broadcast para finalizar la búsqueda y abre la vista principal.
	 */
	public void finalizarVistas(){
		
		//envía un broadcast para finalizar la búsqueda
		Intent broadcast = new Intent();
		// Callers finish this activity themselves; this method only broadcasts and then starts
		// Main with catID 0.
		broadcast.setAction(BROADCAST_FINALIZAR);
		sendBroadcast(broadcast);
		Intent intent = new Intent();
		intent.setClass(this, Main.class);
		intent.putExtra("catID", 0);
		startActivity(intent);
		
	}
	
	/**
	 * Looks the element up in RestClient.getPois(), fetches its auxiliary fields on the calling
	 * thread and attaches them. VistaVideo is started, and this screen closed, only when a
	 * "video1" field exists; otherwise nothing is opened. A NoElementoException from the lookup
	 * reaches the caller.
	 */
	private void IrVideo(int poiID) throws NoElementoException{
		Intent	intent = new Intent();
		String video = "";
		intent.setClass(this, VistaVideo.class);
		intent.putExtra("id", poiID);
		intent.putExtra("clase", 7);
		Parking pos = RestClient.getPois().get(poiID); 
		ArrayList<CampoAuxiliar> aca = RestClient.ObtenerCamposAuxiliares(poiID);
		pos.setCamposAuxiliares(aca);
		CampoAuxiliar ca = pos.getCampoAuxiliarByName("video1");
		if(ca != null){
			video = ca.getValor();
			intent.putExtra("url", video);
			startActivity(intent);
			finish();
		}
	}
	
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		ResultadoBusqueda rb = (ResultadoBusqueda)adapter.getItemAtPosition(pos);
		EditText etbusq = (EditText) findViewById(R.id.bb_etbusqueda);
		InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etbusq.getWindowToken(), 0);
		// History rows repeat their search; any other row opens its element.
		if (rb.isHistorial()) {
			bus = rb.getBusqueda();
			new MiTareaBuscarWS().execute();
		} else {
			// finalizarVistas runs first, so Main is started before the video or detail activity,
			// which then opens on top of it.
			finalizarVistas();
			// A GetLocalizado value of 0 goes to the video screen; any other value opens
			// VistaDetalle with clase 9 and the element id as "poid".
			if (rb.getElemento().GetLocalizado() == 0) {
				try {
					IrVideo(rb.getElemento().getID());
				} catch (NoElementoException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(this, VistaDetalle.class);
				intent.putExtra("clase", 9);
				intent.putExtra("poid", rb.getElemento().getID());
				startActivity(intent);
				finish();
			}
		}
	}

	//Tarea asíncrona para llamar al WS de manera asíncrona
	private class MiTareaBuscarWS extends AsyncTask<Void, Float, Lista<Parking>> {
		/**
		 * Carries the decision made in onPreExecute to the other two steps; a query of two
		 * characters or fewer, such as "ab", only shows a toast, and the history is left
		 * unchanged.
		 */
		boolean ejecutar = false;
		@Override
		protected void onPreExecute() {
			// At least three characters are needed, so "pal" runs but "pa" does not.
			if (bus.length() > 2) {
				dialog.show();
				ejecutar = true;
			} else {
				Toast.makeText(VistaBusquedaRapida.this, getString(R.string.mas_letras), Toast.LENGTH_SHORT).show();
				ejecutar = false;
			}
		}

		@Override
		protected Lista<Parking> doInBackground(Void... params) {
			Lista<Parking> lista = null;
			if(ejecutar) {
				lista = new Lista<Parking>();
				// The empty Lista created just above is replaced by the service result, which may
				// be null.
				lista = RestClient.busquedaAvanzada(bus, "", 0);
			}
			return lista;
		}

		@Override
		protected void onPostExecute(Lista<Parking> parkings) {
			if(ejecutar) {
				//añadimos a la lista de pois
				if (parkings != null && !parkings.isEmpty()){
					// A result is added to the shared POI list only if contains finds no match for
					// it, so repeating a search does not add it again.
					for (Parking p: parkings) {
						if (!RestClient.getPois().contains(p)) {
							RestClient.getPois().add(p);
						}
					}
				}
				String listaString;
				dialog.dismiss();
							SharedPreferences settings =
								VistaBusquedaRapida.this.getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
							// The history is read again from preferences here, so any entries
							// saved since onResume are included.
							listaString = settings.getString("bb_historial", "");
							List<ResultadoBusqueda> lista = new ArrayList<ResultadoBusqueda>();
							StringTokenizer tokens = new StringTokenizer(listaString, "\n");
							while (tokens.hasMoreTokens()) {
								ResultadoBusqueda rbAux = new ResultadoBusqueda();
								rbAux.setBusqueda(tokens.nextToken());
								rbAux.setHistorial(true);
								lista.add(rbAux);
							}
							ResultadoBusqueda rbBus = new ResultadoBusqueda();
							rbBus.setBusqueda(bus);
							rbBus.setHistorial(true);
							// An existing equal entry is removed and the string rebuilt without
							// it, each entry prefixed by "\n". For example, history "a\nb\nc" and
							// query "b" becomes "\na\nc", then "b\n\na\nc" once prepended, which
							// reads back as b, a, c.
							if (lista.contains(rbBus)) {
								lista.remove(rbBus);
								listaString = "";
								for (ResultadoBusqueda straux: lista)
									listaString += "\n" + straux.getBusqueda();
							}
							lista.add(0, rbBus);
							// The query is put first; with stored "a\nb" and query "x" the new
							// value is "x\na\nb".
							listaString = bus + "\n" + listaString;
							SharedPreferences.Editor editors = settings.edit();
							editors.putString("bb_historial", listaString);
							editors.commit();
				// The history is saved before this branch, so a query is remembered even when it
				// finds nothing.
				if (parkings == null || parkings.isEmpty()) {
					Toast.makeText(VistaBusquedaRapida.this, getString(R.string.nodatos), Toast.LENGTH_SHORT).show();
					adaptador = new BusquedaAdapter(VistaBusquedaRapida.this,
							android.R.layout.simple_list_item_1, (ArrayList<ResultadoBusqueda>)lista, RestClient.getPois());
					((BusquedaAdapter)adaptador).notifyDataSetChanged();
					ListView l = (ListView)findViewById(R.id.bb_listview);
					l.setAdapter((ListAdapter)adaptador);
					Funciones.log("", adaptador.toString());
				} else {
					// Results travel to VistaListado wrapped in a ListaParking under "busqueda",
					// with clase 1 and tipo 6.
					Intent intent = new Intent(VistaBusquedaRapida.this, VistaListado.class);
					intent.putExtra("clase", 1);
					intent.putExtra("tipo", 6);
					ListaParking listado = new ListaParking();
					listado.setLista(parkings);
					intent.putExtra("busqueda", listado);
					finalizarVistas();
					startActivity(intent);
					finish();
				}
			}
		}
	}
}
