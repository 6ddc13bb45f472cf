/*
 * Static helpers that show a remote or bundled image in an ImageView. Each setImageViewDrawable
 * overload first asks the shared rest client whether the web service is online. If it is, the
 * overload builds a request URL with the dp sizes turned into pixels and hands it to
 * UrlImageViewHelper.setUrlDrawable. Offline, it looks for a bundled drawable named by the image
 * ID with a leading underscore and scales and shows it, or else loads through
 * UrlImageViewHelper.CargarImagen. setRestClient must run before any overload, since the client
 * starts null, while downloadFile fetches and decodes one bitmap synchronously.
 */
package com.koushikdutta.urlimageviewhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageDownload {
	
	public static String strFechaImagenes = "27/09/2013";
	/**
	 * Carpeta donde se guardan las imagenes de manera local
	 */
	public static String carpeta = "ImagenesAplication";
	/**
	 * Shared by every caller and null until setRestClient runs; each setImageViewDrawable overload
	 * calls it first, so calling one earlier throws NullPointerException.
	 */
	private static IRestClient restclient = null;
	
	/**
	 * Mostrar logs
	 */
	public static boolean MOSTRARLOG = false;

    /**
     * Fills img for image, with ancho used as the width and alto as the height, both in dp;
     * drawableresource is shown when the offline path loads nothing.
     */
    public static void setImageViewDrawable(ImageView img,IImage image, int ancho, int alto,int drawableresource) {

    	Context context = img.getContext();
    	if(restclient.isOnlineWs(context) )
	   {
    		String cad = restclient.urlFormWS(context);
    	// Sizes go into the query in pixels: at a density of 2.0, alto 100 and ancho 50 give
    	// height=200 and width=100, and the int cast drops any fraction. 86400000 ms is 24 hours,
    	// passed on to setUrlDrawable together with image.
    	UrlImageViewHelper.setUrlDrawable(
    			img, 
    			restclient.getBaseUrl() + "?method=Image&file="+
    			image.getImageID()+
    			"&height="+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics())+
    			"&width="+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics())+
    			"&transform=r"+
    			cad,
    			drawableresource,86400000L,image
    			);
	   }
	   else
	   {

		   if(image!= null)
		   {
			   // getIdentifier returns 0 when the app bundles no drawable named underscore plus
			   // the image ID, which sends control to the CargarImagen fallback below.
			   Integer drawableid=context.getResources().getIdentifier(
		    			context.getPackageName()+":drawable/_"+image.getImageID(),null,null);
		    
			   
			    
			   if(drawableid !=0 && context.getResources().getDrawable(drawableid) != null){
			    		
			   
			    		// The resource must be a bitmap image, since the drawable is cast to
			    		// BitmapDrawable.
			    		Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(drawableid)).getBitmap();
			    		Integer Alto=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics());
			    		Integer Ancho=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics());
			    	
			    		// Target size in pixels: both zero keeps the bitmap's own size, only
			    		// height set derives the width from the aspect ratio, only width set
			    		// derives the height, and both set are used as given. For a 400x200 bitmap
			    		// with height 100 and width 0, the width is 100*400/200 = 200, by integer
			    		// division.
			    		if(Alto ==null && Ancho==null || Alto == 0 && Ancho ==0)
			    		{
			    			Alto = bm.getHeight();
			            	Ancho = bm.getWidth();
			    		}
			    		else if(Alto !=null && Alto != 0)
			    		{
			    			if(Ancho==null || Ancho == 0)
			    				Ancho=Alto.intValue() * bm.getWidth() / bm.getHeight();
			    		}
			    		else
			    				Alto = Ancho.intValue() * bm.getHeight() / bm.getWidth(); 
			    						

			    
			             // Passing false scales without filtering, so pixels are sampled
			             // nearest-neighbour.
			             bm = Bitmap.createScaledBitmap(bm, Ancho, Alto,false);
			             
			             img.setImageBitmap(bm);
			             // Returning here skips the CargarImagen fallback.
			             return;
			    		
			    	}
			    
		   }
		   	 // The key is the image ID, a dot, then height x width in pixels; with ID abc, alto
		   	 // 100, ancho 50 and density 2.0 it is abc.200x100.
		   	 Bitmap bitmap = UrlImageViewHelper.CargarImagen(
				   	image.getImageID() +"." +
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics())+
					"x"+
					 (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics()), 
					 context.getApplicationContext(),img,null);
	    		    	
		       	
		   	    
		   	 // A null result shows the drawableresource placeholder instead.
		   	 if(img !=null && bitmap !=null)
		   	 {
		   		 img.setImageBitmap(bitmap);
		   	 }
		   	 else
		   	 {
		   		 img.setImageResource(drawableresource);
		   	 }
		  
	   	    
	   }
		
    }
    
    /**
     * Same flow as the first overload, but each bitmap shown offline is also passed to dl, and dl
     * goes to setUrlDrawable on the online path. Offline it checks only that the identifier is
     * nonzero, and it sets no placeholder when nothing loads.
     */
    public static void setImageViewDrawable(ImageView img,IImage image, int ancho, int alto,int drawableresource,AsyncTask<Bitmap, Void, Bitmap> dl) {

    	Context context = img.getContext();
    	if(restclient.isOnlineWs(context) )
	   {
    		String cad = restclient.urlFormWS(context);
    	UrlImageViewHelper.setUrlDrawable(
    			img, 
    			restclient.getBaseUrl() + "?method=Image&file="+
    			image.getImageID()+
    			"&height="+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics())+
    			"&width="+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics())+
    			"&transform=r"+
    			cad,
    			drawableresource,86400000L,image,dl
    			);
	   }
	   else
	   {

		   if(image!= null)
		   {
			   Integer drawableid=context.getResources().getIdentifier(
		    			context.getPackageName()+":drawable/_"+image.getImageID(),null,null);
		    
			   
			    
			   if(drawableid !=0){
			    		
			   
			    		Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(drawableid)).getBitmap();
			    		Integer Alto=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics());
			    		Integer Ancho=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics());
			    	
			    		if(Alto ==null && Ancho==null || Alto == 0 && Ancho ==0)
			    		{
			    			Alto = bm.getHeight();
			            	Ancho = bm.getWidth();
			    		}
			    		else if(Alto !=null && Alto != 0)
			    		{
			    			if(Ancho==null || Ancho == 0)
			    				Ancho=Alto.intValue() * bm.getWidth() / bm.getHeight();
			    		}
			    		else
			    				Alto = Ancho.intValue() * bm.getHeight() / bm.getWidth(); 
			    						

			    
			             bm = Bitmap.createScaledBitmap(bm, Ancho, Alto,false);
			             // An AsyncTask may be executed only once and from the main thread, so dl
			             // must be a fresh task; execute returns at once and runs the work on a
			             // background thread.
			             if(dl !=null)
			            	 dl.execute(bm);
			             
			             img.setImageBitmap(bm);
			             return;
			    		
			    	}
			    
		   }
		   	 Bitmap bitmap = UrlImageViewHelper.CargarImagen(
				   	image.getImageID() +"." +
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics())+
					"x"+
					 (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics()), 
					 context.getApplicationContext(),img,null);
	    		    	
		       	
		   	    
		   	 // When CargarImagen returns null, img keeps its current content and dl never runs.
		   	 if(img !=null && bitmap !=null)
		   	 {
		   		 img.setImageBitmap(bitmap);
		   		 if(dl != null)
		   			dl.execute(bitmap);
		   	 }
		   	
		  
	   	    
	   }
		
    }
    /**
     * Same flow as the first overload, with the placeholder given as a Drawable object rather than
     * a resource ID.
     */
    public static void setImageViewDrawable(ImageView img,IImage image, int ancho, int alto,Drawable drawableresource) {

    	Context context = img.getContext();
    	if(restclient.isOnlineWs(context) )
	   {
    		String cad = restclient.urlFormWS(context);
    	UrlImageViewHelper.setUrlDrawable(
    			img, 
    			restclient.getBaseUrl() + "?method=Image&file="+
    			image.getImageID()+
    			"&height="+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics())+
    			"&width="+(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics())+
    			"&transform=r"+
    			cad,
    			drawableresource,86400000L,image
    			);
	   }
	   else
	   {

		   if(image!= null)
		   {
			   Integer drawableid=context.getResources().getIdentifier(
		    			context.getPackageName()+":drawable/_"+image.getImageID(),null,null);
		    
			   
			    
			   if(drawableid !=0){
			    		
			   
			    		Bitmap bm = ((BitmapDrawable) context.getResources().getDrawable(drawableid)).getBitmap();
			    		Integer Alto=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics());
			    		Integer Ancho=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics());
			    	
			    		if(Alto ==null && Ancho==null || Alto == 0 && Ancho ==0)
			    		{
			    			Alto = bm.getHeight();
			            	Ancho = bm.getWidth();
			    		}
			    		else if(Alto !=null && Alto != 0)
			    		{
			    			if(Ancho==null || Ancho == 0)
			    				Ancho=Alto.intValue() * bm.getWidth() / bm.getHeight();
			    		}
			    		else
			    				Alto = Ancho.intValue() * bm.getHeight() / bm.getWidth(); 
			    						

			    
			             bm = Bitmap.createScaledBitmap(bm, Ancho, Alto,false);
			             img.setImageBitmap(bm);
			             return;
			    		
			    	}
			    
		   }
		   	 Bitmap bitmap = UrlImageViewHelper.CargarImagen(
				   	image.getImageID() +"." +
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, alto, context.getResources().getDisplayMetrics())+
					"x"+
					 (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ancho, context.getResources().getDisplayMetrics()), 
					 context.getApplicationContext(),img,null);
	    		    	
		       	
		   	    
		   	 if(img !=null && bitmap !=null)
		   	 {
		   		 img.setImageBitmap(bitmap);
		   	 }
		   	 else
		   	 {
		   		// The caller's Drawable is set directly when nothing else loaded.
		   		img.setImageDrawable(drawableresource);
		   	 }
		  
	   	    
	   }
		
    }
    public static void setFechaImagenes(String fecha)
    {
    	// Static, so the new value applies to every caller in the process.
    	strFechaImagenes = fecha;
    }
    
    /**
     * asignar carpeta donde se guardaran las imagenes
     */
    public static void setCarpeta(String carpeta) {
		ImageDownload.carpeta = carpeta;
	}
	/**
     * @param restclient the restclient to set
     */
    public static void setRestClient(IRestClient restclient) {
    	// Call this before any setImageViewDrawable overload; the client is shared by all of them.
    	ImageDownload.restclient = restclient;
    }

	
	/**
     * Downloads the image at the specified URL on the calling thread.
     *
     * @param imageUrl The URL of the image to download.
     * @return Returns the downloaded image, or null, if the download failed.
     */

    public static Bitmap downloadFile(String imageUrl) {
        // Stays null unless a 200 response with a body decodes to an image; decodeStream also
        // returns null for data it cannot decode.
        Bitmap bitmap = null;
        // Blocks the calling thread on network I/O, so it must not be called from the Android main
        // thread. A new client is built for every call, and shut down after it.
        HttpClient client = new DefaultHttpClient();
        final HttpGet getRequest = new HttpGet(imageUrl);
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 is logged and yields null.
            if (statusCode != HttpStatus.SC_OK) {
                log("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + imageUrl);
            } else {
                log("ImageDownloader", "Success " + statusCode +
                        " while retrieving bitmap from " + imageUrl);
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent();
                        // The decoder reads through FlushedInputStream so that its skip calls
                        // advance the full distance asked for.
                        bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // The stream is closed and the entity consumed even when decoding throws,
                        // so the response body is released before the client shuts down.
                        entity.consumeContent();
                    }
                }
            }
        } catch (IOException e) {
            // Each failure aborts the request and leaves the result null; these handlers only log,
            // so callers see a failure solely as a null return.
            getRequest.abort();
            log("", "I/O error while retrieving bitmap from " + imageUrl);
        } catch (IllegalStateException e) {
            getRequest.abort();
            log("", "Incorrect URL: " + imageUrl);
        } catch (Exception e) {
            getRequest.abort();
            log("", "Error while retrieving bitmap from " + imageUrl);
        } finally {
            // Runs on every path, closing the connections of the client built for this call.
            client.getConnectionManager().shutdown();
        }
        return bitmap;
    }
    /**
     * Skips reliably: when the underlying stream skips nothing before its end,
     * a byte is read instead.
     */
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * Repeats until n bytes are passed or the end is reached, and returns the count actually
         * skipped. With n = 10, if in.skip gives 4, then 0 followed by one byte read, then 5, the
         * total goes 4, 5, 10.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);;
                if (bytesSkipped == 0L) {
                      // read() here delegates to the wrapped stream, so one byte read stands in
                      // for one skipped byte.
                      int by = read();
                      if (by < 0) {
                          break;  // we reached EOF
                      } else {
                          bytesSkipped = 1; // we read one byte
                      }
               }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
    /**
     * print logs
     */
    protected static void log(String TAG,String mensaje)
    {
    	// Prints only while MOSTRARLOG is true, and always at error level through Log.e, even for
    	// the success message in downloadFile.
    	if(MOSTRARLOG)
    		Log.e(TAG,mensaje);
    }

}
