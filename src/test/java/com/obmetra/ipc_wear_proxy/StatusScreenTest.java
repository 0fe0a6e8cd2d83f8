/*
 * Checks what MainHandheldActivity shows as the watch link and the IPC app change: names and
 * status text, the refresh menu item, the launch button and the debug line. Tests start from reset
 * statics and pair a watch only when they need one. They then run the main looper until the screen
 * catches up.
 */
package com.obmetra.ipc_wear_proxy;

import static com.obmetra.ipc_wear_proxy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;

import ipcapp.IpcAppStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
	MainHandheldActivity _activity;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	String text(int id) {
		return ((TextView) _activity.findViewById(id)).getText().toString();
	}

	void startConnected() {
		pair("watch-1", "Wrist");
		_activity = Robolectric.buildActivity(MainHandheldActivity.class).setup().get();
		// The watch name appears only once the asynchronous connection finishes, so this waits for
		// it.
		waitFor(() -> text(R.id.txtWearName).equals("Wrist"));
	}

	@Test
	public void showsIpcAppWatchNameAndStatus() {
		startConnected();
		assertEquals("IP Cam Viewer Pro", text(R.id.txtIpcName));
		assertEquals("Connected to wear device 'Wrist'.", text(R.id.txtStatus));
	}

	@Test
	public void refreshReconnectsAfterNoWatchWasFound() {
		_activity = Robolectric.buildActivity(MainHandheldActivity.class).setup().get();
		// With nothing paired, the status reports that no watch was found and the name stays
		// empty.
		waitFor(() -> text(R.id.txtStatus).startsWith("No wear device found."));
		assertEquals("", text(R.id.txtWearName));

		pair("watch-1", "Wrist");
		// The watch is paired only after the failure, so only the refresh item's reconnect can
		// find it.
		assertTrue(shadowOf(_activity).clickMenuItem(R.id.action_refresh));
		waitFor(() -> text(R.id.txtWearName).equals("Wrist"));
	}

	@Test
	public void launchButtonSendsLaunchAppToTheWatch() {
		startConnected();
		_activity.findViewById(R.id.btnLaunch).performClick();
		waitForSent("watch-1", "/v1/launchApp");
	}

	@Test
	public void launchWearAppBroadcastShowsItsResultOnTheDebugLine() {
		startConnected();
		assertEquals(1, orderedBroadcastResult(IpcAppBroadcastReceiver.ACTION_LAUNCH_WEAR_APP));
		// The debug line shows the broadcast's result code.
		assertEquals("Launch wear app = 1", text(R.id.txtDebug));
		assertNotNull(sent("watch-1", "/v1/launchApp"));
	}

	@Test
	public void logoutRequestAndResultShowOnTheDebugLine() {
		new IpcAppStandIn("com.obmetra.WebCamViewerPaid").register(RuntimeEnvironment.getApplication());
		startConnected();
		HandheldListenerService service = Robolectric.setupService(HandheldListenerService.class);

		service.onMessageReceived(new MessageEvent("watch-1", "/v1/camera/logout", null));
		// The request text shows at once, before the IPC app's answer arrives and replaces it.
		assertEquals("Wear request for logout", text(R.id.txtDebug));
		waitFor(() -> text(R.id.txtDebug).equals("App response to logout = 1"));
	}
}
