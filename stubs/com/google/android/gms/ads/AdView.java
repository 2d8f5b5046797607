// Stand-in for the ad SDK's banner view, which no registry here serves: it is inflated from the
// layout and takes a request, and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * loadAd is empty here, while the SDK's AdView fetches and shows a banner.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes an ad request and loads nothing. */
	public void loadAd(AdRequest request) {
	}
}
