/*
 * Draws a row of page dots under a ViewPager. setPageCount adds one 8dp ImageView per page. Each
 * dot holds a StateListDrawable that shows a blue circle when selected and a light grey one
 * otherwise. setCurrentPage then selects only the dot at the given index. setPageCount appends
 * without removing anything, so a second call adds to the dots already there.
 */
package recursos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Puntos de pagina bajo un ViewPager: uno por pagina, la actual marcada (seleccionada).
 */
public class PageControl extends LinearLayout {

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setPageCount(int paginas) {
		// 8dp converted to pixels: on a 2.0-density screen lado is 16, giving 16px dots with 8px
		// margins on each side, so dot centres sit 32px apart.
		int lado = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		for (int i = 0; i < paginas; i++) {
			ImageView punto = new ImageView(getContext());
			// azul la actual, gris claro las demas
			StateListDrawable estados = new StateListDrawable();
			// The selected entry must be added before the empty set, because StateListDrawable
			// uses the first matching entry and {} matches every state.
			estados.addState(new int[] { android.R.attr.state_selected }, circulo(0xFF3399CC, lado));
			estados.addState(new int[] {}, circulo(Color.LTGRAY, lado));
			punto.setImageDrawable(estados);
			LayoutParams params = new LayoutParams(lado, lado);
			params.setMargins(lado / 2, 0, lado / 2, 0);
			addView(punto, params);
		}
	}

	public void setCurrentPage(int pagina) {
		// An index outside 0..count-1, such as -1, leaves every dot unselected.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == pagina);
	}

	private static GradientDrawable circulo(int color, int lado) {
		GradientDrawable circulo = new GradientDrawable();
		circulo.setShape(GradientDrawable.OVAL);
		circulo.setColor(color);
		circulo.setSize(lado, lado);
		return circulo;
	}
}
