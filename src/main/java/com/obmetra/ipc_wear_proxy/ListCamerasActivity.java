package com.obmetra.ipc_wear_proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obmetra.ipc_wear_proxy.messages.CameraListHandler;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the camera list once per instance and opens CameraViewActivity for the chosen entry.
 */
public class ListCamerasActivity extends BaseActivity
										implements CameraListHandler.ResponseListener {
	private TextView _txtStatus;
	private WearableListView _lvCameras;
	private ViewGroup _layoutLoading;
	Thread _threadGetCameras;
	List<CameraInfo> _cameras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep the screen on while this activity is in the foreground.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.list_cameras);
		_layoutLoading = (ViewGroup)findViewById(R.id.layoutLoading);
		_txtStatus = (TextView)findViewById(R.id.txtStatus);
		_lvCameras = (WearableListView)findViewById(R.id.listCammeras);
		_lvCameras.setClickListener(new WearableListView.ClickListener() {
			@Override
			public void onClick(WearableListView.ViewHolder v) {
				// The tag is the list position set in onBindViewHolder, so it indexes straight
				// into _cameras.
				int iPosition = (Integer)v.itemView.getTag();
				CameraInfo camInfo = _cameras.get(iPosition);
				Intent i = CameraViewActivity.createLaunchIntent(ListCamerasActivity.this,
																camInfo);
				startActivity(i);
			}
			@Override
			public void onTopEmptyRegionClick() {
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();

		CameraListHandler cameraListHandler =
				MessageHandler.getHandler(CameraListHandler.class);
		cameraListHandler.addListener(this);

		// The list is requested only once, even across repeated resumes; a later resume reuses the
		// result.
		if (_cameras==null && _threadGetCameras==null) {
			_txtStatus.setText(R.string.status_getting_cameras);
			_threadGetCameras = new Thread() {
				public void run() {
					CameraListHandler.initiateRequest(getApplicationContext());
				}
			};
			_threadGetCameras.start();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		CameraListHandler cameraListHandler =
				MessageHandler.getHandler(CameraListHandler.class);
		cameraListHandler.removeListener(this);

		// If the request is still running when paused, it is interrupted and this activity closes;
		// it also closes when leaving the app or when no list arrived.
		if (_threadGetCameras!=null && _threadGetCameras.isAlive()) {
			_threadGetCameras.interrupt();
			finish();
		} else if (isBackgrounding() || _cameras==null) {
			finish();
		}
	}
	@Override
	public void notifyCameraListResponse(final List<CameraInfo> cameras) {
		final ArrayList<String> arrNames = new ArrayList<String>();
		// A null list means the request failed; _cameras stays as before and the status text
		// reports the failure.
		if (cameras != null) {
			_cameras = cameras;

			for (CameraInfo info:cameras) {
				arrNames.add(info._strCameraName);
			}
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (cameras == null) {
					_txtStatus.setText(R.string.status_failed_get_cameras);
				} else {
					_layoutLoading.setVisibility(View.GONE);
					ItemAdapter adapter = new ItemAdapter(ListCamerasActivity.this,
													arrNames.toArray(new String[0]));
					_lvCameras.setAdapter(adapter);
				}
			}
		});
	}

	private static final class ItemAdapter
									extends WearableListView.Adapter {
		private String[] mDataset;
		private final Context mContext;
		private final LayoutInflater mInflater;
		// Provide a suitable constructor (depends on the kind of dataset)
		public ItemAdapter(Context context, String[] dataset) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mDataset = dataset;
		}
		// Provide a reference to the type of views you're using
		public static class ItemViewHolder extends
											WearableListView.ViewHolder {
			private TextView textView;
			public ItemViewHolder(View itemView) {
				super(itemView);
				// find the text view within the custom item's layout
				textView = (TextView) itemView.findViewById(R.id.name);
			}
		}
		// Create new views for list items
		// (invoked by the WearableListView's layout manager)
		@Override
		public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent,
															int viewType) {
			// Inflate our custom layout for list items
			return new ItemViewHolder(mInflater.inflate(R.layout.list_cameras_item, null));
		}
		// Replace the contents of a list item
		// Instead of creating new views, the list tries to recycle existing ones
		// (invoked by the WearableListView's layout manager)
		@Override
		public void onBindViewHolder(WearableListView.ViewHolder holder,
				int position) {
			// retrieve the text view
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			TextView view = itemHolder.textView;
			// replace text contents
			view.setText(mDataset[position]);
			// replace list item's metadata
			holder.itemView.setTag(position);
		}
		// Return the size of your dataset
		// (invoked by the WearableListView's layout manager)
		@Override
		public int getItemCount() {
			// Matches the names given at construction; no items leaves an empty list.
			return mDataset.length;
		}
	}
}
