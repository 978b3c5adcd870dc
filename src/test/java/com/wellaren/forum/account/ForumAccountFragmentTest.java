/*
 * Tests the forum account screen end to end. Each test starts MainActivity against the StandIn
 * server, whose data it may change first, and waits on the cards' rows through StandIn helpers.
 * Credentials stored for module 1, the module the intent extras carry, decide whether a load signs
 * in. Screens opened from most rows are read from the application, which starts them; sign-in and
 * sign-up are started for a result on the host activity. Robolectric gives each test a fresh
 * application, so settings changes stay within one test.
 */
package com.wellaren.forum.account;

import static com.wellaren.StandIn.assertTheme;
import static com.wellaren.StandIn.awaitRows;
import static com.wellaren.StandIn.click;
import static com.wellaren.StandIn.icon;
import static com.wellaren.StandIn.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazigh.world.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.StandIn;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.service.ForumService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	@Rule
	public final StandIn forum = new StandIn();
	/**
	 * This is the test's ApplicationContext, already through onCreate, so its services and
	 * settings are the ones the screens use.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

	private ForumModule store(String userName, String password) {
		// getModule returns the same object the screens hold, and credentials stored under it are
		// what the account screen signs in with when it loads.
		ForumModule module = app.forumService.getModule(1);
		app.authService.setUserName(module, userName);
		app.authService.setPassword(module, password);
		return module;
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title)).getText().toString();
	}

	/** The search item of the menu made anew. */
	private static MenuItem search(MainActivity activity) {
		// Invalidating the menu and idling the looper rebuild the options menu, so its visibility
		// and icons reflect the latest load.
		activity.supportInvalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
	}

	@Test
	public void startShowsTheCardsOfTheStandIn() throws Exception {
		MainActivity activity = startMain();
		// With no stored credentials the card offers only the signed-out rows, and the title falls
		// back to Account.
		awaitRows(activity, R.id.card_account, false, "Sign in", "Sign up");
		awaitRows(activity, R.id.card_forum, false, "People", "Statistics");
		assertEquals("Account", title(activity));
		SimpleDraweeView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
		assertTrue(avatar.getVisibility() == View.VISIBLE && avatar.getController() != null);
	}

	@Test
	public void loadSignsInWithTheStoredCredentialsAndFadesTheProgressOut() throws Exception {
		store("amina", "tafat");
		MainActivity activity = startMain();
		awaitRows(activity, R.id.card_account, false, "Messages", "Conversations", "Profile", "Sign out");
		awaitRows(activity, R.id.card_forum, false, "People", "Statistics");
		assertEquals("amina", title(activity));
		// Advancing the main looper by a second lets the progress view finish hiding before its
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void rowsFollowTheConfigAndTheSignIn() throws Exception {
		// The flags are set before startMain, so the first load already sees them; searchEnabled
		// stays on.
		for (String flag : new String[] {"signUpEnabled", "peopleEnabled", "messagesEnabled", "conversationsEnabled"}) {
			forum.data.setProperty(flag, "0");
		}
		MainActivity activity = startMain();
		awaitRows(activity, R.id.card_account, false, "Sign in");
		awaitRows(activity, R.id.card_forum, false, "Statistics");
		store("yuba", "aman");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Once signed in, the disabled messages and conversations rows stay hidden, but People
		// shows again whatever peopleEnabled says.
		awaitRows(activity, R.id.card_account, false, "Profile", "Sign out");
		awaitRows(activity, R.id.card_forum, false, "People", "Statistics");
	}

	@Test
	public void onlyExactlyDarkGivesTheDarkLayouts() throws Exception {
		// The settings are changed after onCreate read them but before each start; only the exact
		// string DARK selects the dark colours, and dark falls back to the light ones.
		app.settings.theme.PrimaryBgColor = "DARK";
		assertTheme(startMain(), R.id.card_account, 0xFF212121, Color.WHITE, R.color.theme_dark_title);
		app.settings.theme.PrimaryBgColor = "dark";
		assertTheme(startMain(), R.id.card_account, 0xFFEEEEEE, 0xFF212121, R.color.theme_light_title);
	}

	@Test
	public void submittedSearchStartsTheSearchScreenAndCollapses() throws Exception {
		MainActivity activity = startMain();
		MenuItem search = search(activity);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_white_24dp, icon(activity, R.id.menu_search));
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("tifinagh", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("tifinagh", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void searchShowsWhenSearchableOrSignedInWithIconsByContrast() throws Exception {
		forum.data.setProperty("searchEnabled", "0");
		// With #FFEB3B, getContrastColor computes (255*299 + 235*587 + 59*114) / 1000 = 220, which
		// is at least 128, so black icons are expected.
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		MainActivity activity = startMain();
		// Signed out with searchEnabled off, the search item is hidden; after signing in it shows
		// regardless.
		assertFalse(search(activity).isVisible());
		store("amina", "tafat");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		awaitRows(activity, R.id.card_account, false, "Messages", "Conversations", "Profile", "Sign out");
		MenuItem search = search(activity);
		assertTrue(search.isVisible());
		assertEquals(R.drawable.ic_search_black_24dp, icon(activity, R.id.menu_search));
		assertEquals(R.drawable.ic_refresh_black_24dp, icon(activity, R.id.menu_refresh));
	}

	@Test
	public void refreshLoadsAgainOnceTheForumAnswers() throws Exception {
		// Stopping the server before the start makes the first load fail, which leaves only the
		// rows that need neither config nor session.
		forum.stop();
		MainActivity activity = startMain();
		awaitRows(activity, R.id.card_account, false, "Sign in");
		awaitRows(activity, R.id.card_forum, false, "Statistics");
		forum.start();
		// A refresh after the server is back loads the full config.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		awaitRows(activity, R.id.card_account, false, "Sign in", "Sign up");
		awaitRows(activity, R.id.card_forum, false, "People", "Statistics");
	}

	@Test
	public void result111Reloads() throws Exception {
		MainActivity activity = startMain();
		awaitRows(activity, R.id.card_account, false, "Sign in", "Sign up");
		store("amina", "tafat");
		// The result goes straight to the fragment in android.R.id.content, bypassing
		// MainActivity.onActivityResult, which acts only on codes 3 and 7.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
		awaitRows(activity, R.id.card_account, false, "Messages", "Conversations", "Profile", "Sign out");
	}

	/** Taps the account row and checks the screen it starts through the host, for module 1 and that result code. */
	private static Intent startedForResult(MainActivity activity, String row, Class<?> screen, int requestCode) {
		click(activity, R.id.card_account, row);
		// Rows started for a result go through the host activity, so they are read from its shadow
		// rather than the application's.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getLongExtra("ARG_MODULE_ID", 0));
		return started.intent;
	}

	@Test
	public void signInStoresTheCredentialsAndTheHostShowsTheMember() throws Exception {
		MainActivity activity = startMain();
		Intent started = startedForResult(activity, "Sign in", ForumSignInActivity.class, 3);
		// Built from the recorded intent, the sign-in screen gets module 1 through ARG_MODULE_ID
		// and stores the credentials under that module.
		ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, started).setup().get();
		((EditText) signIn.findViewById(R.id.user_name)).setText("amina");
		((EditText) signIn.findViewById(R.id.password)).setText("tafat");
		signIn.findViewById(R.id.sign_in).performClick();
		assertTrue(signIn.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
		// Returning RESULT_OK for request code 3 makes MainActivity call refreshNavigation, and
		// the new fragment's load signs in with the stored user name.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		awaitRows(activity, R.id.card_account, false, "Messages", "Conversations", "Profile", "Sign out");
		assertEquals("amina", title(activity));
	}

	@Test
	public void aWrongPasswordLeavesTheCardSignedOutAndIsLogged() throws Exception {
		store("amina", "wrong");
		MainActivity activity = startMain();
		awaitRows(activity, R.id.card_account, false, "Sign in", "Sign up");
		// The server refuses the sign-in; succeeded turns its message into an IOException, and
		// ErrorLogger logs that message under its tag.
		assertTrue(ShadowLog.getLogsForTag("ErrorLogger").stream().anyMatch(log -> log.msg.equals("Wrong user name or password")));
	}

	@Test
	public void signUpStartsTheSignUpScreenForResult7() throws Exception {
		Intent started = startedForResult(startMain(), "Sign up", ForumSignUpActivity.class, 7);
		// setup() checks only that the sign-up screen opens with the started intent.
		Robolectric.buildActivity(ForumSignUpActivity.class, started).setup();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rowsOpenTheirScreensForTheModule() throws Exception {
		store("amina", "tafat");
		MainActivity activity = startMain();
		String[][] rows = {{"Messages", "ForumMessageActivity"}, {"Conversations", "ForumConversationActivity"},
				{"Profile", "ForumProfileActivity"}, {"People", "ForumPeopleActivity"}, {"Statistics", "ForumStatisticsActivity"}};
		for (String[] row : rows) {
			// People and Statistics are on the forum card; the other rows are on the account card.
			click(activity, row[0].equals("People") || row[0].equals("Statistics") ? R.id.card_forum : R.id.card_account, row[0]);
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals("com.wellaren.activity.forum." + row[1], intent.getComponent().getClassName());
			assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
			// Building each screen from its intent checks that the screen opens.
			Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			if (row[0].equals("Profile")) {
				// Only Profile carries the signed-in member's name and id.
				assertEquals("amina", intent.getStringExtra("ARG_USER_NAME"));
				assertEquals(1, intent.getLongExtra("ARG_USER_ID", 0));
			}
		}
	}

	@Test
	public void signOutAsksThenEndsTheSession() throws Exception {
		ForumModule module = store("amina", "tafat");
		MainActivity activity = startMain();
		click(activity, R.id.card_account, "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Cancelling the confirmation keeps the member loaded.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("amina", module.user.name);
		click(activity, R.id.card_account, "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitRows(activity, R.id.card_account, false, "Sign in", "Sign up");
		// Confirming clears the member, both stored credentials, and the session cookie and token.
		assertNull(module.user);
		assertNull(app.authService.getUserName(module));
		assertNull(app.authService.getPassword(module));
		assertNull(app.forumService.sessionCookie);
		assertNull(app.forumService.sessionToken);
		// A new service holds no session, so its call sends no cookie; the server then reports no
		// one online.
		assertEquals(0L, (long) new ForumService("http://127.0.0.1:8080/").getStatistics(1).data.totalOnline);
	}
}
