package com.dramelio.ihm.connection;

import android.app.Activity;

import com.dramelio.AppHarness;
import com.dramelio.ihm.alantenne.AlantenneFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {

	@Test
	public void firstStartShowsTheWelcomeScreen() {
		Activity screen = launch();
		assertEquals(AcceuilActivity.class, screen.getClass());
		assertTrue(visibleTexts(screen).contains("Connexion"));
	}

	@Test
	public void loginLandsOnAlantenne() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		assertTrue(currentFragment(nav) instanceof AlantenneFragment);
	}
}
