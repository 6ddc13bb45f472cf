package recursos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class ActualizarBrujula extends ImageView {

	 int direction = 0; // in degrees
    Paint paint = new Paint();

    public ActualizarBrujula(Context context, int imageBrujula) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);    
        setImageResource(imageBrujula);
    }

    // called every time the view is drawn.
    @Override
    public void onDraw(Canvas c) {
        int h = getHeight();
        int w = getWidth();
        
        // rotate the entire canvas by the given direction to mimic the
        // compass functionality
        c.rotate(direction, w/2, h/2);

        // The canvas is rotated before the image is drawn, so the image turns about the view
        // centre, e.g. (50,50) in a 100x100 view.
        super.onDraw(c);
    }
    
    /**
     * Fractional degrees are truncated toward zero, so 45.9 becomes 45; invalidate schedules the
     * redraw that applies the new rotation.
     */
    public void setDirection(float angle) {
    	// set the direction and update the view.
        direction = (int)(angle);
        invalidate();    	
    }

}
