/*
 * Holds the state of one forum module and is shared by every caller, because
 * ForumService.getModule makes each id only once. fetchConfig and fetchUser fill in config and
 * user later.
 */
package com.wellaren.entity.forum;

import android.text.TextUtils;

/**
 * A forum as the app holds it: its URL, its config and the member signed in, each null until known.
 */
public final class ForumModule {
	public long id;
	public String url;
	public ForumConfig config;
	public ForumUser user;

	public final boolean isSignedIn() {
		return user != null;
	}

	public final boolean isUnconfigured() {
		return TextUtils.isEmpty(url);
	}

	/**
	 * Until a config has loaded, each of these checks reports its feature as off.
	 */
	public final boolean isSearchable() {
		return config != null && "1".equals(config.searchEnabled);
	}

	public final boolean canReadMessages() {
		return config != null && "1".equals(config.messagesEnabled);
	}

	public final boolean canReadConversations() {
		return config != null && "1".equals(config.conversationsEnabled);
	}
}
