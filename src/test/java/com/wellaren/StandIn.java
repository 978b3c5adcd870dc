/*
 * Works as a JUnit rule: before loads the data and starts the server on port 8080, and after stops
 * it, so each test gets a fresh server. The static helpers drive Robolectric's paused main looper,
 * which runs posted work such as BackgroundTask results only when idled. They find a card's rows
 * by their row_label and row_value views.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazigh.world.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import forumserver.ForumServer;

/**
 * The forum stand-in, with the data of stubs/forum-server, at the settings' URL for each test; and how tests wait for
 * and read the cards.
 */
public final class StandIn extends ExternalResource {
	/**
	 * Tests edit these entries, for example setProperty("searchEnabled", "0"), before starting a
	 * screen and expect the next load to reflect them.
	 */
	public final Properties data = new Properties();
	private HttpServer server;

	@Override
	protected void before() throws Exception {
		// The path is relative to the working directory, so tests must run from the directory that
		// holds stubs.
		try (FileReader reader = new FileReader("stubs/forum-server/forum.properties")) {
			data.load(reader);
		}
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public void start() throws Exception {
		server = ForumServer.start(data, 8080);
	}

	public void stop() {
		server.stop(0);
	}

	/** The label, or with values "label=value", of each row of a card. */
	public static List<String> rows(Activity activity, int card, boolean values) {
		List<String> rows = new ArrayList<>();
		ViewGroup cardView = activity.findViewById(card);
		// Only direct children are scanned, and a child without a row_label, such as a header, is
		// skipped; when values is true, each labelled row must also have a row_value.
		for (int i = 0; i < cardView.getChildCount(); i++) {
			View row = cardView.getChildAt(i);
			TextView label = row.findViewById(R.id.row_label);
			if (label != null) {
				// With values, a People row showing 12 gives "People=12"; without values it gives
				// just "People".
				rows.add(label.getText() + (values ? "=" + ((TextView) row.findViewById(R.id.row_value)).getText() : ""));
			}
		}
		return rows;
	}

	/** Runs the main looper, while background tasks go on, until the condition holds or five seconds have passed. */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 10 ms sleep keep the wait near five seconds. The sleep gives the
		// background thread time to work, and idle then runs whatever it posted. On timeout it
		// returns silently, so callers that need a failure must assert afterwards.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Starts the activity and lets it run until one of the views shows: its first load has finished. */
	public static <T extends Activity> T start(Class<T> type, Intent intent, int... views) throws InterruptedException {
		// AppCompat's TintResources load drawable classes through the system class loader, which here holds
		// android-all uninstrumented; a ProgressBar made on the application's own resources first has the
		// framework's progress drawable class cached from Robolectric's.
		new ProgressBar(RuntimeEnvironment.getApplication());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Waiting ends when any one of the views shows, not all of them; each id must exist in the
		// layout, or findViewById returns null and the check throws.
		idleUntil(() -> Arrays.stream(views).anyMatch(view -> activity.findViewById(view).getVisibility() == View.VISIBLE));
		return activity;
	}

	/** MainActivity as the launcher starts it, its first load finished. */
	public static MainActivity startMain() throws InterruptedException {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		return start(MainActivity.class, launch, R.id.card_account);
	}

	/** Lets the activity run until the card shows these rows. */
	public static void awaitRows(Activity activity, int card, boolean values, String... expected) throws InterruptedException {
		List<String> rows = Arrays.asList(expected);
		// List equality needs the same rows in the same order, so an extra or missing row keeps
		// the wait going until it times out; the assertion after it then fails and shows both
		// lists.
		idleUntil(() -> rows.equals(rows(activity, card, values)));
		assertEquals(rows, rows(activity, card, values));
	}

	/** Checks the screen's background, its card's row text and header title colours. */
	public static void assertTheme(Activity activity, int card, int background, int rowText, int title) {
		View cardView = activity.findViewById(card);
		// The screen background is read from the card's parent and must be a ColorDrawable.
		// background and rowText are ARGB values, while title is a colour resource id.
		assertEquals(background, ((ColorDrawable) ((View) cardView.getParent()).getBackground()).getColor());
		// findViewById returns the first row_label in the card, so only the first row's text
		// colour is checked.
		assertEquals(rowText, ((TextView) cardView.findViewById(R.id.row_label)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(title), ((TextView) cardView.findViewById(R.id.card_header_title)).getCurrentTextColor());
	}

	/** The drawable resource of a menu item's icon. */
	public static int icon(Activity activity, int item) {
		// getCreatedFromResId gives the drawable resource the icon was loaded from, such as
		// R.drawable.ic_search_white_24dp.
		return shadowOf(shadowOf(activity).getOptionsMenu().findItem(item).getIcon()).getCreatedFromResId();
	}

	/** Taps the row of the card with that label. */
	public static void click(Activity activity, int card, String label) {
		ViewGroup cardView = activity.findViewById(card);
		for (int i = 0; i < cardView.getChildCount(); i++) {
			TextView rowLabel = cardView.getChildAt(i).findViewById(R.id.row_label);
			if (rowLabel != null && rowLabel.getText().toString().equals(label)) {
				// The click goes to the whole row view, not its label, and only the first row with
				// exactly that text is clicked.
				cardView.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}
}
