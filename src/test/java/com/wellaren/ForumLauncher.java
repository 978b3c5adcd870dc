package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amazigh.world.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as the launcher would, against the forum at the settings' URL (start the stand-in
 * first: README), lets the first load finish and prints the rows of both cards. Not a test: run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumLauncher {
	@Test
	public void start() throws Exception {
		StandIn.prepare();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		for (int i = 0; i < 500 && activity.findViewById(R.id.card_account).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("Account card: " + StandIn.rows(activity, R.id.card_account, false));
		System.out.println("Forum card: " + StandIn.rows(activity, R.id.card_forum, false));
	}
}
