/*
 * Calls a on a plain object first with b false, then with b true, and checks which objects
 * a(Object) reports afterwards.
 */
package com.quaroNix.onlineEMFFinder;

import static org.junit.Assert.*;

import com.facebook.internal.f0.i.a_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crash shield remembers objects that threw only while enabled. */
@RunWith(RobolectricTestRunner.class)
public class CrashShieldTest {
	/**
	 * a_2 is reached through static members, so b and a are reset after each test to keep other
	 * tests unaffected.
	 */
	@After
	public void tearDown() {
		a_2.b = false;
		a_2.a.clear();
	}

	@Test
	public void remembersThrowersOnlyWhenEnabled() {
		Object thrower = new Object();
		a_2.a(new RuntimeException(), thrower);
		assertFalse(a_2.a(thrower));
		a_2.b = true;
		a_2.a(new RuntimeException(), thrower);
		assertTrue(a_2.a(thrower));
		assertFalse(a_2.a(new Object()));
	}
}
