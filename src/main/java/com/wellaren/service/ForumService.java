/*
 * Wraps the forum's HTTP and JSON interface. Every public call goes through call, which sends any
 * session cookie and token it holds, posts a form when given one and keeps a new cookie from
 * Set-Cookie. Results land on the shared ForumModule from getModule rather than in return values,
 * except for getStatistics, which returns a Result.
 */
package com.wellaren.service;

import com.wellaren.common.ErrorLogger;
import com.wellaren.entity.forum.ForumConfig;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.entity.forum.ForumUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The app's client of the forum at the given URL: each call asks it over HTTP and reads its JSON answer. A session
 * is its cookie and token, sent with every call while held.
 */
public final class ForumService {
	private final String url;
	/**
	 * Read and written only inside the synchronized getModule.
	 */
	private final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
	/**
	 * Null until an answer sets a cookie; while it is null, call sends neither session header.
	 */
	public String sessionCookie;
	public String sessionToken;

	public ForumService(String url) {
		this.url = url;
	}

	/** The module of that id, made once and kept. */
	public final synchronized ForumModule getModule(long id) {
		ForumModule module = modules.get(id);
		if (module == null) {
			module = new ForumModule();
			module.id = id;
			module.url = url;
			modules.put(id, module);
		}
		return module;
	}

	public final void fetchConfig(long moduleId) throws IOException, JSONException {
		JSONObject answer = call("config", null);
		ForumConfig config = new ForumConfig();
		config.peopleEnabled = answer.optString("peopleEnabled", null);
		config.signUpEnabled = answer.optString("signUpEnabled", null);
		config.searchEnabled = answer.optString("searchEnabled", null);
		config.messagesEnabled = answer.optString("messagesEnabled", null);
		config.conversationsEnabled = answer.optString("conversationsEnabled", null);
		// The config is attached only after every flag has been read, so a failing call leaves the
		// module's previous config in place.
		getModule(moduleId).config = config;
	}

	public final boolean isSignedIn() {
		return sessionCookie != null;
	}

	/** Opens a session; a refusal throws with the forum's message. */
	public final void signIn(String userName, String password) throws IOException, JSONException {
		// Both fields are URL-encoded as UTF-8. Because succeeded throws before getString runs, a
		// refusal leaves sessionToken unchanged, though call has already kept any cookie the
		// refusing answer set.
		JSONObject answer = succeeded(call("signin", "name=" + URLEncoder.encode(String.valueOf(userName), "UTF-8")
				+ "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8")));
		sessionToken = answer.getString("token");
	}

	public final void fetchUser(long moduleId) throws IOException, JSONException {
		JSONObject answer = succeeded(call("user", null));
		ForumUser user = new ForumUser();
		// getLong and getString throw JSONException when id or name is missing, so the module
		// keeps its previous user.
		user.id = answer.getLong("id");
		user.name = answer.getString("name");
		user.avatarUrl = answer.optString("avatarUrl", null);
		getModule(moduleId).user = user;
	}

	/** Ends the session on the forum; false when the forum did not. */
	public final boolean syncAccount(long moduleId) {
		try {
			// The empty form still makes call send a POST, where null would not. Any failure,
			// network or JSON, is logged and reported as false instead of thrown.
			return call("signout", "").optBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public final Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject answer = call("statistics", null);
		Result<ForumStatistics> result = new Result<ForumStatistics>();
		// Unlike the other calls, a refusal does not throw here: a false success leaves data null
		// and passes the forum's message in errorMessage.
		result.success = answer.optBoolean("success");
		result.errorMessage = answer.optString("message", null);
		if (result.success) {
			result.data = new ForumStatistics();
			result.data.totalThreads = number(answer, "totalThreads");
			result.data.totalPosts = number(answer, "totalPosts");
			result.data.totalMembers = number(answer, "totalMembers");
			result.data.activeMembers = number(answer, "activeMembers");
			result.data.totalOnline = number(answer, "totalOnline");
			result.data.guestOnline = number(answer, "guestOnline");
		}
		return result;
	}

	private static Long number(JSONObject answer, String name) throws JSONException {
		// {"totalOnline":0} gives 0L, a missing key gives null, and a value that is not a number
		// throws JSONException.
		return answer.has(name) ? answer.getLong(name) : null;
	}

	private static JSONObject succeeded(JSONObject answer) throws IOException {
		if (!answer.optBoolean("success")) {
			throw new IOException(answer.optString("message"));
		}
		return answer;
	}

	/** Asks the forum at path, with a form when one is given, and keeps the session cookie it sets. */
	private JSONObject call(String path, String form) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		try {
			if (sessionCookie != null) {
				connection.setRequestProperty("Cookie", sessionCookie);
				connection.setRequestProperty("X-Session-Token", sessionToken);
			}
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes("UTF-8"));
			}
			// Codes from 400 up are read from the error stream, because getInputStream throws for
			// them; this lets a refused sign-in still return its JSON message.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Only the part before the first semicolon is kept, so "sid=abc; Path=/" becomes
				// "sid=abc"; an answer without Set-Cookie keeps the old cookie.
				sessionCookie = cookie.split(";")[0];
			}
			// The \\A delimiter makes next() return the whole body as one token; an empty body
			// throws NoSuchElementException.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			connection.disconnect();
		}
	}

	public static final class Result<T> {
		public boolean success;
		public T data;
		public String errorMessage;
	}
}
