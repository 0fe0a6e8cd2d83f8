/*
 * List row that reacts to WearableListView centering. The centered row's name animates to full
 * size and full opacity, and every other row shrinks to 0.8 scale at 0.6 alpha.
 */
package com.obmetra.ipc_wear_proxy;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListCamerasItem extends LinearLayout implements WearableListView.OnCenterProximityListener {
	private TextView mName;
	private float mScale;
	private final float mFadedTextAlpha;

	public ListCamerasItem(Context context) {
		this(context, null);
	}
	public ListCamerasItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ListCamerasItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFadedTextAlpha = 0.4f;
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up after inflation because the children do not exist yet in the constructor; the
		// layout needs a child with id name.
		mName = (TextView) findViewById(R.id.name);
	}
	@Override
	public void onCenterPosition(boolean b) {
		// The animation starts from the current values, so a row moving in or out of the center
		// changes smoothly.
		mName.animate().scaleX(1f).scaleY(1f).alpha(1);
	}
	@Override
	public void onNonCenterPosition(boolean b) {
		mName.animate().scaleX(0.8f).scaleY(0.8f).alpha(0.6f);
	}
}
