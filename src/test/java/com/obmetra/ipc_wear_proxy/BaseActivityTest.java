/*
 * Checks BaseActivity's static bookkeeping under Robolectric: closing every open screen from one
 * of them, and how the hooks and the from-background flag behave as an activity pauses and
 * resumes. The hooks are static, so each test clears them afterwards.
 */
package com.obmetra.ipc_wear_proxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@After
	public void tearDown() {
		// Clears the static hooks so one test's recorder does not hear the next test's activities.
		BaseActivity.setActivityHooks(null);
	}

	@Test
	public void closeAllActivitiesFinishesEveryOpenScreen() {
		BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
		BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();
		BaseActivity.closeAllActivities(first);
		// Runs pending main-looper work before the activities are checked for finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		// After every screen is closed, the flag says the next start comes from the background.
		assertTrue(BaseActivity.isStartingFromBackground());
	}

	@Test
	public void hooksHearResumeAndPauseAndTheBackgroundFlagFollowsTheMoves() {
		List<String> heard = new ArrayList<String>();
		BaseActivity.setActivityHooks(new BaseActivity.BaseActivityHooks() {
			@Override
			public void onResume(Activity activity) {
				heard.add("resume from background " + BaseActivity.isStartingFromBackground());
			}
			@Override
			public void onPause(Activity activity) {
				heard.add("pause");
			}
		});
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity activity = controller.get();

		// An activity start just before the pause makes the pause a move within the app, so the
		// flag stays false.
		activity.startActivity(new Intent(activity, MainWearActivity.class));
		controller.pause();
		assertFalse(BaseActivity.isStartingFromBackground());

		// A pause with no activity start in between counts as going to the background, so the flag
		// turns true.
		controller.resume().pause();
		assertTrue(BaseActivity.isStartingFromBackground());
		controller.resume();
		assertFalse(BaseActivity.isStartingFromBackground());
		// The first entry comes from setup's own resume and is skipped. On the last resume the
		// hook hears true, yet the flag reads false right after, so the hook runs before the
		// resume clears the flag.
		assertEquals(Arrays.asList("pause", "resume from background false", "pause", "resume from background true"),
					heard.subList(1, heard.size()));
	}
}
