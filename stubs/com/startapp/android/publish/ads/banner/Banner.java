// Stand-in for StartApp's banner: an empty view, since no ad server is reachable here.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
	public Banner(Context context) {
		super(context);
	}

	/** A banner is as wide as its parent lets it be and 50dp high. */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(0, widthSpec), Math.round(50 * getResources().getDisplayMetrics().density));
	}
}
