package com.obmetra.ipc_wear_proxy;

import static com.obmetra.ipc_wear_proxy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.ipc_wear_proxy.messages.CameraListHandler;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

import ipcapp.IpcAppStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone half as the link drives it: the watch's messages go to HandheldListenerService, the
 * IPC app answers its broadcasts, and the answers go back to the asking watch.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRelayTest {
	static final String WATCH = "watch-1";
	static final String IPC_PACKAGE = "com.obmetra.WebCamViewerPaid";
	Application _app;
	HandheldListenerService _service;

	@Before
	public void setUp() throws Exception {
		reset();
		_app = RuntimeEnvironment.getApplication();
		pair(WATCH, "Wrist");
		// Connects before the service is set up and waits until the current watch id is known, so
		// replies have a node to go to.
		HandheldWatchUtils.getSingleton(_app).connectToWearDevice();
		waitFor(() -> HandheldWatchUtils.getSingleton(_app).getCurrentWearId() != null);
		_service = Robolectric.setupService(HandheldListenerService.class);
	}

	void registerIpcApp() {
		// Camera 1 has relay and presets and a name with a comma. Camera 2 has neither, and its
		// name has braces, the characters that delimit the list's wire format.
		new IpcAppStandIn(IPC_PACKAGE)
			.addCamera(1, "Front door, left", true, true)
			.addCamera(2, "Yard {north}", false, false)
			.register(_app);
	}

	MessageApi.Sent request(String strPath, String strResponsePath) {
		// Clears earlier messages so the wait below can only match a reply to this request.
		Wearable.MessageApi.sent.clear();
		_service.onMessageReceived(new MessageEvent(WATCH, strPath, null));
		// Matches on a path prefix, so callers can check replies whose paths carry query values.
		return waitForSent(WATCH, strResponsePath);
	}

	@Test
	public void cameraListReachesTheWatchThatAsked() {
		registerIpcApp();
		MessageApi.Sent response = request("/v1/cameraList/request", "/v1/cameraList/response");

		// the watch half reads back every camera, names and flags intact
		List<CameraInfo> cameras = new ArrayList<CameraInfo>();
		// Collects what the watch-side camera list handler parses, so the round trip through both
		// halves is checked.
		MessageHandler.getHandler(CameraListHandler.class).addListener(cameras::addAll);
		Robolectric.setupService(WearListenerService.class)
			.onMessageReceived(new MessageEvent("phone-1", response.path, response.data));
		assertEquals(2, cameras.size());
		assertEquals("Front door, left", cameras.get(0)._strCameraName);
		assertTrue(cameras.get(0)._bHasRelay && cameras.get(0)._bHasPreset);
		assertEquals(2, cameras.get(1)._iCameraId);
		assertEquals("Yard {north}", cameras.get(1)._strCameraName);
		assertFalse(cameras.get(1)._bHasRelay || cameras.get(1)._bHasPreset);
	}

	@Test
	public void cameraListWithoutAnAnswerStillRespondsWithNoData() {
		// With no IPC app registered, the reply still goes out, carrying null data.
		assertNull(request("/v1/cameraList/request", "/v1/cameraList/response").data);
	}

	@Test
	public void frameGoesBackWithItsCameraId() {
		registerIpcApp();
		MessageApi.Sent response = request("/v1/camera/getBitmap/request?cameraId=2",
											"/v1/camera/getBitmap/response");
		// The response path repeats the requested camera id, and the data must decode as an image.
		assertEquals("/v1/camera/getBitmap/response?cameraId=2", response.path);
		assertNotNull(BitmapFactory.decodeByteArray(response.data, 0, response.data.length));
	}

	@Test
	public void relayAndPresetResultsAreInTheResponsePath() {
		registerIpcApp();
		assertEquals("/v1/camera/doRelay/response?cameraId=1&relayResult=1",
			request("/v1/camera/doRelay/request?cameraId=1&relayValue=1", "/v1/camera/doRelay/").path);
		assertEquals("/v1/camera/doRelay/response?cameraId=2&relayResult=0",
			request("/v1/camera/doRelay/request?cameraId=2&relayValue=1", "/v1/camera/doRelay/").path);
		assertEquals("/v1/camera/gotoPreset/response?cameraId=1&presetResult=1",
			request("/v1/camera/gotoPreset/request?cameraId=1&gotoPreset=3", "/v1/camera/gotoPreset/").path);
		assertEquals("/v1/camera/gotoPreset/response?cameraId=2&presetResult=0",
			request("/v1/camera/gotoPreset/request?cameraId=2&gotoPreset=3", "/v1/camera/gotoPreset/").path);
	}

	@Test
	public void initializeProxyIsAnsweredOnlyOnceConnected() {
		HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(_app);
		watchUtils.disconnect();
		_service.onMessageReceived(new MessageEvent(WATCH, "/v1/initialize_proxy/request", null));
		// While disconnected, the request gets no reply at all.
		assertNull(sent(WATCH, "/v1/initialize_proxy/response"));

		// Once the watch id is back, the same request is answered; request fails the test through
		// waitFor if no reply comes.
		waitFor(() -> watchUtils.getCurrentWearId() != null);
		request("/v1/initialize_proxy/request", "/v1/initialize_proxy/response");
	}

	void installLauncher(String strPackage) {
		ComponentName component = new ComponentName(strPackage, strPackage + ".Main");
		// Registers an activity with a MAIN/LAUNCHER filter in Robolectric's package manager, so
		// the package has a launch intent.
		shadowOf(_app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(_app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	String launchAppStarts() {
		_service.onMessageReceived(new MessageEvent(WATCH, "/v1/launchApp", null));
		// Reads the next activity the app started, or null when launchApp started none.
		Intent started = shadowOf(_app).getNextStartedActivity();
		return (started == null) ? null : started.getComponent().getPackageName();
	}

	@Test
	public void launchAppStartsTheIpcAppNamedByItsFile() throws Exception {
		// Nothing is started while no launcher for the IPC package is installed.
		assertNull(launchAppStarts());
		installLauncher(IPC_PACKAGE);
		assertEquals(IPC_PACKAGE, launchAppStarts());

		File file = new File(Environment.getExternalStorageDirectory(), "IpCamViewer/ipc4wear.txt");
		file.getParentFile().mkdirs();
		// A file naming another package makes launchApp start that one instead, but only after the
		// cached app info is reloaded.
		Files.write(file.toPath(), "AppPackage = com.example.other\r\n".getBytes("UTF-8"));
		IpcAppUtils.forceReloadAppInfo();
		installLauncher("com.example.other");
		assertEquals("com.example.other", launchAppStarts());
	}

	@Test
	public void broadcastsFromTheIpcAppReturnTheirResult() {
		// Each broadcast's result is read off the receiver's result extras: 1 while a watch is
		// connected.
		assertEquals(1, orderedBroadcastResult(IpcAppBroadcastReceiver.ACTION_INITIALIZE_PROXY));
		assertEquals(1, orderedBroadcastResult(IpcAppBroadcastReceiver.ACTION_LAUNCH_WEAR_APP));
		// The launch broadcast also sends launchApp to the watch.
		assertNotNull(sent(WATCH, "/v1/launchApp"));

		HandheldWatchUtils.getSingleton(_app).disconnect();
		// Clearing the pairs too means no watch can be found again. Launching then returns 0 and
		// initializing returns 2.
		Wearable.NodeApi.pairedNodes.clear();
		assertEquals(0, orderedBroadcastResult(IpcAppBroadcastReceiver.ACTION_LAUNCH_WEAR_APP));
		assertEquals(2, orderedBroadcastResult(IpcAppBroadcastReceiver.ACTION_INITIALIZE_PROXY));
	}
}
