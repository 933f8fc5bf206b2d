// Stand-in for the Facebook SDK's crash-report helper that the crash shield calls; no Facebook SDK
// runs here, so it does nothing.
package com.facebook.internal.f0;

public class b_2 {
	public static void a(Throwable e) {
	}
}
