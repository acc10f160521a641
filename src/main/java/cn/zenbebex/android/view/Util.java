/*
 * Converts dp to pixels using the display density and truncates the fraction: 3 dp at density 1.5
 * gives 4.
 */
package cn.zenbebex.android.view;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util{
	public static int dpToPx(Resources res, int dp){
		return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}
}
