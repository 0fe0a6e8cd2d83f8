package com.obmetra.ipc_wear_proxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

/**
 * The app keeps its connections and handlers in statics, which outlive a Robolectric test: each
 * test starts from new ones, with an empty link.
 */
class TestSupport {
	static void reset() throws Exception {
		Wearable.NodeApi.pairedNodes.clear();
		Wearable.MessageApi.sent.clear();
		// The singletons are dropped so the next getSingleton builds new ones on the fresh link.
		HandheldWatchUtils.g_singleton = null;
		WearWatchUtils.g_singleton = null;
		// g_arrHandlers is not visible here, so it is cleared through reflection.
		java.lang.reflect.Field handlers = MessageHandler.class.getDeclaredField("g_arrHandlers");
		handlers.setAccessible(true);
		handlers.set(null, null);
		IpcAppBroadcastReceiver.getListeners().clear();
		// Reads the IPC app info again, so a file written by one test does not carry into the
		// next.
		IpcAppUtils.forceReloadAppInfo();
	}

	static void pair(String strId, String strName) {
		Wearable.NodeApi.pairedNodes.add(new Node(strId, strName));
	}

	/** Runs the main looper until the condition holds, as the app's own threads post to it. */
	static void waitFor(BooleanSupplier condition) {
		// 500 rounds of 10 ms gives about five seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			// Idles before each check, so work another thread posted since the last round runs
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	/** The last message sent to the node whose path starts with the prefix, or null. */
	static MessageApi.Sent sent(String strNodeId, String strPathPrefix) {
		MessageApi.Sent output = null;
		for (MessageApi.Sent message : Wearable.MessageApi.sent) {
			// The scan does not stop at the first match, so the latest matching message wins.
			if (message.nodeId.equals(strNodeId) && message.path.startsWith(strPathPrefix)) {
				output = message;
			}
		}
		return output;
	}

	static MessageApi.Sent waitForSent(String strNodeId, String strPathPrefix) {
		waitFor(() -> sent(strNodeId, strPathPrefix) != null);
		// The wait only shows that a match exists, so the match is looked up again.
		return sent(strNodeId, strPathPrefix);
	}

	/**
	 * Sends the ordered broadcast as the IPC app does and answers the Result extra that the
	 * receiver set. The receiver aborts the broadcast, after which Robolectric, unlike Android,
	 * skips the sender's result receiver: so the result is read off the receiver itself.
	 */
	static int orderedBroadcastResult(String strAction) {
		Application app = RuntimeEnvironment.getApplication();
		// No result receiver is passed, and the result is read from the registered receiver
		// instead.
		app.sendOrderedBroadcast(new Intent(strAction), null);
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof IpcAppBroadcastReceiver) {
				// getResultExtras(true) never gives null, and -99 marks a receiver that set no
				// Result extra.
				return wrapper.broadcastReceiver.getResultExtras(true).getInt("Result", -99);
			}
		}
		throw new AssertionError("IpcAppBroadcastReceiver is not registered");
	}
}
