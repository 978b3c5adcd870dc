/*
 * Keeps credentials in the private shared preferences file "auth", with one key pair per module
 * id, so module 1 uses user_name_1 and password_1.
 */
package com.wellaren.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumModule;

/**
 * The user name and password stored for each forum module; null removes them.
 */
public final class AuthService {
	private final SharedPreferences preferences;

	public AuthService(Context context) {
		preferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
	}

	public final String getUserName(ForumModule module) {
		return preferences.getString("user_name_" + module.id, null);
	}

	public final String getPassword(ForumModule module) {
		return preferences.getString("password_" + module.id, null);
	}

	public final void setUserName(ForumModule module, String userName) {
		// apply() writes to disk in the background, but a later get in this process already sees
		// the new value.
		preferences.edit().putString("user_name_" + module.id, userName).apply();
	}

	public final void setPassword(ForumModule module, String password) {
		preferences.edit().putString("password_" + module.id, password).apply();
	}
}
