// Stand-in for the ad SDK's request builder, which no registry here serves.
package com.google.android.gms.ads;

public class f_2 {

	/** Builds the request that AdView.a takes. */
	public f_2 a() {
		return this;
	}
}
