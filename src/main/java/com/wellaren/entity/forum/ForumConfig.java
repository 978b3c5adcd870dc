/*
 * Filled by ForumService.fetchConfig; a key missing from its answer leaves that flag null.
 */
package com.wellaren.entity.forum;

/** A forum's config: each flag is "1" when on. */
public final class ForumConfig {
	public String peopleEnabled;
	public String signUpEnabled;
	public String searchEnabled;
	public String messagesEnabled;
	public String conversationsEnabled;
}
