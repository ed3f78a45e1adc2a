// Stand-in for the AdMob SDK's com.google.ads.Ad (not served): the ad that AdListener callbacks name.
package com.google.ads;

public interface Ad {
}
