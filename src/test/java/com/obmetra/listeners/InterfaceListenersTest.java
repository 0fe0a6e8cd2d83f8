/*
 * Checks InterfaceListeners, whose fire object implements the listener interface and passes each
 * call on to the added listeners.
 */
package com.obmetra.listeners;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterfaceListenersTest {
	public interface Listener {
		void notifyChange(String str);
	}

	@Test
	public void fireReachesEveryListenerPastAFailingOneUntilClosed() {
		InterfaceListeners<Listener> listeners = new InterfaceListeners<Listener>(Listener.class);
		List<String> heard = new ArrayList<String>();
		listeners.addListener(str -> heard.add("first " + str));
		listeners.addListener(str -> {
			// A listener that throws must not stop the ones added after it.
			throw new IllegalStateException("broken listener");
		});
		listeners.addListener(str -> heard.add("third " + str));
		listeners.fire.notifyChange("a");
		// Listeners are called in the order they were added, and the thrown exception does not
		// reach the caller.
		assertEquals(Arrays.asList("first a", "third a"), heard);

		listeners.close();
		// After close, a newly added listener is not called and firing adds nothing, so the count
		// stays at two.
		listeners.addListener(str -> heard.add("late " + str));
		listeners.fire.notifyChange("b");
		assertEquals(2, heard.size());
	}
}
