// Stand-in for the AdMob SDK's com.google.ads.AdSize (not served); c is the short name of the size PlanNoteActivity asks for.
package com.google.ads;

public final class AdSize {
	public static final AdSize c = new AdSize();
}
