/*
 * Built by ForumService.fetchUser, which leaves avatarUrl null when the answer has none.
 */
package com.wellaren.entity.forum;

/** The member signed in to a forum. */
public final class ForumUser {
	public long id;
	public String name;
	public String avatarUrl;
}
