/*
 * Shows the statistics of one forum module as a list card. Once the activity exists, the fragment
 * reads the module id from its arguments, hides both the card and the empty text, and starts a
 * background load. That load fetches the module's configuration if it has none, then fetches the
 * statistics. Back on the main thread, each non-null count becomes a formatted label/value row;
 * the card or the empty text is shown, any error message is toasted, and the progress bar fades
 * out. The Refresh item and result code 111 restart the load only when none is running, and the
 * theme's "DARK" setting picks dark or light layouts throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.amazigh.world.R;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.LabelValuePair;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.service.ForumService;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * The current or last load. A new load starts only when this is null or reports FINISHED, so
     * at most one load runs at a time.
     */
    private LoadStatisticsTask loadTask;
    protected long moduleId;
    /**
     * Looked up once in onActivityCreated. The background task reads its config to decide whether
     * the configuration must be fetched before the statistics.
     */
    private ForumModule module;
    protected ApplicationContext appContext;
    private CardViewNative statisticsCard;
    private TextView emptyView;

    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The application context is cast to ApplicationContext, which provides the settings and
		// forumService used everywhere below. The hosting activity must belong to that
		// application.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any theme value other than exactly "DARK" falls back to the light layout.
		if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The module id argument must be supplied when the fragment is created; getArguments() is
		// dereferenced directly.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.module = this.appContext.forumService.getModule(moduleId);

        // The views are found through the activity's hierarchy, so the fragment's layout must
        // already be attached to it. Both start hidden so that neither shows until the first load
        // decides between them.
        statisticsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        loadTask = new LoadStatisticsTask();
        loadTask.execute();

	}
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);

		try {
			MenuItem menuItem = menu.findItem(R.id.menu_refresh);
			// The icon contrasts with the action bar background: a white contrast color gets the
			// white icon, anything else the black one. If the color string cannot be parsed, the
			// exception is logged and the icon set in the menu XML stays.
			int actionBarFontColor = ColorUtils.getContrastColor(Color.parseColor(appContext.settings.theme.ActionBarBgColor));
			if (actionBarFontColor == Color.WHITE) {
				menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem menuItem) {

		switch (menuItem.getItemId()) {
			case R.id.menu_refresh:
				// A tap during a running load is ignored rather than queued. The super result is
				// returned whether or not a load was started.
				if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED){
					loadTask = new LoadStatisticsTask();
					loadTask.execute();
				}
				break;
		}
		return super.onOptionsItemSelected(menuItem);

	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload, and like Refresh only when no load runs; other
		// results are ignored.
		if (requestCode == 111 && (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}
	
	private final class LoadStatisticsTask extends BackgroundTask {

		@Override
		protected final Object doInBackground() {
			return fetchStatistics();
		}

        /**
         * Returns null when anything throws, including the configuration fetch. onPostExecute
         * treats null like a failed response: it shows the empty view and no toast.
         */
        private ForumService.Result<ForumStatistics> fetchStatistics() {
            try {
                // Load the forum configuration first if it is missing
                if (module.config == null) {
                    appContext.forumService.fetchConfig(moduleId);
                }

                return appContext.forumService.getStatistics(moduleId);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

		@Override
		protected final void onPostExecute(Object result) {
            // This runs after the background work. isAdded() skips all view work when the fragment
            // has already left its activity.
            ForumService.Result<ForumStatistics> response = (ForumService.Result<ForumStatistics>) result;
			if (isAdded()) {

				if (response != null && response.success && response.data != null) {

                    // DecimalFormat's default pattern uses the locale's grouping, so 1234567
                    // appears as "1,234,567" in an English locale.
                    DecimalFormat decimalFormat = new DecimalFormat();
                    List<LabelValuePair> entries = new ArrayList<LabelValuePair>();

                    // Each count is optional; a null field simply has no row. The rows keep this
                    // fixed order: threads, posts, members, active, online, guests.
                    if (response.data.totalThreads != null) {
                        LabelValuePair entry1 = new LabelValuePair();
                        entry1.label = getString(R.string.total_threads);
                        entry1.value = decimalFormat.format(response.data.totalThreads);
                        entries.add(entry1);
                    }

                    if (response.data.totalPosts != null) {
                        LabelValuePair entry2 = new LabelValuePair();
                        entry2.label = getString(R.string.total_posts);
                        entry2.value = decimalFormat.format(response.data.totalPosts);
                        entries.add(entry2);
                    }

                    if (response.data.totalMembers != null) {
                        LabelValuePair entry3 = new LabelValuePair();
                        entry3.label = getString(R.string.total_members);
                        entry3.value = decimalFormat.format(response.data.totalMembers);
                        entries.add(entry3);
                    }

                    if (response.data.activeMembers != null) {
                        LabelValuePair entry4 = new LabelValuePair();
                        entry4.label = getString(R.string.active_members);
                        entry4.value = decimalFormat.format(response.data.activeMembers);
                        entries.add(entry4);
                    }

                    if (response.data.totalOnline != null) {
                        LabelValuePair entry5 = new LabelValuePair();
                        entry5.label = getString(R.string.total_online);
                        entry5.value = decimalFormat.format(response.data.totalOnline);
                        entries.add(entry5);
                    }

                    if (response.data.guestOnline != null) {
                        LabelValuePair entry6 = new LabelValuePair();
                        entry6.label = getString(R.string.guest_online);
                        entry6.value = decimalFormat.format(response.data.guestOnline);
                        entries.add(entry6);
                    }

					// A successful response whose counts are all null yields no rows, so it shows
					// the empty view just as a failure does.
					if (entries.size() > 0) {
						StatisticsCard card = new StatisticsCard(appContext);
						// entries must be set before init(), because building the children
						// iterates over it.
						card.entries = entries;
						card.init();
						if (statisticsCard.getCard() == null) {
							statisticsCard.setCard(card);
						} else {
							statisticsCard.a(card);
						}
                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
					}
					else{
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
					}

				}
				else{
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
					// A null or empty error message leaves only the empty view, with no toast.
					if (response != null && response.errorMessage != null && response.errorMessage.length() > 0) {
						Toast.makeText(getActivity(), response.errorMessage, Toast.LENGTH_LONG).show();
					}
				}


                // fade out the progress bar
                try {
                    if (getView() != null) {
                        // The same progress bar that onPreExecute made visible.
                        ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation animationFadeOut = AnimationUtils
                                .loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animationFadeOut
                                .setAnimationListener(new HideOnAnimationEndListener(pb));
                        pb.startAnimation(animationFadeOut);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

			}

		}

		@Override
		protected final void onCancelled() {}

        @Override
        protected final void onPreExecute() {
            // show the progress bar
            try {
                // getView() can be null if the view is not yet created; the resulting exception is
                // logged and the load goes on without a visible bar.
                ProgressBar pb = (ProgressBar) getView().findViewById(R.id.progress);
                pb.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

	/**
	 * A list card built from entries, one row per label/value pair, with a themed header titled
	 * from the statistics string.
	 */
	public final class StatisticsCard extends CardWithList {

        List<LabelValuePair> entries;
        private List<ListObject> cardRows;

        public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
            StatisticsHeaderCard statisticsHeaderCard = new StatisticsHeaderCard(getContext());
            statisticsHeaderCard.setTitle(getString(R.string.statistics));
            return statisticsHeaderCard;
		}

		@Override
		protected final void initCard() {
			a(false);
		}

		@Override
		protected final List<ListObject> initChildren() {

			// Rebuilt on each call from the current entries. Every row gets the same list icon.
			cardRows = new ArrayList<ListObject>();

            for (LabelValuePair entry : entries) {
                StatisticRow row = new StatisticRow(this);
                row.label = entry.label;
                row.value = entry.value;
                row.iconResId = R.drawable.ic_view_list_grey600_18dp;

                cardRows.add(row);
            }

			return cardRows;
		}
		
		@Override
		public final View a(ListObject listObject, View view) {

			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
            final ImageView imgView = (ImageView) view.findViewById(R.id.icon);

            StatisticRow row = (StatisticRow) listObject;
            label.setText(row.label);
            if (row.value.length() > 20) {
                value.setText(row.value.substring(0, 19) + "...");
            } else {
                value.setText(row.value);
            }
            imgView.setImageResource(row.iconResId);
            // Tints the icon with a partly transparent blue (alpha 200 of 255).
            imgView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}
		
		@Override
		public final int getChildLayoutId() {
			// Same "DARK" test as onCreateView, so the rows match the fragment's theme.
			if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}
		
		/**
		 * A header that binds an optional image icon and the themed title.
		 */
		public final class StatisticsHeaderCard extends CardHeader {

            public String iconUrl;

            public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {

				if (view != null) {

					SimpleDraweeView icoView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icoView != null) {

                        // An empty iconUrl hides the icon; a non-empty one is parsed as the icon's
                        // image URI, and a bad URI is only logged.
                        if (TextUtils.isEmpty(iconUrl)) {
                            icoView.setVisibility(View.GONE);
                        }
                        else {
                            try {
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build();
                                PipelineDraweeControllerBuilder builder = Fresco
                                        .newDraweeControllerBuilder()
                                        .setImageRequest(imageRequest);
                                // With automatic playback off, an animated icon shows without
                                // playing.
                                builder.setAutoPlayAnimations(false);
                                icoView.setController(builder
                                        .setOldController(icoView.getController())
                                        .build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
					}

					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						// The header text comes from setTitle in initCardHeader.
						title.setText(mTitle);
						if (appContext.settings.theme.PrimaryBgColor.equals("DARK")) {
							// The title color comes from the app's resources and follows the same
							// "DARK" test as the layouts.
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}


				}
			}

		}
		
		/**
		 * One row of the statistics card. label and value are the already formatted strings, and
		 * iconResId is a drawable resource.
		 */
		public final class StatisticRow extends DefaultListObject {
			
			public String label;
			public String value;
            public int iconResId;

			public StatisticRow(Card parent) {
				super(parent);
				// Tapping a row toasts its full value, which matters for values cut to 19
				// characters in the row view.
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void a(ListObject item) {
                        StatisticRow row = (StatisticRow) item;
                        Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});
			}

		}
	}

    /**
     * Hides the given progress bar when the fade-out ends; the start and repeat callbacks do
     * nothing.
     */
    final class HideOnAnimationEndListener implements
            Animation.AnimationListener {

        private ProgressBar progressBar;

        public HideOnAnimationEndListener(ProgressBar pb) {
            this.progressBar = pb;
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
}
