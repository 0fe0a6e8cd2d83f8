/*
 * Runs the watch screens under Robolectric against a recorded link. Requests from the screens are
 * found among the sent messages. The phone's answers go to WearListenerService as message events
 * from one phone node. Tests cover the start screen's initialize and connect states, the camera
 * list, the camera view's frame loop and buttons, and what leaving a screen stops. Each test
 * starts from reset statics and pairs the phone only when it needs one.
 */
package com.obmetra.ipc_wear_proxy;

import static com.obmetra.ipc_wear_proxy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The watch screens as the link drives them: requests are read off the link, and the phone's
 * answers go to WearListenerService.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {
	static final String PHONE = "phone-1";
	Application _app;
	WearListenerService _service;

	@Before
	public void setUp() throws Exception {
		reset();
		_app = RuntimeEnvironment.getApplication();
		// One listener service per test receives every answer given through answer.
		_service = Robolectric.setupService(WearListenerService.class);
	}

	void answer(String strPath, byte[] data) {
		_service.onMessageReceived(new MessageEvent(PHONE, strPath, data));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void connectToPhone() {
		pair(PHONE, "Phone");
		WearWatchUtils.getSingleton(_app).connectToHandheldDevice();
		// Waits until the phone's node id is known, so screens opened after this can send to it at
		// once.
		waitFor(() -> WearWatchUtils.getSingleton(_app).getCurrentHandheldId() != null);
	}

	@Test
	public void startScreenInitializesTheProxyAndOpensTheList() {
		pair(PHONE, "Phone");
		MainWearActivity activity = Robolectric.buildActivity(MainWearActivity.class).setup().get();
		// The start screen sends the initialize request on its own once the phone is paired.
		waitForSent(PHONE, "/v1/initialize_proxy/request");
		answer("/v1/initialize_proxy/response", null);
		// A successful answer finishes the start screen, and the camera list is the next activity
		// started.
		waitFor(activity::isFinishing);
		assertEquals(_app.getString(R.string.status_initialized_proxy), text(activity, R.id.txtStatus));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListCamerasActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void startScreenWithoutAnAnswerShowsInitializeFailed() {
		pair(PHONE, "Phone");
		MainWearActivity activity = Robolectric.buildActivity(MainWearActivity.class).setup().get();
		String strFailed = _app.getString(R.string.status_initialize_proxy_failed);
		// With no answer, the status turns to the failed text and no next screen is started.
		waitFor(() -> text(activity, R.id.txtStatus).equals(strFailed));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void leavingTheStartScreenStopsInitializing() throws Exception {
		pair(PHONE, "Phone");
		ActivityController<MainWearActivity> controller = Robolectric.buildActivity(MainWearActivity.class).setup();
		waitForSent(PHONE, "/v1/initialize_proxy/request");
		controller.pause();
		// Sleeps over a second of real time and checks that no message was added, so a paused
		// start screen sends no more requests.
		int iSent = Wearable.MessageApi.sent.size();
		Thread.sleep(1200);
		assertEquals(iSent, Wearable.MessageApi.sent.size());
	}

	@Test
	public void startScreenShowsConnectingThenConnectFailed() {
		// No phone is paired, so the screen stays on the connecting text until a failure is
		// reported.
		MainWearActivity activity = Robolectric.buildActivity(MainWearActivity.class).setup().get();
		assertEquals(_app.getString(R.string.status_connecting), text(activity, R.id.txtStatus));
		// Calls the connection failure callback directly, and the status text changes before the
		// next line reads it.
		WearWatchUtils.getSingleton(_app).onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
		assertEquals(_app.getString(R.string.status_connect_failed), text(activity, R.id.txtStatus));
	}

	@Test
	public void listShowsTheCamerasAndATapOpensOne() {
		connectToPhone();
		ListCamerasActivity activity = Robolectric.buildActivity(ListCamerasActivity.class).setup().get();
		// The list screen shows a loading text until the phone answers.
		assertEquals(_app.getString(R.string.status_getting_cameras), text(activity, R.id.txtStatus));
		waitForSent(PHONE, "/v1/cameraList/request");
		// items with an unreadable id or name are left out
		answer("/v1/cameraList/response",
			"{1,Front+door,1,1}, {x,No+id,0,0}, {3,%zz,0,0}, {2,Yard,0,0}, ".getBytes());

		ViewGroup list = activity.findViewById(R.id.listCammeras);
		assertEquals(2, list.getChildCount());
		assertEquals("Front door", text(activity, R.id.name));
		// The first row's name is found by id from the activity, while the second is looked up
		// inside its own row.
		assertEquals("Yard", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		// Tapping a row opens the camera view with that row's camera passed as a serializable
		// extra.
		list.getChildAt(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		CameraInfo camera = (CameraInfo) started.getSerializableExtra(CameraViewActivity.EXTRA_CAMERA_INFO);
		assertEquals(2, camera._iCameraId);
		assertEquals(CameraViewActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void emptyListResponseShowsTheFailedText() {
		connectToPhone();
		ListCamerasActivity activity = Robolectric.buildActivity(ListCamerasActivity.class).setup().get();
		waitForSent(PHONE, "/v1/cameraList/request");
		// A null answer shows the failed text rather than an empty list.
		answer("/v1/cameraList/response", null);
		assertEquals(_app.getString(R.string.status_failed_get_cameras), text(activity, R.id.txtStatus));
	}

	/**
	 * Opens the camera view for camera 1 with relay and presets, and returns once the view has
	 * asked for its first frame.
	 */
	ActivityController<CameraViewActivity> cameraView() {
		connectToPhone();
		CameraInfo camera = new CameraInfo();
		camera._iCameraId = 1;
		camera._strCameraName = "Front door";
		camera._bHasRelay = true;
		camera._bHasPreset = true;
		Intent intent = new Intent(_app, CameraViewActivity.class)
							.putExtra(CameraViewActivity.EXTRA_CAMERA_INFO, camera);
		ActivityController<CameraViewActivity> output = Robolectric.buildActivity(CameraViewActivity.class, intent).setup();
		waitForSent(PHONE, "/v1/camera/getBitmap/request?cameraId=1");
		return output;
	}

	/** Answers a frame and waits for the request of the next one. */
	void answerFrame(byte[] data) {
		// Clears the log so the wait finds the next request, not the one just answered.
		Wearable.MessageApi.sent.clear();
		answer("/v1/camera/getBitmap/response?cameraId=1", data);
		waitForSent(PHONE, "/v1/camera/getBitmap/request?cameraId=1");
	}

	@Test
	public void cameraViewShowsFramesInALoopAndThePlaceholder() {
		CameraViewActivity activity = cameraView().get();
		assertEquals("Front door", text(activity, R.id.txtName));
		ImageView frame = activity.findViewById(R.id.imgFrame);
		View panels = activity.findViewById(R.id.layoutControlPanels);

		answerFrame(null);
		// A null frame shows the placeholder, 16 pixels wide, and a tap on it hides the control
		// panels.
		assertEquals(16, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
		frame.performClick();
		assertEquals(View.INVISIBLE, panels.getVisibility());

		// A 4x4 PNG encoded here is answered as the next frame and shown at that width; a tap then
		// shows the panels again.
		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);
		answerFrame(png.toByteArray());
		assertEquals(4, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
		frame.performClick();
		assertEquals(View.VISIBLE, panels.getVisibility());
	}

	@Test
	public void relayAndPresetButtonsSendRequestsAndFailuresShowAToast() {
		CameraViewActivity activity = cameraView().get();
		activity.findViewById(R.id.btnRelayOn).performClick();
		waitForSent(PHONE, "/v1/camera/doRelay/request?cameraId=1&relayValue=1");
		activity.findViewById(R.id.btnRelayOff).performClick();
		waitForSent(PHONE, "/v1/camera/doRelay/request?cameraId=1&relayValue=0");
		activity.findViewById(R.id.p5).performClick();
		waitForSent(PHONE, "/v1/camera/gotoPreset/request?cameraId=1&gotoPreset=5");

		// A result of 0 shows the matching failure toast.
		answer("/v1/camera/doRelay/response?cameraId=1&relayResult=0", null);
		assertEquals(_app.getString(R.string.camera_view_relay_failed), ShadowToast.getTextOfLatestToast());
		answer("/v1/camera/gotoPreset/response?cameraId=1&presetResult=0", null);
		assertEquals(_app.getString(R.string.camera_view_preset_failed), ShadowToast.getTextOfLatestToast());
		int iToasts = ShadowToast.shownToastCount();
		answer("/v1/camera/doRelay/response?cameraId=1&relayResult=1", null);
		// A relay result of 1 shows no toast.
		assertEquals(iToasts, ShadowToast.shownToastCount());
	}

	@Test
	public void leavingTheCameraViewLogsOutClosesAndStopsFrames() {
		ActivityController<CameraViewActivity> controller = cameraView();
		// Pausing the camera view sends logout, finishes the screen and sets the from-background
		// flag.
		controller.pause();
		waitForSent(PHONE, "/v1/camera/logout");
		assertTrue(controller.get().isFinishing());
		assertTrue(BaseActivity.isStartingFromBackground());

		Wearable.MessageApi.sent.clear();
		// A frame answer that arrives after leaving leads to no new frame request.
		answer("/v1/camera/getBitmap/response?cameraId=1", null);
		assertNull(sent(PHONE, "/v1/camera/getBitmap/request"));
	}
}
