/*
 * Shows live frames from the one camera named by the CameraInfo intent extra, and sends relay and
 * preset commands to it. On resume it registers as a listener with the frame, relay and preset
 * handlers and starts a frame request on a background thread. Each frame response then requests
 * the next frame, which forms a polling loop that lasts until the pause. On pause it unregisters,
 * sends a logout on a background thread and finishes itself. Responses are filtered by the paused
 * flag and the camera id, and views are changed through runOnUiThread.
 */
package com.obmetra.ipc_wear_proxy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmetra.ipc_wear_proxy.messages.CameraGetBitmapHandler;
import com.obmetra.ipc_wear_proxy.messages.CameraLogoutHandler;
import com.obmetra.ipc_wear_proxy.messages.CameraPresetHandler;
import com.obmetra.ipc_wear_proxy.messages.CameraRelayHandler;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

public class CameraViewActivity extends BaseActivity
								implements CameraGetBitmapHandler.ResponseListener,
										CameraRelayHandler.ResponseListener,
										CameraPresetHandler.ResponseListener {
	static final String TAG = CameraViewActivity.class.getSimpleName();
	static final String EXTRA_CAMERA_INFO = "cameraInfo";
	/**
	 * Callers should launch through this so the extra is present, because onCreate dereferences it
	 * without a check.
	 */
	public static Intent createLaunchIntent(Activity activity, CameraInfo camInfo) {
		Intent i = new Intent(activity, CameraViewActivity.class);
		i.putExtra(EXTRA_CAMERA_INFO, camInfo);
		return(i);
	}
	private ImageView _imgFrame;
	TextView _txtName;
	ImageButton _btnRelayOn, _btnRelayOff;
	Button _btnPreset1, _btnPreset2, _btnPreset3, _btnPreset4, _btnPreset5;
	private ViewGroup _layoutControlPanels;
	/**
	 * True when the last frame response carried an image; it gates showing the control panel.
	 */
	boolean _bLastImageValid;

	CameraInfo _camInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep the screen on while this activity is in the foreground.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.camera_view);
		_camInfo = (CameraInfo)getIntent().getSerializableExtra(EXTRA_CAMERA_INFO);
		_txtName = (TextView)findViewById(R.id.txtName);

		_imgFrame = (ImageView)findViewById(R.id.imgFrame);
		_layoutControlPanels = (ViewGroup)findViewById(R.id.layoutControlPanels);

		_btnRelayOn = (ImageButton)findViewById(R.id.btnRelayOn);
		_btnRelayOff = (ImageButton)findViewById(R.id.btnRelayOff);
		_btnPreset1 = (Button)findViewById(R.id.p1);
		_btnPreset2 = (Button)findViewById(R.id.p2);
		_btnPreset3 = (Button)findViewById(R.id.p3);
		_btnPreset4 = (Button)findViewById(R.id.p4);
		_btnPreset5 = (Button)findViewById(R.id.p5);

		_txtName.setText(_camInfo._strCameraName);

		_imgFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean bVisible = _layoutControlPanels.getVisibility()==View.VISIBLE;
				// A tap can always hide the panel but can show it only after a valid frame. For
				// example, with a placeholder frame and the panel hidden, a tap does nothing.
				if (bVisible || _bLastImageValid) {
					_layoutControlPanels.setVisibility(
												bVisible? View.INVISIBLE : View.VISIBLE);
				}
			}
		});

		// Buttons get listeners even when disabled for a camera without relay or preset support;
		// being disabled keeps them from firing.
		_btnRelayOn.setEnabled(_camInfo._bHasRelay);
		hookRelayButton(_btnRelayOn, true);

		_btnRelayOff.setEnabled(_camInfo._bHasRelay);
		hookRelayButton(_btnRelayOff, false);

		_btnPreset1.setEnabled(_camInfo._bHasPreset);
		hookPresetButton(_btnPreset1, 1);

		_btnPreset2.setEnabled(_camInfo._bHasPreset);
		hookPresetButton(_btnPreset2, 2);

		_btnPreset3.setEnabled(_camInfo._bHasPreset);
		hookPresetButton(_btnPreset3, 3);

		_btnPreset4.setEnabled(_camInfo._bHasPreset);
		hookPresetButton(_btnPreset4, 4);

		_btnPreset5.setEnabled(_camInfo._bHasPreset);
		hookPresetButton(_btnPreset5, 5);
	}
	void hookRelayButton(ImageButton btn, final boolean bRelayValue) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The request is sent off the UI thread, and the toast below appears at once,
				// before any reply; a failure reply shows a later toast through
				// notifyRelayResponse.
				Thread t = new Thread() {
					public void run() {
						CameraRelayHandler.initiateRequest(getApplicationContext(),
													_camInfo._iCameraId, bRelayValue);
					}
				};
				t.start();
				Toast t2 = Toast.makeText(CameraViewActivity.this,
										R.string.camera_view_relay_initiated,
										Toast.LENGTH_LONG);
				t2.setGravity(Gravity.BOTTOM, 0, 0);
				t2.show();
			}
		});
	}
	/**
	 *
	 * @param btn
	 * @param iPreset [1-5]
	 */
	void hookPresetButton(Button btn, final int iPreset) {
		// Each button's listener captures its own preset number, so buttons 1 to 5 send 1 to 5.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Thread t = new Thread() {
					public void run() {
						CameraPresetHandler.initiateRequest(getApplicationContext(),
														_camInfo._iCameraId, iPreset);
					}
				};
				t.start();
				Toast t2 = Toast.makeText(CameraViewActivity.this,
										R.string.camera_view_preset_initiated,
										Toast.LENGTH_LONG);
				t2.setGravity(Gravity.BOTTOM, 0, 0);
				t2.show();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Hidden on every resume, so it reappears only on a tap after a valid frame.
		_layoutControlPanels.setVisibility(View.INVISIBLE);

		CameraGetBitmapHandler getBitmapHandler =
				MessageHandler.getHandler(CameraGetBitmapHandler.class);
		// All three listeners are registered before the first frame request is started below.
		getBitmapHandler.addListener(this);

		CameraRelayHandler relayHandler =
				MessageHandler.getHandler(CameraRelayHandler.class);
		relayHandler.addListener(this);

		CameraPresetHandler presetHandler =
				MessageHandler.getHandler(CameraPresetHandler.class);
		presetHandler.addListener(this);

		// Starts the frame polling loop; each later request comes from notifyBitmapResponse.
		Thread t = new Thread() {
			public void run() {
				CameraGetBitmapHandler.initiateRequest(getApplicationContext(),
													_camInfo._iCameraId);
			}
		};
		t.start();
	}
	@Override
	protected void onPause() {
		super.onPause();

		CameraGetBitmapHandler getBitmapHandler =
				MessageHandler.getHandler(CameraGetBitmapHandler.class);
		// Once removed, this activity gets no more frame responses, so no further requests are
		// made and the loop stops.
		getBitmapHandler.removeListener(this);

		CameraRelayHandler relayHandler =
				MessageHandler.getHandler(CameraRelayHandler.class);
		relayHandler.removeListener(this);

		CameraPresetHandler presetHandler =
				MessageHandler.getHandler(CameraPresetHandler.class);
		presetHandler.removeListener(this);

		Thread t = new Thread() {
			public void run() {
				CameraLogoutHandler.initiateRequest(getApplicationContext());
			}
		};
		t.start();
		// Finished on every pause, so this screen never resumes and seeing the camera again needs
		// a fresh launch from the list.
		finish();
	}

	@Override
	public void notifyBitmapResponse(final int iCameraId, Bitmap image) {
		// Drops responses that arrive after the pause or that belong to another camera id.
		if (!_bIsPaused
			&&	_camInfo!=null && _camInfo._iCameraId==iCameraId) {

			// A null image marks the frame invalid and shows the not_available drawable instead.
			_bLastImageValid = (image!=null);
			if (image == null) {
				image = BitmapFactory.decodeResource(getResources(), R.drawable.not_available);
			}
			final Bitmap imageToSet = image;

			// The callback may run off the UI thread, so the view is updated through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_imgFrame.setImageBitmap(imageToSet);
				}
			});
			// request the next frame
			CameraGetBitmapHandler.initiateRequest(getApplicationContext(),
													_camInfo._iCameraId);
		}
	}
	@Override
	public void notifyRelayResponse(final int iCameraId, final boolean bRelayResult) {
		if (!_bIsPaused
			&&	_camInfo!=null && _camInfo._iCameraId==iCameraId) {

			// Success is silent; only a failure produces a toast.
			if (bRelayResult) {

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast t2 = Toast.makeText(CameraViewActivity.this,
												R.string.camera_view_relay_failed,
												Toast.LENGTH_LONG);
						t2.setGravity(Gravity.BOTTOM, 0, 0);
						t2.show();
					}
				});
			}
		}
	}
	@Override
	public void notifyPresetResponse(final int iCameraId, final boolean bPresetResult) {
		if (!_bIsPaused
			&&	_camInfo!=null && _camInfo._iCameraId==iCameraId) {

			// Success is silent; only a failure shows the preset-failed toast.
			if (bPresetResult) {

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast t2 = Toast.makeText(CameraViewActivity.this,
												R.string.camera_view_preset_failed,
												Toast.LENGTH_LONG);
						t2.setGravity(Gravity.BOTTOM, 0, 0);
						t2.show();
					}
				});
			}
		}
	}
}
