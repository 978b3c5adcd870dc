/*
 * Filled by ForumService.getStatistics only on success; the boxed Long keeps a real 0 apart from
 * an absent figure.
 */
package com.wellaren.entity.forum;

/** A forum's statistics; a figure the forum does not give is null. */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
