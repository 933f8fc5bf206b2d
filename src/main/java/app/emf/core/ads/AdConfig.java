package app.emf.core.ads;

/**
 * Ad placement ids shared by every screen, and the count of screen openings that paces the
 * interstitial: a screen asks for one once interstitialCounter is above interstitialThreshold.
 */
public class AdConfig {
	public static final String facebookBannerId = "YOUR_FACEBOOK_BANNER_ID";
	public static final String adMobBannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
	public static final String facebookInterstitialId = "YOUR_FACEBOOK_INTERSTITIAL_ID";
	public static final String adMobInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

	public static int interstitialCounter = 0;
	public static final int interstitialThreshold = 3;
}
