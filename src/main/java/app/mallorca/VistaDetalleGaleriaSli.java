/*
 * Shows the images of one element as swipeable pages with a "position of total" counter. onResume
 * reads the "id" extra, looks the element up in RestClient.getPois() and, if it has images, gives
 * them to an AppSectionsPagerAdapter that builds one FramentImage per Image. A NoElementoException
 * from the lookup shows the base class dialog instead. Back navigation returns to VistaDetalle,
 * any activity result closes the gallery, and onDestroy detaches drawables from the layout tree.
 */
package app.mallorca;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import fragments.FramentImage;

import java.util.ArrayList;

import recursos.Funciones;
import recursos.Image;
import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;

/**
 * Galería deslizable de las imágenes de un elemento
 */
public class VistaDetalleGaleriaSli extends BaseFragmentActivity {

	private ViewPager mViewPager;

	TextView conteo;
	ImageView imageView;
	Parking pos;
	Display display;
	Context este;
	int id;
	int vista;
	int requestcode;
	Funciones f = new Funciones();
	boolean abierto = false;
	private SlidingDrawer sd;
	int actualPage = 0;
	int posImagen = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CheckStartActivity", "onActivityResult and resultCode = "
				+ resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from a started activity closes the gallery, whatever its resultCode.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy while the layout tree can still be found by id.
		unbindDrawables(findViewById(R.id.detallegaleria));
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	/**
	 * Walks the tree depth first, clearing each background's callback so the drawable no longer
	 * refers to its view, and empties a group only after all its children have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!AdapterView.class.isInstance(view)) { // los AdapterView no admiten removeAllViews
				((ViewGroup) view).removeAllViews();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setContentView(R.layout.detallegaleria);
		try {
			Bundle bundle = this.getIntent().getExtras();
			este = this;
			display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// The "id" extra is required and is unboxed from an Integer; it also serves as the key
			// for the POI lookup.
			id = (Integer) bundle.get("id");

			pos = RestClient.getPois().get(id);
			findViewById(R.id.atras).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});

			if (pos == null || pos.getListaImagenes() == null || pos.getListaImagenes().isEmpty()) {
				Toast.makeText(this, getString(R.string.nohayimagenes), Toast.LENGTH_SHORT).show();
			} else {
				AppSectionsPagerAdapter mAppSectionsPagerAdapter =
					new AppSectionsPagerAdapter(getSupportFragmentManager(), pos.getListaImagenes());
				mViewPager = (ViewPager) findViewById(R.id.pager);
				mViewPager.setAdapter(mAppSectionsPagerAdapter);
				conteo = (TextView) findViewById(R.id.conteo);
				// The counter starts at the first image, for example "1 de 5" when there are five.
				conteo.setText("1" + " de " + pos.getListaImagenes().size());

				mViewPager
						.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								// Kept in a field so that the next onResume reopens the pager at
								// the image last shown.
								posImagen = position;
								conteo.setText((position + 1)
										+ getString(R.string.de)
										+ pos.getListaImagenes().size());
							}
						});
				if (!pos.getListaImagenes().isEmpty()){
					// Restores the page recorded by the page listener.
					mViewPager.setCurrentItem(posImagen);
				}
			}
		} catch (NoElementoException e) {
			//Excepción no hay datos localmente
			getDialog().show();
		}
	}

	public void onPause() {
		super.onPause();
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	//Vuelve al detalle del elemento
	@Override
	public void onBackPressed() {
		Intent intent;
		intent =
			new Intent(this, VistaDetalle.class);
		// Back goes to VistaDetalle for the same element under "poid" and closes the gallery
		// instead of simply returning to the previous screen.
		intent.putExtra("poid", id);
		startActivity(intent);
		finish();
	}

	private class AppSectionsPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Pager positions index directly into this list.
		 */
		ArrayList<Image> lista;
		
        public AppSectionsPagerAdapter(FragmentManager fm, ArrayList<Image> lista) {
            super(fm);
            this.lista = lista;
        }

        @Override
        public Fragment getItem(int position) {
                    Fragment f = new FramentImage();
                    Bundle args = new Bundle();
                    // The Image is handed to the fragment as a Serializable under "image";
                    // getItemPosition reads it back from there.
                    args.putSerializable("image", lista.get(position));
                    f.setArguments(args);
                    return f;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // The page's position is the index of its image in lista, found by equals: an image no
            // longer in the list gives -1 from indexOf, and a missing image gives 0.
            FramentImage f = (FramentImage)object;
        	Image image = (Image) f.getArguments().getSerializable("image");

        	if (image != null) {
	            return lista.indexOf(image);
        	} else {
        		return 0;
        	}
        }
        
        @Override
        public int getCount() {
            return lista.size();
        }
    }

}
