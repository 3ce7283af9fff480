package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner view, which is not rebuilt here. MainActivity only
 * declares a field of this type and shows no ads.
 */
public class AdView {
}
