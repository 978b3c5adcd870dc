/*
 * Builds, once per process start, the settings and both services that every screen reaches by
 * casting getApplication(). The fields stay public and writable, so a colour can be swapped before
 * a screen reads it.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.amazigh.world.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.service.AuthService;
import com.wellaren.service.ForumService;

/**
 * The application: its settings, read at start from res/values/settings.xml, and the services the screens use.
 */
public final class ApplicationContext extends Application {
	public Settings settings;
	public ForumService forumService;
	public AuthService authService;

	@Override
	public final void onCreate() {
		super.onCreate();
		// Fresco must be initialized before any drawee view is inflated, so it runs first.
		Fresco.initialize(this);
		Resources resources = getResources();
		settings = new Settings();
		settings.theme.PrimaryBgColor = resources.getString(R.string.PrimaryBgColor);
		settings.theme.ActionBarBgColor = resources.getString(R.string.ActionBarBgColor);
		// The integer resource widens to long; MainActivity passes this id on to its fragment as
		// ARG_MODULE_ID.
		settings.forumModuleId = resources.getInteger(R.integer.forum_module_id);
		forumService = new ForumService(resources.getString(R.string.forum_url));
		authService = new AuthService(this);
	}

	/**
	 * The screens start activities on this context, outside any task of their own.
	 */
	@Override
	public final void startActivity(Intent intent) {
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}

	public static final class Settings {
		public final Theme theme = new Theme();
		public long forumModuleId;
	}

	public static final class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
