/*
 * Stand-in for the Facebook Audience Network SDK, which is not served here: only the members the
 * app calls. There is no ad network, so every load reports an error and the app falls back.
 */
package com.facebook.ads;

public interface Ad {
}
