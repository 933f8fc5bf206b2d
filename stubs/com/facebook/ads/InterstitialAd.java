// Stand-in for Facebook Audience Network's interstitial. No ad server is reachable here, so every
// load fails as an offline SDK's does: later, on the main thread; show() has nothing to show.
// Only a test sets fill, to have loads succeed instead.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	public final String placementId;
	public InterstitialAdListener listener;
	public static boolean fill;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && fill) {
					listener.onAdLoaded(InterstitialAd.this);
				} else if (listener != null) {
					listener.onError(InterstitialAd.this, new AdError("No fill: network unavailable"));
				}
			}
		});
	}

	public void show() {
	}
}
