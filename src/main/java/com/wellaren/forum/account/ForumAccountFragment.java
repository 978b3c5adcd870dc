/*
 * Shows a forum module's account and forum options as two list cards, after loading the module's
 * configuration and signed-in user in the background. onActivityCreated reads the module id, hides
 * both cards and starts LoadCardsTask. That task's onPostExecute builds an AccountCard and a
 * ForumCard, whose rows depend on sign-in state and config flags, then fades out the progress bar.
 * The refresh menu item and any result with request code 111 rerun the load, but only when no task
 * exists or the last one has finished. Row clicks start the matching forum activity with the
 * module id, and sign-out clears stored credentials and runs SyncAccountTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazigh.world.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

/**
 * Acts as its own search listener: only a submitted query starts anything, while text changes and
 * closing fall back to the SearchView's default handling.
 */
public final class ForumAccountFragment extends BaseFragment  implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Assigned only when the search item is shown, so it stays null when search is hidden.
	 */
	private SearchView searchView;
	/**
	 * Set in onCreateOptionsMenu and read by onQueryTextSubmit to collapse the search box after
	 * launching a search.
	 */
	protected MenuItem searchMenuItem = null;
	/**
	 * Read from the ARG_MODULE_ID argument and passed on to every activity this fragment starts.
	 */
	protected long moduleId;
	protected ApplicationContext appContext;
	/**
	 * Looked up once per onActivityCreated and shared by the menu, the load task and both cards,
	 * which all read its config and user.
	 */
	private ForumModule module;
	private CardViewNative forumCard;
	private CardViewNative accountCard;
	/**
	 * The current or most recent load; refresh and onActivityResult start a new one only once this
	 * is null or FINISHED, so loads never overlap.
	 */
	private LoadCardsTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag onCreateOptionsMenu would never be called for this fragment.
		setHasOptionsMenu(true);
		// The cast requires the application object to be ApplicationContext, which supplies
		// settings, forumService and authService to the whole fragment.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact value "DARK" picks the dark layout; any other theme value gets the light
		// one.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// If the key is missing, getLong returns 0 and that id is used for the module lookup.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		module = appContext.forumService.getModule(moduleId);

		// Both cards are found through the activity's view hierarchy and hidden until the first
		// load finishes, so no half-built card shows.
		accountCard = (CardViewNative)getActivity().findViewById(R.id.card_account); 
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative)getActivity().findViewById(R.id.card_forum); 
		forumCard.setVisibility(View.GONE);

		loadTask = new LoadCardsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try
		{
			MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);

			searchMenuItem = menu.findItem(R.id.menu_search);
			// Search is offered only when the module is searchable or signed in, and only inside
			// MainActivity; otherwise the item is hidden.
			if ((module.isSearchable() || module.isSignedIn()) && (getActivity() instanceof MainActivity)) {
				searchMenuItem.setVisible(true);
				searchView = (SearchView) searchMenuItem.getActionView();
				// The inner try means a failure while setting up search still lets the icons below
				// be tinted.
				try
				{
					// Configure the search info and add any event listeners...
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					// Get the SearchableInfo of the host activity
					SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					// Without a search service the view keeps working but gets no searchable info
					// from the host activity.
					if (searchManager != null) {
						SearchableInfo searchInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(searchInfo);
					}


					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				}
				catch(Exception ex)
				{
					ErrorLogger.log(ex);
				}

				// Icon colour follows the action bar: a white contrast colour means white icons,
				// anything else means black. A colour string that cannot be parsed throws and is
				// logged by the outer catch.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor)) == Color.WHITE) {
					refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchMenuItem.setVisible(false);
			}
		}
		catch(Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
		case R.id.menu_refresh:
			// A refresh tap while a load is still running is ignored rather than queued.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
		}

		// Returning super's result means the refresh is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload, and only under the same no-overlap rule as
		// refresh.
		if (requestCode == 111 && (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)) {
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onQueryTextChange(String query) {
		// Returning false leaves text changes to the SearchView's default behaviour.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {	
		// The query and module id travel as extras, and the search screen is started from the
		// application context.
		final Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		// Collapsing after launch means the user comes back to the fragment without an expanded
		// search box.
		searchMenuItem.collapseActionView();

		return true;
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView carry out its normal close.
		return false;
	}


	private final class LoadCardsTask extends BackgroundTask {

		@Override
		protected final Boolean doInBackground() {
			// The Boolean only tells success from failure; onPostExecute builds the cards either
			// way, from whatever state module holds.
			return loadForumData();
		}

		private Boolean loadForumData()
		{
			try
			{
				// Config is requested only while module.config is null.
				if (module.config == null) {
					appContext.forumService.fetchConfig(moduleId);
				}

				// When no user is loaded, the service is signed in first with the stored
				// credentials (if not already signed in), and only then is the user fetched.
				if (module.user == null) {
					if (!appContext.forumService.isSignedIn()) {
						String username = appContext.authService.getUserName(module);
						String password = appContext.authService.getPassword(module);
						appContext.forumService.signIn(username, password);
					}

					appContext.forumService.fetchUser(moduleId);
				}

			}
			catch(Exception ex)
			{
				// Any exception ends the load early, so for example a failed config fetch also
				// skips the user fetch, and the task reports false.
				ErrorLogger.log(ex);
				return false;
			}	

			return true;
		}

		@Override
		protected final void onPreExecute() {
			try
			{
				// If the fragment has no view yet, the lookup throws and is only logged, so the
				// progress bar simply stays as it was.
				ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {

		}

		@Override
		protected final void onPostExecute(Object result) {
			// A detached fragment cannot resolve strings or views, so the cards are not rebuilt.
			if (!isAdded())
				return;

			// cards
			AccountCard accountSection = new AccountCard(appContext);
			// init builds the header and rows through the card's initCardHeader and initChildren
			// overrides, so it must run before the card is attached.
			accountSection.init();
			// On the first load the view has no card and receives one through setCard; on later
			// loads the new card is handed to the view's a method instead.
			if (accountCard.getCard() == null) {
				accountCard.setCard(accountSection); 
			} else {
				accountCard.a(accountSection);
			}
			accountCard.setVisibility(View.VISIBLE);

			ForumCard forumSection = new ForumCard(appContext);
			forumSection.init();
			if (forumCard.getCard() == null) {
				forumCard.setCard(forumSection); 
			} else {
				forumCard.a(forumSection);
			}
			forumCard.setVisibility(View.VISIBLE);

			// hide loading
			try
			{
				View view = getView();
				if (view != null) {
					ProgressBar progress = (ProgressBar)view.findViewById(R.id.progress);
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The listener hides the bar once the fade ends, so it does not reappear when
					// the animation stops.
					fadeOutAnimation.setAnimationListener(new HideProgressListener(progress));
					progress.startAnimation(fadeOutAnimation);
				}
			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Holds the bar being faded and makes it GONE when the animation ends; the start and repeat
	 * callbacks do nothing.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Run after sign-out: it calls syncAccount for the module, then clears the service's session
	 * cookie and token in that order.
	 */
	private final class SyncAccountTask extends BackgroundTask {
		private boolean loaded;

		@Override
		protected final Object doInBackground() {
			loaded = appContext.forumService.syncAccount(moduleId);
			// drop the stored session state
			appContext.forumService.sessionCookie = null;
			appContext.forumService.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final void onCancelled() {

		}

		@Override
		protected final void onPostExecute(Object result) {
			try
			{
				// Only checks that the fragment is still attached; no UI changes follow the sync.
				if (!isAdded())
					return;
			}
			catch(Exception ex)
			{
				ErrorLogger.log(ex);
				return;
			}
		}
	}

	/**
	 * Lists a People row only when the config allows it, followed by a Statistics row that is
	 * always present.
	 */
	public final class ForumCard extends CardWithList {
		private java.util.List<ListObject> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumHeaderCard header = new ForumHeaderCard(getContext());
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final java.util.List<ListObject> initChildren() {
			items = new java.util.ArrayList<ListObject>();

			// People needs loaded config and a configured module, plus either peopleEnabled equal
			// to "1" or a signed-in user. For example, peopleEnabled "0" while signed out leaves
			// only the Statistics row, and a null peopleEnabled is treated like a disabled one.
			boolean hasPeople = (module.config != null && (!module.isUnconfigured() && 
					((module.config.peopleEnabled != null && module.config.peopleEnabled.equals("1")) || module.isSignedIn())));
			if (hasPeople) {
				final ForumRow people = new ForumRow(this);
				people.label = getString(R.string.people);
				people.action = "PEOPLE";
				people.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(people);
			}

			final ForumRow statistics = new ForumRow(this);
			statistics.label = getString(R.string.statistics);
			statistics.action = "STATISTICS";
			statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(statistics);

			return items;
		}

		@Override
		public final View a(ListObject cardChild, View view) {
			TextView label = (TextView)view.findViewById(R.id.row_label);
			TextView value = (TextView)view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView)view.findViewById(R.id.icon);

			//Retrieve extra values and populate UI
			ForumRow baseObject = (ForumRow) cardChild;

			label.setText(baseObject.label);
			value.setText(baseObject.value);
			imageView.setImageResource(baseObject.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		/**
		 * The action string decides where a click goes; each row installs its own listener, which
		 * casts the clicked child back to ForumRow.
		 */
		public final class ForumRow extends DefaultListObject {
			public String action;
			public String label;
			public String value;
			public int iconRes;

			public ForumRow(Card card) {
				super(card);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void a(ListObject cardChild) {
						ForumRow row = (ForumRow) cardChild;
						// An action that matches neither branch does nothing when clicked.
						if (row.action.equals("STATISTICS")) {
							final Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (row.action.equals("PEOPLE")) {
							final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}
		}

		/**
		 * ForumCard never assigns avatarUrl, so this header always hides its icon.
		 */
		public final class ForumHeaderCard extends CardHeader {
			public String avatarUrl;

			public ForumHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view)
			{
				// With no view nothing is bound; a missing icon or title view is skipped
				// separately.
				if (view!=null)
				{
					//Retrieve the header icon and set
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

					if (imageView != null) {
						if (TextUtils.isEmpty(avatarUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try
							{
								// Reusing the old controller lets the existing view swap images,
								// and setAutoPlayAnimations(false) keeps an animated avatar from
								// starting on its own.
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
								builder.setAutoPlayAnimations(false);
								imageView.setController(builder
										.setOldController(imageView.getController()).build());
							}
							catch(Exception ex)
							{
								ErrorLogger.log(ex);
							}
						}
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);

					if (title != null)
					{
						// mTitle holds whatever was passed to setTitle in initCardHeader.
						title.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else 
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		@Override
		public final int getChildLayoutId() {
			// Row layouts follow the same "DARK" check as the fragment layout.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

	/**
	 * Account rows change with sign-in state and the module's permissions and config flags.
	 */
	public final class AccountCard extends CardWithList {
		private java.util.List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeaderCard header = new AccountHeaderCard(getContext());
			// A signed-in user with a non-empty name gets that name as the title plus their avatar
			// URL; every other case gets the generic Account title and no URL.
			if (module.isSignedIn()) {
				if (!TextUtils.isEmpty(module.user.name)) {
					header.setTitle(module.user.name);
					header.avatarUrl = module.user.avatarUrl;
				} else {
					header.setTitle(getString(R.string.account));
				}
			} else {
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final java.util.List<ListObject> initChildren() {
			// Row order is fixed. Signed out with signUpEnabled "1" gives Sign in then Sign up;
			// signed in with both read permissions gives Messages, Conversations, Profile and Sign
			// out.
			items = new java.util.ArrayList<ListObject>();

			if (!module.isSignedIn()) {
				final AccountRow signin = new AccountRow(this);
				signin.label = getString(R.string.sign_in);
				signin.action = "SIGNIN";
				signin.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signin);
			}

			if (!module.isSignedIn() && (module.config != null && module.config.signUpEnabled != null && module.config.signUpEnabled.equals("1"))) {
				final AccountRow signup = new AccountRow(this);
				signup.label = getString(R.string.sign_up);
				signup.action = "SIGNUP";
				signup.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signup);
			}

			if (module.isSignedIn() && module.canReadMessages()) {
				final AccountRow message = new AccountRow(this);
				message.label = getString(R.string.messages);
				message.action = "MESSAGE";
				message.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(message);
			}

			if (module.isSignedIn() && module.canReadConversations()) {
				final AccountRow conversation = new AccountRow(this);
				conversation.label = getString(R.string.conversations);
				conversation.action = "CONVERSATION";
				conversation.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversation);
			}

			if (module.isSignedIn()) {
				final AccountRow profile = new AccountRow(this);
				profile.label = getString(R.string.profile);
				profile.action = "PROFILE";
				profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profile);
			}

			if (module.isSignedIn()) {
				final AccountRow signout = new AccountRow(this);
				signout.label = getString(R.string.sign_out);
				signout.action = "SIGNOUT";
				signout.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signout);
			}

			return items;
		}

		@Override
		public final View a(ListObject cardChild, View view) {
			TextView label = (TextView)view.findViewById(R.id.row_label);
			TextView value = (TextView)view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView)view.findViewById(R.id.icon);

			//Retrieve extra values and populate UI
			AccountRow baseObject = (AccountRow) cardChild;

			label.setText(baseObject.label);
			value.setText(baseObject.value);
			imageView.setImageResource(baseObject.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		public final class AccountRow extends DefaultListObject {
			public String action;
			public String label;
			public String value;
			public int iconRes;

			public AccountRow(Card card) {
				super(card);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void a(ListObject cardChild) {
						// Each action launches its activity with the module id; an action with no
						// matching branch does nothing.
						AccountRow row = (AccountRow) cardChild;
						if (row.action.equals("MESSAGE")) {
							final Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (row.action.equals("CONVERSATION")) {
							final Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (row.action.equals("SETTINGS")) {
							final Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (row.action.equals("PEOPLE")) {
							final Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
						else if (row.action.equals("PROFILE")) {
							// Sign-in is checked again at click time, and the current user's name
							// and id go to the profile screen.
							if (module.isSignedIn()) {
								final Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", module.user.name);
								intent.putExtra("ARG_USER_ID", module.user.id);
								appContext.startActivity(intent);
							}
						} else if (row.action.equals("SIGNIN")) {
							final Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started through the host activity so that
							// they can return a result, using request codes 3 and 7.
							getActivity().startActivityForResult(intent, 3);							
						} else if (row.action.equals("SIGNUP")) {
							final Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);							
						} else if (row.action.equals("SIGNOUT")) {
							// Sign-out asks first; No just closes the dialog, while Yes clears the
							// loaded user and both stored credentials, starts the sync and
							// refreshes MainActivity's navigation.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(getString(R.string.sign_out_prompt))
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									module.user = null;
									appContext.authService.setUserName(module, null);
									appContext.authService.setPassword(module, null);
									new SyncAccountTask().execute();
									((MainActivity)getActivity()).refreshNavigation();
								}
							}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}

		/**
		 * Unlike the forum header, a missing avatar URL does not hide the icon here; a default
		 * avatar matching the theme is shown instead.
		 */
		public final class AccountHeaderCard extends CardHeader {
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view)
			{
				if (view!=null)
				{
					//Retrieve the header icon and set
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);

					if (imageView != null) {
						try
						{
							// An empty or null URL picks the dark or light default avatar
							// resource, and any failure building the request is logged.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
									builder.setAutoPlayAnimations(false);
									imageView.setController(builder
											.setOldController(imageView.getController()).build());
								} else {
									PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
									builder.setAutoPlayAnimations(false);
									imageView.setController(builder
											.setOldController(imageView.getController()).build());
								}
							} else {
								PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).build());
								builder.setAutoPlayAnimations(false);
								imageView.setController(builder
										.setOldController(imageView.getController()).build());
							}
						}
						catch(Exception ex)
						{
							ErrorLogger.log(ex);
						}
					}

					//Retrieve the header title and set
					TextView title = (TextView) view.findViewById(R.id.card_header_title);

					if (title != null)
					{
						// The title colour is chosen with the same theme check as the rows.
						title.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK"))
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else 
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
			}
		}

		@Override
		public final int getChildLayoutId() {
			// Same theme-based row layout choice as ForumCard.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}
}
