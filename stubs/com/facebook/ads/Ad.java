// Stand-in for Facebook Audience Network's Ad (no ad server is reachable here).
package com.facebook.ads;

public interface Ad {
}
