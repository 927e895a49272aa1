/*
 * Stand-in for the ad service's banner view (not the real library): a plain View that the layout
 * can name. It shows nothing and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With no ad to show, the banner takes no height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * No ad is fetched: the request is dropped.
	 */
	public void loadAd(AdRequest request) {
	}
}
