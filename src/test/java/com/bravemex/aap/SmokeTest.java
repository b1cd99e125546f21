package com.bravemex.aap;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bravemex.aap.util.App;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void guestProfile() {
		App.getInstance().setAppContext(RuntimeEnvironment.getApplication());
		assertTrue(App.getInstance().getProfile().isAuto());
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
	}
}
