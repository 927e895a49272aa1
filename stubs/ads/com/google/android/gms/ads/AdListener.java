/*
 * Stand-in for the ad service's listener (not the real library): the code subclasses it with an
 * empty body, and no ad event ever reaches it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
}
