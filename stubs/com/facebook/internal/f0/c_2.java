// Stand-in for the Facebook SDK's crash report that the crash shield builds and sends; no Facebook
// SDK runs here, so sending does nothing.
package com.facebook.internal.f0;

public class c_2 {
	public enum b_2 {
		CrashShield
	}

	public final Throwable error;
	public final b_2 type;

	public c_2(Throwable error, b_2 type, Object extra) {
		this.error = error;
		this.type = type;
	}

	public void b() {
	}
}
