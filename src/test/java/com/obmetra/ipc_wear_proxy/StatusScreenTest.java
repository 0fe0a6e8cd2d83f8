package com.obmetra.ipc_wear_proxy;

import static com.obmetra.ipc_wear_proxy.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusScreenTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	static String text(MainHandheldActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsIpcAppWatchNameAndStatus() {
		pair("watch-1", "Wrist");
		MainHandheldActivity activity = Robolectric.buildActivity(MainHandheldActivity.class).setup().get();
		waitFor(() -> text(activity, R.id.txtWearName).equals("Wrist"));
		assertEquals("IP Cam Viewer Pro", text(activity, R.id.txtIpcName));
		assertEquals("Connected to wear device 'Wrist'.", text(activity, R.id.txtStatus));
	}
}
