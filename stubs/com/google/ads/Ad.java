// Stand-in for the old AdMob SDK (not served): an ad.
package com.google.ads;

public interface Ad {}
