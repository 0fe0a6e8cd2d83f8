// Stand-in for the wearable support library's WearableListView, a Google library that no registry
// here serves: a small working list. setAdapter makes and binds one holder a row and shows its
// view; a tap on a row calls the ClickListener with that row's holder; rows that implement
// OnCenterProximityListener hear whether they are centred, the first row being the centred one.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WearableListView extends LinearLayout {
	public interface ClickListener {
		void onClick(ViewHolder holder);
		void onTopEmptyRegionClick();
	}

	public interface OnCenterProximityListener {
		void onCenterPosition(boolean animate);
		void onNonCenterPosition(boolean animate);
	}

	public static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter {
		public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
		public abstract void onBindViewHolder(ViewHolder holder, int position);
		public abstract int getItemCount();
	}

	private ClickListener clickListener;

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Each row gets its own holder and is never recycled, unlike the library's
			// RecyclerView-based list.
			final ViewHolder holder = adapter.onCreateViewHolder(this, 0);
			adapter.onBindViewHolder(holder, i);
			holder.itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickListener != null) {
						clickListener.onClick(holder);
					}
				}
			});
			addView(holder.itemView);
			if (holder.itemView instanceof OnCenterProximityListener) {
				OnCenterProximityListener row = (OnCenterProximityListener) holder.itemView;
				if (i == 0) {
					row.onCenterPosition(false);
				} else {
					row.onNonCenterPosition(false);
				}
			}
		}
	}
}
