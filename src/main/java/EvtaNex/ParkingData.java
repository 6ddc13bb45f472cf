/*
 * Marker for one Parking in the spherical AR view, drawn with its category's pin image. The
 * constructor scales a default pin to 60 dp wide and hands it to ImageDownload with the category's
 * pin on a new ImageView. It then reads the bitmap that view shows. Each draw reads that view
 * again, so an image that later replaces the default is picked up and cached in imagenes under the
 * pin's image id. With dialog set, nothing is drawn.
 */
package EvtaNex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import app.mallorca.R;

import com.koushikdutta.urlimageviewhelper.ImageDownload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import recursos.NoElementoException;
import recursos.Parking;
import recursos.RestClient;

public class ParkingData extends ARSphericalView{

	private static final float resourceRadius = 2, maxRadiusResource = 40, mRADIUS = 55, mRADIUSANGLE = 50;
	boolean dialog = false, noGPS = false;
	private ArrayList<Point> resources = null;
	public String nombre;

	Bitmap b=null;
	Drawable d;
	Parking parking;
	public int checkins;
	ImageView imgview;
	private Map<String, Bitmap> imagenes;
	private Context mContext;

	/**
	 * dialog true suppresses drawing; g is kept in noGPS; a null p leaves b null, so no pin is
	 * ever drawn.
	 */
	public ParkingData(Context ctx, boolean dialog, boolean g, Parking p) throws NoElementoException 
	{
		super(ctx);
		mContext = ctx;
		inclination = 0f;
		this.dialog = dialog;
		noGPS  = g;
		parking = p;
		antx = 0;
		anty = 0;


		imagenes = new HashMap<String, Bitmap>();
		if(parking!=null)
		{
			int catID = parking.getCategoriaID();
			if(imagenes.containsKey(RestClient.getCategorias().get(catID).getChincheta().getImageID()))
			{
				b = imagenes.get(RestClient.getCategorias().get(catID).getChincheta().getImageID());
			}
			else
			{
				d = getResources().getDrawable(R.drawable.chincheta_defecto);
				Bitmap bdefecto = ((BitmapDrawable) d).getBitmap();
				// Height is (h*60)/w in dp with integer division, and both sizes are then turned
				// into px: a 40 by 60 pin becomes 60 by 90 dp, which is 120 by 180 px at density
				// 2.
				int w = bdefecto.getWidth();
				int h = bdefecto.getHeight();

				// scale the default pin to 60dp wide, keeping its aspect ratio
				Bitmap theBitmap = Bitmap.createScaledBitmap(bdefecto, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (h*60)/w, getResources().getDisplayMetrics()), true );
				d = new BitmapDrawable(theBitmap);
				imgview = new ImageView(mContext);
				// Straight after the call, b takes whatever drawable the view holds at that
				// moment.
				ImageDownload.setImageViewDrawable(imgview, RestClient.getCategorias().get(catID).getChincheta(), 60, 0, d); 
				if(imgview.getDrawable()!=null)
					b = ((BitmapDrawable)imgview.getDrawable()).getBitmap();

				// A drawable other than d means the view shows a different image, which is then
				// cached under the pin's image id.
				if(imgview.getDrawable()!=null && !d.equals(imgview.getDrawable()))
				{
					b = ((BitmapDrawable)imgview.getDrawable()).getBitmap();
					imagenes.put(RestClient.getCategorias().get(catID).getChincheta().getImageID(), b);
				}

			}
		}
	}


	@Override
	public void draw(android.graphics.Canvas c, boolean seleccionado) throws NoElementoException 
	{

		if(!dialog)
		{
			if(parking!=null)
			{
				int catID = parking.getCategoriaID();
				// Rereading the view on every draw is what picks up an image that replaced d after
				// construction.
				if(imgview!=null && imgview.getDrawable()!=null)
					b = ((BitmapDrawable)imgview.getDrawable()).getBitmap();

				if(imgview!=null && imgview.getDrawable()!=null && !d.equals(imgview.getDrawable()))
				{
					b = ((BitmapDrawable)imgview.getDrawable()).getBitmap();
					imagenes.put(RestClient.getCategorias().get(catID).getChincheta().getImageID(), b);
				}

				// Drawn unscaled at this view's left and top position in its parent.
				if(b!=null)
					c.drawBitmap(b, getLeft(), getTop(), null);
			}
		}
	}



	public void dibujaCentro(Canvas c)
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);
		paint.setFakeBoldText(true);
		
		int w = c.getWidth(), h = c.getHeight();
		float cx = w/2.0f;
		// The same centre DibujaRecurso computes (12.5 is its CLICK_RANGE/2), so on a canvas of
		// the same size the ring marks that view's midpoint.
		float cy = (h/2.0f)-12.5f;
		
		// STROKE replaces the FILL set above, so the 5 px circle is an outline.
		paint.setStyle(Paint.Style.STROKE);
		c.drawCircle(cx, cy, 5, paint);
	}

	
}
