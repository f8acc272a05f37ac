/*
 * Shows one star's detail screen: it parses the star from the fragment arguments, fills in the
 * photo, description and link buttons, draws a stacked bar chart of monthly alert counts, and
 * lists the star's alerts in a panel that can be dragged up over the chart. Four filter buttons
 * each toggle one bit of cursor_state. After each toggle, selectCursor restyles the buttons and
 * calls performSearch, which reloads mList for that mask and, when the social bit is set, starts
 * parallel Twitter and Facebook fetches that are merged through two completion flags. A separate
 * chain of requests handles following: isFollow loads the follow state, the subscribe label either
 * opens the subscription settings or sends a follow, and a successful follow leads to a suggestion
 * popup and a one-time hint.
 */
package com.dramelio.ihm.stars;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Member;
import com.dramelio.entities.Star;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.alert.AlertsPersonnaliteListView;
import com.dramelio.ihm.alert.ViewerFragment;
import com.dramelio.ihm.feedback.StarModifySuggestFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.AlertPlace;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Log;
import com.dramelio.utils.Utils;
import com.dramelio.utils.custom.SlidingLinearLayout;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceStars;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.UserTimeline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarDetailFragment extends CustomFragment {

	/**
	 * Arguments key whose value is the star serialized as a JSON string. onCreateView parses it,
	 * and the photo tap passes the same literal key to AlertPlace.
	 */
	public static final String EXTRA_STAR = "extra_star";
	private static final String HTTP = "http://";

	/**
	 * Activity-preference key under which onStop saves the current filter mask.
	 */
	public static final String SELECTOR_STAR_ALERT = "SELECTOR_STAR_ALERT";
	/**
	 * Activity-preference flag that showPopupAbonParameters sets once it has shown its hint, so
	 * the hint appears only once for that activity's preferences.
	 */
	public static final String POPUP = "FIRST_ABO";

	private DownloadImageView iv_star;
	private Star star;
	private Button socialBtn;
	private ImageButton facebookBtn, twitterBtn, webBtn, wikiBtn, suggestBtn;
	private TextView tv_description, tv_abonner;
	private AlertsPersonnaliteListView mList;
	private BarChart chart;
	private BarData data;
	/**
	 * Resolved once in onCreateView. They color the text of the outlined buttons, and getColors
	 * uses red, orange and green for the three chart bar segments.
	 */
	private int color_red, color_orange, color_green, color_blue;
	/**
	 * Filter bitmask from 0 to 15, using the bit meanings listed above onClickListener.
	 * loadContent starts it at 11 and performSearch maps each value to a query.
	 */
	private int cursor_state;
	private Button but_media_tv, but_local, but_presse;
	/**
	 * Only socials is initialised to true; media, follow and incognito start false until isFollow
	 * or a successful follow sets them.
	 */
	private boolean media, follow, incognito, socials = true;
	private ImageView chevron;
	private SlidingLinearLayout slider;
	/**
	 * y0 holds the last accepted touch Y during a drag. yPosition is the slider's resting Y, just
	 * below the buzzometer, and is measured after the first layout pass.
	 */
	private float y0, yPosition;

	/**
	 * Shared by the Twitter and Facebook callbacks. getSocialsPost replaces it with a fresh list
	 * for each round.
	 */
	private List<Alert> socials_alerts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((NavigationActivity) getActivity()).setITWlistener(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.star_detail, container, false);

		// May be null. The resulting exception from getString is then thrown inside the try below
		// and handled as an unavailable star.
		Bundle extras = getArguments();

		// Layout elements
		iv_star = (DownloadImageView) view.findViewById(R.id.iv_star);
		tv_description = (TextView) view.findViewById(R.id.tv_descr);
		tv_abonner = (TextView) view.findViewById(R.id.star_button_abonner);
		webBtn = (ImageButton) view.findViewById(R.id.star_link_web);
		facebookBtn = (ImageButton) view.findViewById(R.id.star_link_facebook);
		twitterBtn = (ImageButton) view.findViewById(R.id.star_link_twitter);
		wikiBtn = (ImageButton) view.findViewById(R.id.star_link_wiki);
		suggestBtn = (ImageButton) view.findViewById(R.id.star_editer);
		chevron = (ImageView) view.findViewById(R.id.star_chevron);
		but_media_tv = (Button) view.findViewById(R.id.media_button);
		but_media_tv.setOnClickListener(onClickListener);
		but_presse = (Button) view.findViewById(R.id.presse_button);
		but_presse.setOnClickListener(onClickListener);
		but_local = (Button) view.findViewById(R.id.local_button);
		but_local.setOnClickListener(onClickListener);
		socialBtn = (Button) view.findViewById(R.id.social_button);
		mList = (AlertsPersonnaliteListView) view.findViewById(R.id.alerts_personnalite_listview);
		chart = (BarChart) view.findViewById(R.id.chart);
		// Empty description and no-data texts keep the chart area blank until getBuzzometreDatas
		// supplies data. Both Y axes start at 0, so the stacked bars grow from zero.
		chart.setDescription("");
		chart.getLegend().setEnabled(false);
		chart.setPinchZoom(false);
		chart.setDrawGridBackground(false);
		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.getAxisRight().setAxisMinValue(0f);
		chart.getAxisLeft().setAxisMinValue(0f);
		chart.setNoDataText("");
		chart.setNoDataTextDescription("");

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		// Color picking
		color_red = getActivity().getResources().getColor(R.color.onair_red);
		color_orange = getActivity().getResources().getColor(R.color.onair_orange);
		color_blue = getActivity().getResources().getColor(R.color.social);
		color_green = getActivity().getResources().getColor(R.color.locale);

		slider = (SlidingLinearLayout) view.findViewById(R.id.sliding_layout);

		final LinearLayout ll_touch = (LinearLayout) view.findViewById(R.id.star_touch);
		final LinearLayout ll_buzz = (LinearLayout) view.findViewById(R.id.star_buzzometer);
		// ll_buzz has no position or height until it is laid out, so the slider's resting Y is
		// computed in the first global layout. The listener then removes itself, so later layout
		// passes, such as the one after chart data arrives, do not snap the slider back.
		ll_buzz.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				yPosition = ll_buzz.getY() + ll_buzz.getHeight();
				slider.setY(yPosition);
				slider.setTop(false);
				ll_buzz.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		// Drags the slider by the vertical movement of the finger. Returning true consumes every
		// event, so the MOVE and UP events of the gesture keep arriving here.
		ll_touch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y0 = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float delta = event.getY() - y0;
					// A move is applied only when delta is under 100 px, so a single downward jump
					// is dropped and y0 is kept. Upward (negative) deltas always apply. Example:
					// y0 = 300 and move to 350 gives delta 50, so the slider moves 50 down; a move
					// from 300 to 450 gives delta 150 and is ignored.
					if (delta < 100) {
						y0 = event.getY();
						slider.setY(slider.getY() + delta);
					}
				}
				// Ending the gesture in any of the three ways hands the slider to dismissView,
				// which snaps it to the top or to its resting place.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismissView();
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					dismissView();
				}
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismissView();
				}
				return true;
			}
		});
		// star is assigned only here, so a view recreated for the same fragment instance (for
		// example when returning from the back stack) reuses the parsed star.
		if (star == null) {
			MyJSONObject json;
			try {
				String extra = extras.getString(EXTRA_STAR);
				json = new MyJSONObject(extra);
			} catch (Exception e) {
				// Parsing failed: the user sees a toast, this fragment is popped, and null is
				// returned as the view.
				Utils.ToastActivity(getActivity(),
						"La star n'est pas disponible");
				getActivity().getSupportFragmentManager().popBackStack();
				return null;
			}
			star = new Star(json);
		}

		// onDestroy calls unsetStartTitle to undo this title.
		getNavigationActivity().setStarTitle(star.getFullname());

		loadContent();

		return view;
	}

	/**
	 * Snaps the slider either to Y 0 (top) or back to yPosition, with an 800 ms bounce. The
	 * threshold depends on where the drag started. From the top, the slider returns down once it
	 * passes 1/6 of the screen height. From rest, it goes up unless it is still below 2/3. Example
	 * with 1920 px height: the thresholds are 320 and 1280; a top slider dragged to 400 drops
	 * back, and a resting slider dragged to 1000 rises.
	 */
	private void dismissView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screen_height = metrics.heightPixels;
		ObjectAnimator animator;
		// isTop records the snapped state, so each branch sets it to match the Y it animates to.
		if(slider.isTop()) {
			if(slider.getY() > screen_height / 6) {
				animator = ObjectAnimator.ofFloat(slider, "Y", slider.getY(), yPosition);
				slider.setTop(false);
			} else {
				animator = ObjectAnimator.ofFloat(slider, "Y", slider.getY(), 0);
				slider.setTop(true);
			}
		} else {
			if(slider.getY() > screen_height * 2 / 3 ) {
				animator = ObjectAnimator.ofFloat(slider, "Y", slider.getY(), yPosition);
				slider.setTop(false);
			} else {
				animator = ObjectAnimator.ofFloat(slider, "Y", slider.getY(), 0);
				slider.setTop(true);
			}
		}
		animator.setDuration(800).setInterpolator(new BounceInterpolator());
		animator.start();
	}

	/**
	 * Binds the star to the view: the photo, the description and every listener. It then starts
	 * the follow-state and chart requests, and calls selectCursor last, which triggers the first
	 * list load for the initial mask.
	 */
	private void loadContent() {
		ImageLoaderStar.getInstance(getActivity()).DisplayImage(
				star.getPhoto(), iv_star, true);
		tv_description.setText(star.getDescription());

		// Si déjà abonné => Abonnement
		tv_abonner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When already following, the subscription screen receives the current follow,
				// incognito and media values from isFollow.
				AbonnementFragment fragment = new AbonnementFragment();
				if (follow) {
					fragment.setFollow(follow);
					fragment.setStar(star);
					fragment.setIncognito(incognito);
					fragment.setMedia(media);
					getNavigationActivity().startStackedFragment(fragment);

				} else {
					WebServiceCall wCall = WebServiceStars.followStar(star,
							OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), false, true);
					WebServiceAsyncTask asynctask = new WebServiceAsyncTask(
							new WebServiceDelegate() {
								@Override
								public void receive(WebServiceResult result) {
									if (!result.isStatusOK()) {
										// Of the error codes, only E050 shows the server's message
										// to the user. Any other failure is silent.
										if (result.getError().equals("E050"))
											Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
									} else {
										// On success the label changes and the suggestion popup
										// starts. The ABO_ALERTE_PRESSE preference is set to
										// false, and the delivery frequency is sent to the server;
										// that response is ignored.
										tv_abonner.setText("Abonné");
										follow = true;
										showPopUpSuggestion();
										getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ABO_ALERTE_PRESSE", false).apply();
										// The frequency string is trimmed and each space becomes a
										// semicolon. For a stored mask of 7, getFrequency gives "
										// 9h  13h  19h ", which becomes "9h  13h  19h" and then
										// "9h;;13h;;19h". A mask of 0 sends an empty string.
										WebServiceCall wCall = WebServiceStars.setParameter(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), star.getIdStar(), getFrequency().trim().replace(" ", ";"), false);
										WebServiceAsyncTask asynctask = new WebServiceAsyncTask(new WebServiceDelegate() {
											@Override
											public void showProgressDialog() {
											}

											@Override
											public void hideProgressDialog() {
											}

											@Override
											public void receive(WebServiceResult result) {
											}
										}, wCall);
										asynctask.execute();
									}
									// Runs after both branches, so a failed request leaves follow
									// false and a success confirms the true set above.
									follow = result.isStatusOK();
								}

								@Override
								public void showProgressDialog() {
								}

								@Override
								public void hideProgressDialog() {
								}
							}, wCall);
					asynctask.execute();
				}
			}
		});

		// Asynchronous: the label and the follow, incognito and media flags change only when the
		// response arrives.
		isFollow();

		suggestBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first. Only "OUI" opens the modification-suggestion screen
				// on top of this one; "NON" just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(
						"Souhaitez-vous suggérer une modification pour " + star.getFullname() + " ?")
						.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								StarModifySuggestFragment fragment = new StarModifySuggestFragment();
								fragment.setStar(star);
								getNavigationActivity().startStackedAddFragment(fragment);
							}
						})
						.setNegativeButton("NON", null);
				builder.create().show();
			}
		});

		iv_star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping the photo opens AlertPlace with the same serialized star under the
				// "extra_star" key.
				AlertPlace fragment = new AlertPlace();
				Bundle bundle = new Bundle();
				bundle.putString("extra_star", star.getStringForExtra());
				fragment.setArguments(bundle);
				getNavigationActivity().startStackedAddFragment(fragment);
			}
		});

		// Each link button gets its icon and click listener only when the star has a non-empty
		// value for it. Otherwise it keeps the layout's look and does nothing on tap. Facebook and
		// website taps are recorded with Trackers.STAR_SOCIAL; Twitter and wiki taps are not.
		if (!star.getFacebook().equals("")) {
			facebookBtn.setImageResource(R.drawable.star_fb);
			facebookBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = star.getFacebook();
					ViewerFragment viewerFragment = new ViewerFragment();
					viewerFragment.setUrl(url);
					((NavigationActivity) getActivity())
							.startStackedAddFragment(viewerFragment);
					Trackers.addTracking(getActivity(), Trackers.STAR_SOCIAL);
				}
			});
		}
		if (!star.getTwitter().equals("")) {
			twitterBtn.setImageResource(R.drawable.star_twitter);
			twitterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored Twitter value is appended whole to the mobile profile URL.
					String url = "https://mobile.twitter.com/" + star.getTwitter();
					ViewerFragment viewerFragment = new ViewerFragment();
					viewerFragment.setUrl(url);
					((NavigationActivity) getActivity())
							.startStackedAddFragment(viewerFragment);
				}
			});
		}
		if (!star.getWebsite().equals("")) {
			webBtn.setImageResource(R.drawable.star_web);
			webBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = star.getWebsite();
					ViewerFragment viewerFragment = new ViewerFragment();
					viewerFragment.setUrl(url);
					((NavigationActivity) getActivity())
							.startStackedAddFragment(viewerFragment);
					Trackers.addTracking(getActivity(), Trackers.STAR_SOCIAL);
				}
			});
		}
		if (!star.getWikipedia().equals("")) {
			wikiBtn.setImageResource(R.drawable.wordpress);
			wikiBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = star.getWikipedia();
					ViewerFragment viewerFragment = new ViewerFragment();
					viewerFragment.setUrl(url);
					((NavigationActivity) getActivity())
							.startStackedAddFragment(viewerFragment);
				}
			});
		}

		// 11 = 8 + 2 + 1, so local, media/TV and presse start selected and social starts off.
		cursor_state = 11;

		// Without either Facebook or Twitter, the social button is styled gray and gets no click
		// listener. Its bit therefore stays off, because the initial 11 does not include 4.
		if (star.getFacebook().equals("") && star.getTwitter().equals("")) {
			socials = false;
		} else {
			socialBtn.setOnClickListener(onClickListener);
		}
		getBuzzometreDatas();
		selectCursor();

	}

	/**
	 * Fetches per-month alert counts and turns them into one stacked bar per month. The answer's
	 * "query" array is reversed before use. Each "yearmonth" in yyyy-MM form becomes a French
	 * month name, and each bar stacks the media, newspaper and alert_local counts. Missing count
	 * fields read as 0 through optInt.
	 */
	private void getBuzzometreDatas() {
		WebServiceCall webServiceCall = WebServiceStars.getAlertNumberByMonth(star.getIdStar());
		WebServiceAsyncTask asynctask = new WebServiceAsyncTask(
				new WebServiceDelegate() {
					@Override
					public void showProgressDialog() {
					}

					@Override
					public void hideProgressDialog() {
					}

					@Override
					public void receive(WebServiceResult result) {
						if (result.isStatusOK()) {
							try{
								JSONObject query = new JSONObject(result.getAnswer());
								JSONArray array = query.getJSONArray("query");
								ArrayList<String> xVals = new ArrayList<String>();

								ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
								SimpleDateFormat simpleDateFormatin = new SimpleDateFormat(
										"yyyy-MM", Locale.FRANCE);
								SimpleDateFormat simpleDateFormatout = new SimpleDateFormat(
										"MMMM", Locale.FRANCE);
								JSONArray new_array = new JSONArray();
								int z = 0;
								// Copies the array in reverse order: [a, b, c] becomes [c, b, a],
								// so index 0 of new_array is the server's last element.
								for (int i = array.length() -1; i >= 0; i--) {
									new_array.put(z, array.getJSONObject(i));
									z++;
								}
								for (int i = 0; i < new_array.length(); i++) {
									String month = new_array.getJSONObject(i).optString("yearmonth");
									try {
										// Example: "2019-03" parses and formats as "mars". An
										// unparsable value leaves an empty label for that bar.
										month = simpleDateFormatout.format(simpleDateFormatin.parse(month));
									} catch (ParseException e) {
										month = "";
									}
									xVals.add(month);
									int media = new_array.getJSONObject(i).optInt("media");
									int presse = new_array.getJSONObject(i).optInt("newspaper");
									int local = new_array.getJSONObject(i).optInt("alert_local");
									// Stack order media, presse, local matches the red, orange,
									// green order returned by getColors.
									yVals.add(new BarEntry(new float[]{media, presse, local}, i));
								}
								BarDataSet set1 = new BarDataSet(yVals, "Medias");
								set1.setColors(getColors());
								set1.setDrawValues(false);
								ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
								dataSets.add(set1);
								data = new BarData(xVals, dataSets);

								chart.setData(data);
								// Integer division sets the horizontal scale: 12 months give 2, so
								// about six bars fit on screen. The last two arguments give the
								// point to zoom toward: the entry count on X and the data's
								// highest stack on the right axis.
								chart.zoom(new_array.length() / 6, 1f, new_array.length(), set1.getYMax(), YAxis.AxisDependency.RIGHT);
								chart.animateY(1000);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, webServiceCall);
		asynctask.execute();
	}

	/**
	 * Asks the server whether the member follows this star. A null "fan" means not following.
	 * Otherwise the fan record's "secret" and "itw_only" fields set incognito and media, where any
	 * value other than "0" counts as true. A failed status leaves all flags and the label
	 * unchanged.
	 */
	private void isFollow() {
		WebServiceCall webServiceCall = WebServiceStars.getFan(OnAirApplication.getAccount(context).getUser().getIdMember(), star);
		WebServiceAsyncTask asynctask = new WebServiceAsyncTask(
				new WebServiceDelegate() {
					@Override
					public void showProgressDialog() {
					}

					@Override
					public void hideProgressDialog() {
					}

					@Override
					public void receive(WebServiceResult result) {
						if (result.isStatusOK()) {
							if (result.getQuery().isNull("fan")) {
								follow = false;
								tv_abonner.setText("M'abonner");
							} else {
								follow = true;
								tv_abonner.setText("Abonnement");
							incognito = !result.getQuery().getJSONObject("fan")
									.getString("secret").equals("0");
							media = !result.getQuery().getJSONObject("fan")
									.getString("itw_only").equals("0");
							}
						}

					}
				}, webServiceCall);
		asynctask.execute();
	}

	/**
	 * Maps the filter mask to list contents. With bit 4 (social) masked out, the rest picks the
	 * alert type: 1 presse, 2 media all, 3 media+presse, 8 local, 9 local+presse, 10 media+local,
	 * 11 all. 0 clears the list. When bit 4 is set, getSocialsPost also runs, so 4 alone clears
	 * the list and shows only social posts, while for example 13 = 9 + 4 loads local+presse alerts
	 * plus social posts.
	 */
	private void performSearch(int type) {

		// The list is made visible before the switch, so even state 0 shows an empty list rather
		// than hiding it.
		mList.setVisibility(View.VISIBLE);
		if (star != null) {
			switch(type) {
				case 0 :
					mList.clear();
					break;
				case 1 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_PRESSE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 2 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_MEDIA_ALL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 3 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_MEDIA_PRESSE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 4 :
					mList.clear();
					getSocialsPost();
					break;
				case 5 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_PRESSE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					getSocialsPost();
					break;
				case 6 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_MEDIA_ALL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					getSocialsPost();
					break;
				case 7 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_MEDIA_PRESSE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					getSocialsPost();
					break;
				case 8 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_LOCAL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 9 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_LOCALE_PRESSE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 10 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_MEDIA_LOCALE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 11 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_ALL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					break;
				case 12 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_LOCAL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					getSocialsPost();
					break;
				case 13 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_LOCALE_PRESSE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					getSocialsPost();
					break;
				case 14 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_MEDIA_LOCALE, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					getSocialsPost();
					break;
				case 15 :
					mList.setWebServiceCall(WebServiceAlert.getAlertForStar(star, Alert.TYPE_ALL, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
					mList.loadResults(0);
					getSocialsPost();
					break;
			}
		}
	}

	// cursor_state bits: 1 = presse, 2 = media/TV, 4 = social, 8 = local
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.media_button :
					if(cursor_state % 4 - 2 >= 0) {
						cursor_state = cursor_state - 2;
					} else {
						cursor_state = cursor_state + 2;
					}
					break;
				case R.id.presse_button :
					if(cursor_state % 2 - 1 >= 0){
						cursor_state = cursor_state - 1;
					} else {
						cursor_state = cursor_state + 1;
					}
					break;
				case R.id.social_button :
					//vérifier que l'utilisateur est connecté à twitter et à facebook
					if(!OnAirApplication.getAccount(getActivity()).getUser().getSocials()){
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Réseaux sociaux")
								.setMessage("Pour voir les contenus sociaux, vous devez rattacher votre compte onAir à Facebook et Twitter. Souhaitez-vous le faire maintenant ?")
								.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										((NavigationActivity)getActivity()).setITWlistener(null);
										((NavigationActivity)getActivity()).selectItem("Paramètres");
									}
								})
								.setNegativeButton("Non", null);
						builder.create().show();
					}
					if(cursor_state % 8 - 4 >= 0) {
						cursor_state = cursor_state - 4;
					} else {
						cursor_state = cursor_state + 4;
					}
					break;
				case R.id.local_button :
					if(cursor_state - 8 >= 0){
						cursor_state = cursor_state - 8;
					} else {
						cursor_state = cursor_state + 8;
					}
					break;
			}
			selectCursor();
		}
	};

	/**
	 * Completion flags for the two social fetches. getSocialsPost presets them each round.
	 */
	private boolean twitter_post = false, fb_post = false;

	/**
	 * First resets all four buttons to their outlined style, so any button whose bit was cleared
	 * loses its fill. It then fills the buttons whose bit is set and reloads the list through
	 * performSearch. Example for 11: local, media and presse are filled and social stays outlined.
	 * The social button is outlined blue when the star has socials and gray otherwise.
	 */
	private void selectCursor() {
		but_media_tv.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_border_red));
		but_media_tv.setTextColor(color_red);
		but_presse.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_border_orange));
		but_presse.setTextColor(color_orange);
		if (socials) {
			socialBtn.setBackground(context.getResources().getDrawable(R.drawable.background_border_blue));
			socialBtn.setTextColor(color_blue);
		} else {
			socialBtn.setBackground(getResources().getDrawable(R.drawable.background_rounded_gray));
			socialBtn.setTextColor(getResources().getColor(android.R.color.white));
		}
		but_local.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_border_green));
		but_local.setTextColor(color_green);
		// Fill the buttons whose bit is set in cursor_state
		int pos = cursor_state;
		if (pos - 8 >= 0) {
			but_local.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_green));
			but_local.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (pos % 8 - 4 >= 0) {
			socialBtn.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_blue));
			socialBtn.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (pos % 4 - 2 >= 0) {
			but_media_tv.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_red));
			but_media_tv.setTextColor(getResources().getColor(android.R.color.white));
		}
		if (pos % 2 - 1 >= 0) {
			but_presse.setBackground(context.getResources().getDrawable(R.drawable.background_rounded_orange));
			but_presse.setTextColor(getResources().getColor(android.R.color.white));
		}
		performSearch(cursor_state);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves the filter mask under SELECTOR_STAR_ALERT each time the fragment stops.
		getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt(SELECTOR_STAR_ALERT, cursor_state).apply();
	}

	/**
	 * One color per stacked segment, in the media, presse, local order used by the BarEntry
	 * values.
	 */
	private int[] getColors() {
		int[] colors = {color_red, color_orange, color_green};
		return colors;
	}

	/**
	 * Builds a 300 ms rotation animator of target from one angle to another. The caller starts it.
	 */
	public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
		animator.setDuration(300);
		animator.setInterpolator(com.github.aakira.expandablelayout.Utils.createInterpolator(8));
		return animator;
	}

	/**
	 * Decodes the FQ_ALERTE_PRESSE preference (default 0) as a bitmask: 4 = 19h, 2 = 13h, 1 = 9h.
	 * Because later times are added first and earlier ones are prepended, the result is ordered
	 * from earliest to latest. Example: 5 gives " 9h  19h ", with each time padded by a space on
	 * both sides.
	 */
	private String getFrequency() {
		int pos = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("FQ_ALERTE_PRESSE", 0);
		String text = "";
		if(pos - 4 >= 0){
			text += " 19h ";
			pos = pos - 4;
		}
		if(pos - 2 >= 0){
			text = " 13h " + text;
			pos = pos - 2;
		}
		if(pos - 1 >= 0){
			text = " 9h " + text;
		}
		return text;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the setStarTitle done in onCreateView.
		getNavigationActivity().unsetStartTitle();
	}

	/* POP UP Suggestion espace Abonnements */
	private void showPopUpSuggestion() {

		// récupérer les recommendations stars
		WebServiceCall wsCall = WebServiceStars.getSuggestion(star.getIdStar(), OnAirApplication.getAccount(getActivity()).getUser().getIdMember());
		WebServiceAsyncTask wsatask = new WebServiceAsyncTask(
				new WebServiceDelegate() {
					@Override
					public void showProgressDialog() {
						Utils.showProgress(getActivity());
					}

					@Override
					public void receive(WebServiceResult result) {
						if (result.isStatusOK()) {
							List<Star> stars = WebServiceStars
									.starListFromJSON(result.getQuery(), null);
							if (stars.size() > 0) {
								showAlertSuggestion(stars);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle("onAir")
										.setMessage("Chouette, On dirait que vous êtes déjà abonné à toutes les personnalités que vous suivez sur onAir !")
										.setPositiveButton(
												"OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

													}
												});
								// builder.show() creates and displays the dialog. The message view
								// only exists after that, so centering it has to follow the show.
								AlertDialog alertDialog = builder.show();
								TextView messageText = (TextView) alertDialog
										.findViewById(android.R.id.message);
								messageText.setGravity(Gravity.CENTER);
								alertDialog.show();
							}
						}
					}

					@Override
					public void hideProgressDialog() {
						Utils.hideProgress(getActivity());
					}
				}, wsCall);

		wsatask.execute();

	}

	/**
	 * Displays the suggestions in a custom dialog. findViewById on the dialog works only after
	 * show(), which is why the dialog is shown before its views are looked up. OK closes it and
	 * moves on to the subscription hint.
	 */
	private void showAlertSuggestion(final List<Star> stars) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setView(getActivity().getLayoutInflater().inflate(
				R.layout.popup_suggestion, null));
		final AlertDialog suggestDialog = builder.create();
		suggestDialog.show();
		Button button = (Button) suggestDialog
				.findViewById(R.id.star_detail_popup_buttonok);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				suggestDialog.dismiss();
				showPopupAbonParameters();
			}
		});
		StarsListSuggest suggest = (StarsListSuggest) suggestDialog
				.findViewById(R.id.star_detail_popup_listview);
		// The list needs init before its adapter is read. The total count is set from the same
		// list that is then added, so it matches the number of entries.
		suggest.init(getActivity());
		final StarsListSuggest.StarListSuggestAdapter adapter = (StarsListSuggest.StarListSuggestAdapter) suggest
				.getAdapter();
		suggest.setSort(NavigationActivity.SORT_ALPHA);
		suggest.setNbResultsTotal(stars.size());
		suggest.addEntities(stars);

		final Button buttonaddall = (Button) suggestDialog
				.findViewById(R.id.star_detail_popup_buttonadd);
		// Only pro members get the visible follow-all button; for others it keeps the layout's
		// visibility.
		if (OnAirApplication.getAccount(getActivity()).getUser().isPro()) {
			buttonaddall.setVisibility(View.VISIBLE);
		}
		buttonaddall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the stars as held by the adapter, not the list passed to this method.
				// The dialog closes and the hint appears only when the request succeeds; on
				// failure the dialog stays open.
				List<Star> stars = adapter.getData();
				WebServiceAsyncTask asynctask = new WebServiceAsyncTask(
						new WebServiceDelegate() {
							@Override
							public void showProgressDialog() {
								Utils.showProgress(getActivity());
							}

							@Override
							public void hideProgressDialog() {
								Utils.hideProgress(getActivity());
							}

							@Override
							public void receive(WebServiceResult result) {
								if (result.isStatusOK()) {
									suggestDialog.dismiss();
									showPopupAbonParameters();
								}

							}
						},
						WebServiceStars.followListStar(
								stars,
								OnAirApplication.getAccount(getActivity())
										.getUser().getIdMember()));
				asynctask.execute();
			}
		});
	}

	private void showPopupAbonParameters() {
		// Shows the subscription-options hint only while the POPUP flag is unset, and sets the
		// flag right after showing it.
		boolean popupwas = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean(POPUP, false);
		if (!popupwas) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Options d’abonnement")
					.setMessage("Pour modifier les options de votre abonnement, appuyez sur le bouton « Abonné » ")
					.setPositiveButton("J'ai compris", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean(POPUP, true).apply();
		}
	}

	//Publications sociales associées à la personnalité
	private void getSocialsPost() {

		// Twitter and Facebook load in parallel into the shared socials_alerts list. Each callback
		// sets its own flag and hands the combined list to mList only when the other flag is
		// already set. Both flags are cleared here before a new round starts, except for a network
		// the star has no account on, which has nothing to wait for.
		twitter_post = star.getTwitter().equals("");
		fb_post = star.getFacebook().equals("");
		// A fresh list per round, so posts from an earlier round are not shown again.
		socials_alerts = new ArrayList<>();

		if (!star.getTwitter().equals("")) {
			getTwitterPost();
		}
		if (!star.getFacebook().equals("")) {
			getFabebookPost();
		}

	}

	//Récupérer les tweets de la personnalité
	private void getTwitterPost() {
		// Reads the star's own tweets, without replies or retweets, asking for up to 200 per
		// request.
		UserTimeline userTimeline = new UserTimeline.Builder()
				.screenName(star.getTwitter())
				.includeReplies(false)
				.maxItemsPerRequest(200)
				.includeRetweets(false)
				.build();
		userTimeline.next(1L, new Callback<TimelineResult<Tweet>>() {
			@Override
			public void success(Result<TimelineResult<Tweet>> result) {

				List<Alert> alerts = new ArrayList<>();
				if (result.data != null) {
					for (Tweet tweet : result.data.items) {
						Alert alert = new Alert();
						alert.setText_alert_subtitle(tweet.text);
						// The status link drops the first character of the stored Twitter value,
						// while the profile link at the button uses the whole value.
						alert.setArticle_URL("https://mobile.twitter.com/" + star.getTwitter().substring(1) + "/status/" + tweet.idStr);
						alert.setAlert_type(Alert.TYPE_SOCIAL);
						if (tweet.entities != null && tweet.entities.media != null) {
							// Only the first attached media item becomes the alert's image.
							alert.setSocial_image(tweet.entities.media.get(0).mediaUrl);
						}
						alert.setSortList(true);

						// Parses Twitter's createdAt text with English day and month names.
						SimpleDateFormat simpleDateFormatin = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
						try {
							Date date = simpleDateFormatin.parse(tweet.createdAt);
							Calendar calendar = Calendar.getInstance();
							Calendar calendar_post = Calendar.getInstance();
							calendar_post.setTime(date);
							// Only DAY_OF_YEAR is compared. When it matches today, the title is
							// just the time, for example "14:05"; otherwise it is "le", the day
							// and month, "à" and the time. If parsing fails, the title and date
							// stay unset but the alert is still added.
							if(calendar.get(Calendar.DAY_OF_YEAR) == calendar_post.get(Calendar.DAY_OF_YEAR)){
								SimpleDateFormat simpleDateFormatout = new SimpleDateFormat(
										"HH:mm", Locale.getDefault());
								alert.setText_alert_title(simpleDateFormatout.format(date));
							} else {
								SimpleDateFormat simpleDateFormatout = new SimpleDateFormat(
										"'le 'dd MMMM 'à' HH:mm", Locale.getDefault());
								alert.setText_alert_title(simpleDateFormatout.format(date));
							}
							alert.setTestDate(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						alerts.add(alert);
					}
					// Set only when the result has data. On failure only a log line is written, so
					// twitter_post stays false and the Facebook callback does not hand over the
					// list.
					twitter_post = true;
					socials_alerts.addAll(alerts);
					if(fb_post) {
						mList.addEntities(socials_alerts);
					}
				}
			}

			@Override
			public void failure(TwitterException e) {
				Log.d("Twitter posts", e.toString());
			}
		});
	}

	//Récupérer les posts facebook de la personnalité
	private void getFabebookPost() {

		//On est connecté après on récupère les posts de la personnalité
		Member member = OnAirApplication.getAccount(getActivity()).getUser();
		// Posts are requested only when the member has both a Facebook id and a token. A token is
		// built from them with the app id from resources.
		if (member.getFacebook_id() != null &&
				!member.getFacebook_id().equals("") && member.getFacebook_token() != null && !member.getFacebook_token().equals("")) {


			AccessToken accessToken = new AccessToken(
					member.getFacebook_token(),
					getActivity().getResources().getString(R.string.app_id_prod),
					member.getFacebook_id(),
					null, null, null, null, null);
			String id_star_facebook = star.getFacebook().replace("https://facebook.com/", "");
			Bundle params = new Bundle();
			params.putString("fields", "message,created_time,full_picture");
			GraphRequest request = new GraphRequest(
					accessToken, "/" + id_star_facebook + "/posts", params, HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {

							Log.d("FB post", response.toString());
							JSONObject object = response.getJSONObject();
							// An error response carries no JSON object, so nothing is added and
							// fb_post stays false for this round.
							if (object != null) {
								JSONArray datas = object.optJSONArray("data");
								if (datas != null) {
									List<Alert> alerts = new ArrayList<>();
									for (int i = 0; i < datas.length(); i++) {
										Alert alert = new Alert();

										String message = datas.optJSONObject(i).optString("message");
										// optString returns "" for a missing field, so posts
										// without a message fall back to their "story" text.
										if (message == null || message.equals("")) {
											message = datas.optJSONObject(i).optString("story");
										}
										alert.setText_alert_subtitle(message);
										alert.setArticle_URL("https://facebook.com/" + datas.optJSONObject(i).optString("id"));
										alert.setAlert_type(Alert.TYPE_SOCIAL);
										alert.setSortList(true);
										// full_picture is "" when the post has no picture.
										alert.setSocial_image(datas.optJSONObject(i).optString("full_picture"));

										SimpleDateFormat simpleDateFormatin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
												Locale.getDefault());
										try {
											// Parses created_time in yyyy-MM-dd'T'HH:mm:ssZ form.
											// The title reads "Publié le" followed by the day,
											// month and year; a parse failure leaves the date and
											// title unset.
											Date date = simpleDateFormatin.parse(datas.optJSONObject(i).optString("created_time"));
											alert.setTestDate(date);
											SimpleDateFormat simpleDateFormatout = new SimpleDateFormat(
													"'Publié le 'dd MMMM yyyy", Locale.getDefault());
											alert.setText_alert_title(simpleDateFormatout.format(date));
										} catch (ParseException e) {
											e.printStackTrace();
										}
										alerts.add(alert);
									}
									fb_post = true;
									socials_alerts.addAll(alerts);
									if(twitter_post){
										mList.addEntities(socials_alerts);
									}
								}
							}
						}
					}
			);
			request.executeAsync();
		} else {
			// Without the user's Facebook token no post comes from Facebook.
			fb_post = true;
			if(twitter_post){
				mList.addEntities(socials_alerts);
			}
		}

	}
}
