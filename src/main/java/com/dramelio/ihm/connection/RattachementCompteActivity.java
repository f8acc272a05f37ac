/*
 * Shows whether the current member's Twitter or Facebook account is linked and lets the member
 * link or unlink it, with `app` choosing the network and `color` tinting the button. onCreate
 * binds the views and sharing checkbox, then `updateValue` fills the texts and points the action
 * button at either a connect or a detach method. A connect starts the SDK login, whose result
 * comes back through onActivityResult. On success the tokens are sent to the server, then stored
 * in the shared account and saved to default preferences. After that, star suggestions are fetched
 * and shown in a popup from which up to five stars can be followed. Detaching clears the stored
 * credentials and refreshes the same screen.
 */
package com.dramelio.ihm.connection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Star;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.stars.StarsListSuggest;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAccount;
import com.dramelio.webservice.entities.WebServiceStars;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;
import java.util.List;

public class RattachementCompteActivity extends AppCompatActivity {

	public static final int REQUEST_CODE_SIGNIN = 0x100;

	public static final String EXTRA_MAIL = "User_email";
	public static final String EXTRA_PASS = "User_password";

	private TextView intro;
	private TextView aide;
	private TextView infos;

	private CheckBox partage;

	private TwitterLoginButton loginButton;

	/**
	 * Selects the network for every branch below; only the exact value "Facebook" takes the
	 * Facebook path, so the default and any other value use Twitter. A subclass must assign it
	 * before super.onCreate, because onCreate reads it at once.
	 */
	protected String app = "Twitter";
	/**
	 * Color resource id that updateValue applies as the action button background.
	 */
	protected int color = R.color.onair_blue_twitter;


	private Button action;

	/**
	 * Editor on the default shared preferences, created once in onCreate and handed to
	 * writeInPreferences after every change to the account.
	 */
	SharedPreferences.Editor shedit;

	/**
	 * Created before any login so onActivityResult can pass the Facebook login result to the
	 * callback that connectToFacebook registers on it.
	 */
	private CallbackManager callbackManager;
	/**
	 * Stays null until connectToTwitter runs, so onActivityResult only forwards to it after a
	 * Twitter authorization has started.
	 */
	private TwitterAuthClient authClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.rattachement_fragment);

		intro = (TextView) findViewById(R.id.text_status);
		aide = (TextView) findViewById(R.id.text_aide);
		infos = (TextView) findViewById(R.id.text_infos);
		loginButton = (TwitterLoginButton) findViewById(R.id.rat_twit);
		partage = (CheckBox) findViewById(R.id.check_box);
		// The checkbox is set from the stored sharing flag before its listener is attached, so
		// this initial value is not written back to preferences.
		if(app.equals("Facebook")) {
			partage.setChecked(OnAirApplication.getAccount(this).isPostFacebook());
		} else {
			partage.setChecked(OnAirApplication.getAccount(this).isPostTwitter());
		}

		action = (Button) findViewById(R.id.action);

		shedit = PreferenceManager.getDefaultSharedPreferences(RattachementCompteActivity.this).edit();

		// Needs every view found above, since it sets texts, visibility and the click listener on
		// them.
		updateValue();

		// Each toggle stores the new flag for the current network and saves the whole account to
		// preferences right away.
		partage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(app.equals("Facebook")) {
					OnAirApplication.getAccount(RattachementCompteActivity.this).setPostFacebook(partage.isChecked());
				} else {
					OnAirApplication.getAccount(RattachementCompteActivity.this).setPostTwitter(partage.isChecked());
				}

				OnAirApplication.getAccount(RattachementCompteActivity.this).writeInPreferences(shedit);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow closes this screen; any other item goes to the default handling.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Rebuilds the screen from the account state and is called again after each attach and detach,
	 * so the button's listener always matches the current link state. Every template has #APP#
	 * replaced by app; for example, with app "Twitter" the linked text also gets #MEMBER# replaced
	 * by the stored Twitter pseudo.
	 */
	private void updateValue(){
		if(isLogged()) {
			if(app.equals("Facebook")) {
				intro.setText(getString(R.string.create_account_social_ok).replace("#APP#",app).replace("#MEMBER#",OnAirApplication.getAccount(this).getFacebookPseudo()));
			} else {
				intro.setText(getString(R.string.create_account_social_ok).replace("#APP#",app).replace("#MEMBER#",OnAirApplication.getAccount(this).getTwitter_pseudo()));
			}
			aide.setVisibility(View.INVISIBLE);
			action.setText(getString(R.string.create_account_social_button_ok).replace("#APP#",app));
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(app.equals("Facebook")) {
						// The numeric member id becomes a String by concatenation with an empty
						// string.
						detachFacebook("" + OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().getIdMember());
					} else {
						detachTwitter("" + OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().getIdMember());
					}
				}
			});
		} else {
			intro.setText(getString(R.string.create_account_social_ko).replace("#APP#",app));
			action.setText(getString(R.string.create_account_social_button_ko).replace("#APP#",app));
			aide.setVisibility(View.VISIBLE);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(app.equals("Facebook")) {
						connectToFacebook();
					} else {
						connectToTwitter();
					}
				}
			});
		}
		// These three texts and the button color do not depend on the link state, so they are set
		// in both cases.
		infos.setText(getString(R.string.create_account_social_infos).replace("#APP#",app));
		aide.setText(getString(R.string.create_account_social_aide).replace("#APP#",app));
		partage.setText(getString(R.string.create_account_social_box).replace("#APP#",app));
		action.setBackgroundColor(getResources().getColor(color));
	}

	/**
	 * Linked means a non-null, non-empty stored credential: the Facebook token for Facebook,
	 * otherwise only the Twitter secret. The Twitter token and pseudo are not checked.
	 */
	private boolean isLogged(){
		boolean isLog = true;
		if(app.equals("Facebook")) {
			if(OnAirApplication.getAccount(this).getFacebookToken() == null || OnAirApplication.getAccount(this).getFacebookToken().equals("")) {
				isLog = false;
			}
		} else {
			if(OnAirApplication.getAccount(this).getTwitter_secret() == null || OnAirApplication.getAccount(this).getTwitter_secret().equals("")) {
				isLog = false;
			}
		}
		return isLog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		if (authClient != null) {
			authClient.onActivityResult(requestCode, resultCode, data);
		}
	}

////////////////////// FACEBOOK /////////////////////////////////

    public void connectToFacebook(){
	    // Asks Facebook for four read permissions and registers the result callback on
	    // callbackManager before starting the login.
	    LoginManager loginManager = LoginManager.getInstance();
	    List<String> permissions = new ArrayList<String>();
	    permissions.add("email");
	    permissions.add("user_likes");
	    permissions.add("user_friends");
	    permissions.add("user_birthday");

	    loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
			    // Only success goes on: the member id and the login's token string are sent to the
			    // server with an empty username.
			    attachFacebook(""+OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().getIdMember(), loginResult.getAccessToken().getToken(), "");
		    }

		    // Cancel and error do nothing, so the screen keeps its unlinked state.
		    @Override
		    public void onCancel() {

		    }

		    @Override
		    public void onError(FacebookException e) {

		    }
	    });

	    loginManager.logInWithReadPermissions(this, permissions);
    }

	/**
	 * Attaches the Facebook account to the member, then offers star suggestions
	 */
	private void attachFacebook(String idUser, final String fbToken, final String username) {

		// The delegate uses Utils to show and hide the progress indicator, and handles the server
		// reply in receive.
		WebServiceCall call = WebServiceAccount.attachFacebook(idUser, fbToken);

		new WebServiceAsyncTask(new WebServiceDelegate() {

			@Override
			public void showProgressDialog() {
				Utils.showProgress(RattachementCompteActivity.this);
			}

			@Override
			public void receive(WebServiceResult result) {
				if (result.isStatusOK()) {
					// On success the account stores the token, the pseudo, the user id from the
					// SDK's current access token and the checkbox choice. It is then saved before
					// updateValue reads it back.
					OnAirApplication.getAccount(RattachementCompteActivity.this).setFacebookToken(fbToken);
					OnAirApplication.getAccount(RattachementCompteActivity.this).setFacebookPseudo(username);
					OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().setFacebook(AccessToken.getCurrentAccessToken().getUserId());
					OnAirApplication.getAccount(RattachementCompteActivity.this).setPostFacebook(partage.isChecked());
					OnAirApplication.getAccount(RattachementCompteActivity.this).writeInPreferences(shedit);

					// The token is no longer empty now, so updateValue switches the button to
					// detach.
					updateValue();

					// A second request with no progress indicator fetches star suggestions from
					// the Facebook token. The popup opens only for a non-empty list, and a failed
					// request shows nothing.
					WebServiceCall wsCall = WebServiceStars.getSuggestionFacebook(fbToken, OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().getIdMember());
					new WebServiceAsyncTask(new WebServiceDelegate() {


						@Override
						public void showProgressDialog() {

						}

						@Override
						public void receive(WebServiceResult result) {
							if (result.isStatusOK()) {
								List<Star> stars = WebServiceStars.starListFromJSON(result.getQuery(), null);
								if (stars.size() > 0) {
									showPopUpSuggestion(stars);
								}
							}
						}

						@Override
						public void hideProgressDialog() {

						}
					}, wsCall).execute();
				} else {
					// Only error code E021 opens a dialog; any other error leaves the screen
					// unchanged.
					if (result.getError().equals("E021")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(RattachementCompteActivity.this);
						builder.setTitle("Attention").setMessage("Le compte " + username + " est déjà utilisé par un autre membre. Vous devez vous connecter avec ce compte pour rattacher votre compte Facebook. Veuillez contacter l'assistance si besoin (contact@support.example).")
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
									}
								});
						// The message TextView exists only once the dialog is shown, so the
						// centering has to come after builder.show().
						AlertDialog dialog = builder.show();
						((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
						dialog.show();
					}
				}
			}

			@Override
			public void hideProgressDialog() {
				Utils.hideProgress(RattachementCompteActivity.this);
			}
		}, call).execute();
	}

	/**
	 * Clears the local Facebook link whatever the server status: empty token, sharing off, empty
	 * Facebook id. Then it saves, refreshes the screen to the unlinked state and confirms with a
	 * dialog.
	 */
	private void detachFacebook(final String idUser) {

		WebServiceCall call = WebServiceAccount.detachFacebook(idUser);

		new WebServiceAsyncTask(new WebServiceDelegate() {

			@Override
			public void showProgressDialog() {
				Utils.showProgress(RattachementCompteActivity.this);
			}

			@Override
			public void receive(WebServiceResult result) {
				if (result.isStatusOK()) {

				}

				OnAirApplication.getAccount(RattachementCompteActivity.this).setFacebookToken("");
				OnAirApplication.getAccount(RattachementCompteActivity.this).setPostFacebook(false);
				OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().setFacebook("");
				OnAirApplication.getAccount(RattachementCompteActivity.this).writeInPreferences(shedit);
				updateValue();

				// Alerte
				AlertDialog.Builder builder = new AlertDialog.Builder(RattachementCompteActivity.this);
				builder.setTitle(app).setMessage(app + " détaché !")
						.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				AlertDialog dialog = builder.show();
				((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				dialog.show();
			}

			@Override
			public void hideProgressDialog() {
				Utils.hideProgress(RattachementCompteActivity.this);
			}
		}, call).execute();
	}

////////////////////// TWITTER /////////////////////////////////
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each attempt makes a new client and keeps it in authClient, so onActivityResult can deliver
	 * the authorization result to callbackTwitterSessionCallback.
	 */
	protected void connectToTwitter(){
		authClient = new TwitterAuthClient();
		authClient.authorize(this, callbackTwitterSessionCallback);
	}

	/**
	 * Callback Handling the sign in response from Twitter
	 */

	private com.twitter.sdk.android.core.Callback<TwitterSession> callbackTwitterSessionCallback = new com.twitter.sdk.android.core.Callback<TwitterSession>() {
		// On authorization, the session's token and secret are sent to the server to attach the
		// Twitter account to the current member.
		@Override
		public void success(Result<TwitterSession> twitterSessionResult) {
			// Twitter session from the result's data
			final TwitterSession session = twitterSessionResult.data;

			WebServiceCall call = WebServiceAccount.attachTwitter("" + OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().getIdMember(), session.getAuthToken().token, session.getAuthToken().secret);

			new WebServiceAsyncTask(new WebServiceDelegate() {

				@Override
				public void showProgressDialog() {
					Utils.showProgress(RattachementCompteActivity.this);
				}

				@Override
				public void receive(WebServiceResult result) {
					if (result.isStatusOK()) {
						// After server success it stores token, secret and user name. If the reply
						// carries a query, its "token" field replaces the account's own token.
						OnAirApplication.getAccount(RattachementCompteActivity.this).setTwitter_token(session.getAuthToken().token);
						OnAirApplication.getAccount(RattachementCompteActivity.this).setTwitter_secret(session.getAuthToken().secret);
						OnAirApplication.getAccount(RattachementCompteActivity.this).setTwitter_pseudo(session.getUserName());
						if(result.getQuery() != null) {
							OnAirApplication.getAccount(RattachementCompteActivity.this).setToken(result.getQuery().getString("token"));
						}
						// The numeric Twitter user id is stored as a String.
						OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().setTwitter(""+session.getUserId());
						OnAirApplication.getAccount(RattachementCompteActivity.this).setPostTwitter(partage.isChecked());
						OnAirApplication.getAccount(RattachementCompteActivity.this).writeInPreferences(shedit);

						updateValue();

						// Unlike the Facebook path, an empty suggestion list here opens a dialog
						// telling the member they already follow every personality they follow on
						// the network.
						WebServiceCall wsCall = WebServiceStars.getSuggestionTwitter(session.getAuthToken().token, session.getAuthToken().secret, OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().getIdMember());
						new WebServiceAsyncTask(new WebServiceDelegate() {


							@Override
							public void showProgressDialog() {

							}

							@Override
							public void receive(WebServiceResult result) {
								if (result.isStatusOK()) {
									List<Star> stars = WebServiceStars.starListFromJSON(result.getQuery(), null);
									if (stars.size() > 0) {
										showPopUpSuggestion(stars);
									} else {
										// Alerte
										AlertDialog.Builder builder = new AlertDialog.Builder(RattachementCompteActivity.this);
										builder.setTitle(app).setMessage("Chouette, On dirait que vous êtes déjà abonné à toutes les personnalités que vous suivez sur " + app + " !")
												.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												});
										AlertDialog dialog = builder.show();
										((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
										dialog.show();
									}
								}
							}

							@Override
							public void hideProgressDialog() {

							}
						}, wsCall).execute();
					} else {
						// Only error code E022 opens a dialog; any other error leaves the screen
						// unchanged.
						if (result.getError().equals("E022")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(RattachementCompteActivity.this);
							builder.setTitle("Attention").setMessage("Le compte " + session.getUserName() + " est déjà utilisé par un autre membre. Vous devez vous connecter avec ce compte pour rattacher votre compte Twitter. Veuillez contacter l'assistance si besoin (contact@support.example).")
									.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									});
							AlertDialog dialog = builder.show();
							((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
							dialog.show();
						}
					}
				}

				@Override
				public void hideProgressDialog() {
					Utils.hideProgress(RattachementCompteActivity.this);
				}
			}, call).execute();
		}

		@Override
		public void failure(TwitterException e) {
			// Failure is only logged; the account and screen stay unlinked.
			Log.d("TwitterKit", "Login with Twitter failure", e);
		}
	};

	/**
	 * Clears the local Twitter link whatever the server status. Emptying the secret is what makes
	 * isLogged report unlinked, so updateValue then shows the connect button.
	 */
	private void detachTwitter(final String idUser) {

		WebServiceCall call = WebServiceAccount.detachTwitter(idUser);

		new WebServiceAsyncTask(new WebServiceDelegate() {

			@Override
			public void showProgressDialog() {
				Utils.showProgress(RattachementCompteActivity.this);
			}

			@Override
			public void receive(WebServiceResult result) {
				if (result.isStatusOK()) {

				}

				OnAirApplication.getAccount(RattachementCompteActivity.this).setTwitter_secret("");
				OnAirApplication.getAccount(RattachementCompteActivity.this).setTwitter_token("");
				OnAirApplication.getAccount(RattachementCompteActivity.this).setPostTwitter(false);
				OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().setTwitter("");
				OnAirApplication.getAccount(RattachementCompteActivity.this).writeInPreferences(shedit);
				updateValue();

				// Alerte
				AlertDialog.Builder builder = new AlertDialog.Builder(RattachementCompteActivity.this);
				builder.setTitle(app).setMessage(app + " détaché !")
						.setPositiveButton(R.string.yes,	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				AlertDialog dialog = builder.show();
				((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				dialog.show();
			}

			@Override
			public void hideProgressDialog() {
				Utils.hideProgress(RattachementCompteActivity.this);
			}
		}, call).execute();
	}


	/**
	 * The dialog is shown before any lookup, because findViewById on it only finds the inflated
	 * views after show. The list is then filled with every suggestion, sorted alphabetically, with
	 * the total equal to the list size.
	 */
	private void showPopUpSuggestion(List<Star> set_stars){
		final AlertDialog.Builder builder = new AlertDialog.Builder(RattachementCompteActivity.this);
		builder.setView(getLayoutInflater().inflate(R.layout.popup_suggestion, null));

		final AlertDialog suggestDialog = builder.create();
		suggestDialog.show();

		Button button = (Button) suggestDialog.findViewById(R.id.star_detail_popup_buttonok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				suggestDialog.dismiss();
			}
		});


		final StarsListSuggest suggest= (StarsListSuggest) suggestDialog.findViewById(R.id.star_detail_popup_listview);
		// init runs before getAdapter, so the adapter cast below reads the adapter it set up.
		suggest.init(RattachementCompteActivity.this);
		final StarsListSuggest.StarListSuggestAdapter adapter = (StarsListSuggest.StarListSuggestAdapter)suggest.getAdapter();
		suggest.setSort(NavigationActivity.SORT_ALPHA);
		suggest.setNbResultsTotal(set_stars.size());
		suggest.addEntities(set_stars);

		final Button buttonaddall= (Button) suggestDialog.findViewById(R.id.star_detail_popup_buttonadd);
		buttonaddall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Follow at most the first 5 suggested stars
				List<Star> stars = null;
				// For example, 8 suggestions send only indices 0 to 4. subList returns a view
				// backed by the adapter's own list rather than a copy.
				if(adapter.getData().size() > 5) {
					stars = adapter.getData().subList(0, 5);
				} else {
					stars = adapter.getData();
				}
				WebServiceCall call = WebServiceStars.followListStar(stars, OnAirApplication.getAccount(RattachementCompteActivity.this).getUser().getIdMember());
				new WebServiceAsyncTask(new WebServiceDelegate() {

					@Override
					public void showProgressDialog() {
						Utils.showProgress(RattachementCompteActivity.this);
					}

					@Override
					public void receive(WebServiceResult result) {
						// The popup closes only when the follow request succeeds; otherwise it
						// stays open so the button can be pressed again.
						if (result.isStatusOK()) {
							suggestDialog.dismiss();
						}
					}

					@Override
					public void hideProgressDialog() {
						Utils.hideProgress(RattachementCompteActivity.this);

					}
				}, call).execute();
			}
		});
	}
}
