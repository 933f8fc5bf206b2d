/*
 * Records objects passed to a(Throwable, Object) in a weak-keyed set, which a(Object) queries, but
 * only while b is true; once SdkStatus reports initialization, the exception also goes to b_2 and
 * to a c_2 report.
 */
package com.facebook.internal.f0.i;

import com.facebook.internal.f0.b_2;
import com.facebook.internal.f0.c_2;

import app.sdk.SdkStatus;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Remembers objects that threw and reports the exception once the SDK is initialized. */
public class a_2 {
  /**
   * Weak keys let recorded objects still be garbage collected.
   */
  public static final Set<Object> a =
      Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
  public static boolean b = false;

  public static void a(Throwable e, Object crashedObject) {
    if (!b) {
      return;
    }

    a.add(crashedObject);

    if (SdkStatus.isInitialized()) {
      b_2.a(e);
      c_2 report = new c_2(e, c_2.b_2.CrashShield, null);
      report.b();
    }
  }

  public static boolean a(Object crashedObject) {
    return a.contains(crashedObject);
  }
}
