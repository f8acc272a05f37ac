package com.dramelio.ihm.connection;

import android.app.Activity;

import com.dramelio.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

	@Test
	public void firstStartShowsTheWelcomeScreen() {
		Activity screen = launch();
		System.out.println(screen + " " + visibleTexts(screen));
		assertEquals(AcceuilActivity.class, screen.getClass());
	}
}
