/*
 * Drives one launch under Robolectric and prints the labels, without values, of both cards; it
 * asserts nothing.
 */
package com.wellaren;

import android.app.Activity;

import com.amazigh.world.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as the launcher would, against the forum at the settings' URL (start the stand-in
 * first: README), lets the first load finish and prints the rows of both cards. Not a test: run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumLauncher {
	@Test
	public void start() throws Exception {
		// startMain gives up after about five seconds without failing, so the printed rows may
		// come from a load that is still running.
		Activity activity = StandIn.startMain();
		System.out.println("Account card: " + StandIn.rows(activity, R.id.card_account, false));
		System.out.println("Forum card: " + StandIn.rows(activity, R.id.card_forum, false));
	}
}
