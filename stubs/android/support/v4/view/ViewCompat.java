// Stand-in for the old support library's ViewCompat, which GraphView 4.2.2 calls; it hands on to
// the framework.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
	public static void postInvalidateOnAnimation(View view) {
		view.postInvalidateOnAnimation();
	}
}
