package com.wellaren.forum.account;

import static com.wellaren.StandIn.assertTheme;
import static com.wellaren.StandIn.awaitRows;
import static com.wellaren.StandIn.click;
import static com.wellaren.StandIn.icon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.amazigh.world.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.StandIn;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.service.ForumService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
	@Rule
	public final StandIn forum = new StandIn();
	/**
	 * Cast so the theme test can set app.settings.theme before an activity starts.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

	/** The statistics screen of module 1 as the forum card starts it, its first load finished. */
	private ForumStatisticsActivity start() throws InterruptedException {
		Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
		return StandIn.start(ForumStatisticsActivity.class, intent, R.id.card_statistics_stats, R.id.empty);
	}

	/**
	 * The empty state: the stats card is gone, the empty view is shown, and the latest toast
	 * equals the given text. Pass null when no toast may have been shown since the last
	 * ShadowToast.reset().
	 */
	private static void assertEmpty(Activity activity, String toast) {
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loadShowsTheFiguresInTheirOrderAndSkipsWhatIsMissing() throws Exception {
		ForumStatisticsActivity activity = start();
		awaitRows(activity, R.id.card_statistics_stats, true,
				"Total threads=1,234", "Total posts=56,789", "Total members=2", "Active members=0", "Total online=0");
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void noFigureARefusalOrNoAnswerShowTheEmptyView() throws Exception {
		forum.data.setProperty("statisticsForGuests", "0");
		assertEmpty(start(), "Statistics are for members only");
		forum.stop();
		// Clears the refusal toast, so the next check can show that no answer at all gives no
		// toast.
		ShadowToast.reset();
		assertEmpty(start(), null);
		HttpServer noFigures = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		noFigures.createContext("/", exchange -> {
			byte[] body = "{\"success\":true}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		noFigures.start();
		try {
			assertEmpty(start(), null);
		} finally {
			// stop(0) frees the port at once, so forum.start() can bind it again.
			noFigures.stop(0);
			forum.start();
		}
	}

	@Test
	public void aLongValueIsCutAndATapShowsItWhole() throws Exception {
		forum.data.setProperty("threads", "1234567890123456789");
		ForumStatisticsActivity activity = start();
		awaitRows(activity, R.id.card_statistics_stats, true, "Total threads=1,234,567,890,123,4...", "Total posts=56,789",
				"Total members=2", "Active members=0", "Total online=0");
		// A tap on the cut row shows the full grouped value as a toast.
		click(activity, R.id.card_statistics_stats, "Total threads");
		assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshAndResult111LoadAgain() throws Exception {
		ForumStatisticsActivity activity = start();
		assertEquals(R.drawable.ic_refresh_white_24dp, icon(activity, R.id.menu_refresh));
		new ForumService("http://127.0.0.1:8080/").signIn("yuba", "aman");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		awaitRows(activity, R.id.card_statistics_stats, true,
				"Total threads=1,234", "Total posts=56,789", "Total members=2", "Active members=1", "Total online=1");
		new ForumService("http://127.0.0.1:8080/").signIn("amina", "tafat");
		// Sends request code 111 straight to the fragment in android.R.id.content. The second
		// sign-in then shows up as 2 and 2.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
		awaitRows(activity, R.id.card_statistics_stats, true,
				"Total threads=1,234", "Total posts=56,789", "Total members=2", "Active members=2", "Total online=2");
	}

	@Test
	public void onlyExactlyDarkGivesTheDarkLayoutsAndALightBarBlackIcons() throws Exception {
		// Only the exact string "DARK" gives the dark layouts. With a white action bar, it also
		// gives the black refresh icon.
		app.settings.theme.PrimaryBgColor = "DARK";
		app.settings.theme.ActionBarBgColor = "#FFFFFF";
		ForumStatisticsActivity dark = start();
		assertTheme(dark, R.id.card_statistics_stats, 0xFF212121, Color.WHITE, R.color.theme_dark_title);
		assertEquals(R.drawable.ic_refresh_black_24dp, icon(dark, R.id.menu_refresh));
		// A different case gets the light colours.
		app.settings.theme.PrimaryBgColor = "Dark";
		assertTheme(start(), R.id.card_statistics_stats, 0xFFEEEEEE, 0xFF212121, R.color.theme_light_title);
	}
}
