/*
 * Lists the subcategories of the category passed in the launching intent under "catID", keeping
 * only children that have points of interest, and tints a header with that category's color. While
 * resumed, a receiver waits for BROADCAST_IRDETALLE; if the loading dialog is showing, it opens
 * VistaListado for the id stored through setIdlanzasubcat, broadcasts a search-finish action and
 * closes this screen. Tapping the root view also closes it.
 */
package app.mallorca;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

import recursos.Categoria;
import recursos.NoElementoException;
import recursos.RestClient;
import recursos.SubCategoriaAdapter;

public class SubCategoriaActivity extends BaseActivity {

    /**
     * The receiver acts on this action only while the dialog from getProgressDialog is showing,
     * and it reads idlanzasubcat, so that id should be set before the broadcast is sent.
     */
    public static final String BROADCAST_IRDETALLE = "app.mallorca.CERRARDIALOGOIRDETALLE";
	
    ArrayList<Categoria> subcategorias;
    SubCategoriaAdapter adapter;
    Categoria categoria;
    private ProgressDialog dialog;
    
    /**
     * Returns null until onResume has received a non-null category.
     */
    public ProgressDialog getProgressDialog(){
    return dialog;
    }
    
    private Integer idlanzasubcat;
    
    
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts that arrive while no load is in progress are ignored.
        if (dialog.isShowing()) {
            dialog.dismiss();
            Intent i = new Intent(SubCategoriaActivity.this, VistaListado.class);
            i.putExtra("id", idlanzasubcat);
            i.putExtra("clase", 1);//clase 1 = subcategoria
            i.putExtra("tipo", 0);
            startActivity(i);
            Intent i2 = new Intent();
            i2.setAction("app.mallorca.FINALIZARBUSUEDA");
            sendBroadcast(i2);
            finish();
        }
    }
    };

        
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);//quitar barra de titulo de la aplicacion
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_categoria);

    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_IRDETALLE);
        registerReceiver(receiver, filter);

        // Read again on every resume, so the list is rebuilt each time the screen returns to the
        // foreground.
        categoria = (Categoria) getIntent().getSerializableExtra("catID");

        findViewById(R.id.activity_sub_categorias).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        try {
            if (categoria != null) {

                //loading dialog
                dialog = new ProgressDialog(this);
                dialog.setMessage(getResources().getString(R.string.cargando_datos));
                dialog.setCancelable(false);

                this.subcategorias = new ArrayList<Categoria>();

                ArrayList<Integer> arrayAux = new ArrayList<Integer>();

                // Each child id is looked up in RestClient's category table. For example, with
                // three children of which only one has points of interest, the list shows one row.
                for (Integer idhijo : categoria.GetHijos()) {

                    if (RestClient.getCategorias().get(idhijo).tienePois()) {
                        this.subcategorias.add(RestClient.getCategorias().get(idhijo));
                    }

                }
                adapter = new SubCategoriaAdapter(this, R.layout.item_subcategory, subcategorias);

                ListView lista = (ListView) findViewById(R.id.lista_subcategorias);
                lista.setAdapter(adapter);
                lista.setCacheColorHint(Color.TRANSPARENT);

            }
        } catch (NoElementoException e) {
        	// When a lookup fails, no adapter is attached and the dialog from getDialog is shown
        	// instead.
        	getDialog().show();
        }

        // This sits outside the try block, so the header is tinted even when building the list
        // failed.
        if (categoria != null) {
            findViewById(R.id.color_subcategorias).setBackgroundColor(Color.parseColor(categoria.getColor()));
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so broadcasts are handled only while this
        // screen is in the foreground.
        unregisterReceiver(receiver);
        super.onPause();
    }

    public Integer getIdlanzasubcat() {
        return idlanzasubcat;
    }

    public void setIdlanzasubcat(Integer idlanzasubcat) {
        this.idlanzasubcat = idlanzasubcat;
    }
}
