// Stand-in for the AdMob SDK's com.google.ads.AdRequest (not served): a plain request for the blank ad.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
