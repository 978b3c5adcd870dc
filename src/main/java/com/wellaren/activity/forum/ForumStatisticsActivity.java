/*
 * Reuses MainActivity.show, so the statistics fragment gets the same action bar colour and its
 * module id as ARG_MODULE_ID; a missing extra gives module 0.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** Shows the statistics of the module in ARG_MODULE_ID. */
public final class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.show(this, new ForumStatisticsFragment(), getIntent().getLongExtra("ARG_MODULE_ID", 0));
	}
}
