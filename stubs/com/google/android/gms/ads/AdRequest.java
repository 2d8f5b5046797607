// Stand-in for the ad SDK's ad request and its builder, which no registry here serves.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/** Builds the request that AdView.loadAd takes. */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
