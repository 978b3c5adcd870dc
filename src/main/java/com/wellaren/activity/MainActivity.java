/*
 * Hosts one fragment at a time as the activity's whole content. refreshNavigation builds a new
 * account fragment for the configured forum module, and show hands that fragment its module id
 * after colouring the action bar. A successful result for request code 3 or 7 replaces the
 * fragment, so the new one loads again.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: the account screen of the forum module in the settings.
 */
public final class MainActivity extends AppCompatActivity {
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshNavigation();
	}

	/** Shows the account screen anew. */
	public final void refreshNavigation() {
		show(this, new ForumAccountFragment(), ((ApplicationContext) getApplication()).settings.forumModuleId);
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: signed in, 7: signed up.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			refreshNavigation();
		}
	}

	/**
	 * Shows the fragment for the module as the activity's content, under an action bar in the settings' colour.
	 */
	public static void show(AppCompatActivity activity, Fragment fragment, long moduleId) {
		ApplicationContext appContext = (ApplicationContext) activity.getApplication();
		// Color.parseColor throws IllegalArgumentException when the settings string is not a
		// colour it can parse.
		activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.settings.theme.ActionBarBgColor)));
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", moduleId);
		fragment.setArguments(arguments);
		// replace drops whatever fragment the content held, so calling show again never stacks
		// screens.
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
