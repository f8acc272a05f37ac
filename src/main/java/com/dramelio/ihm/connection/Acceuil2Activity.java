/*
 * Runs the sign-in screen, with email and password, Facebook and Twitter sign-in, and a password
 * reset dialog. Each sign-in path calls the account login web service through WebServiceAsyncTask,
 * stores the returned token and Member in the application account, and writes the account to the
 * default SharedPreferences. It then opens NavigationActivity, unless the response datas carry an
 * id_member. In that case the user confirms a pseudo and email in confirmRegister, and when the
 * state is S022 a warning dialog comes first. The Style extra switches the layout to sign-up mode.
 * Activity results are forwarded to the Facebook and Twitter SDKs, and Batch receives each
 * lifecycle event.
 */
package com.dramelio.ihm.connection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.batch.android.Batch;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAccount;
import com.dramelio.webservice.entities.WebServiceMembers;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;
import java.util.List;

public class Acceuil2Activity extends AppCompatActivity
{
    /**
     * Keys read from the result of the REQUEST_CODE_SIGNIN request. The password value is passed
     * to login as it is, without the md5 step the form applies.
     */
    public static final String EXTRA_MAIL = "User_email";
    public static final String EXTRA_PASS = "User_password";
    public static final int REQUEST_CODE_SIGNIN = 256;

	private EditText email;
	private EditText password;
	private Button validate;
	private Button bonair;
	private Button forget;
	private Button bfacebook;
	private Button btwitter;
	private TextView con_butonair;
	private LinearLayout mainview;

	/**
	 * Receives Facebook login results through onActivityResult; it is created before any button
	 * can start a login.
	 */
	private CallbackManager callbackManager;
	/**
	 * Editor that writeInPreferences uses to save the account after each successful call.
	 */
	SharedPreferences.Editor shedit;
	SharedPreferences sh;

	/**
	 * A new client is created on every tap of the Twitter button.
	 */
	private TwitterAuthClient authClient;
	private TwitterLoginButton loginButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.acceuil2);

		mainview = (LinearLayout) findViewById(R.id.main_view);

		instanciate();
		// Keeps the keyboard hidden when the screen opens, even though the email field is present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		sh = PreferenceManager.getDefaultSharedPreferences(this);
		shedit = PreferenceManager.getDefaultSharedPreferences(this).edit();

		//EditText
		validate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The password is hashed with Utils.md5 before sending; the social tokens are null
				// and firstconnect is false.
				login(email.getText().toString(), Utils.md5(password.getText().toString()), null, null, null, false);
			}
		});


		//onAir
		bonair.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Acceuil2Activity.this, InscriptionOnAirActivity.class);
				startActivity(intent);
			}
		});

		//Twitter
		btwitter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				authClient = new TwitterAuthClient();
				// The custom button and the SDK login button both report to the same callback, so
				// both paths share one success handler.
				authClient.authorize(Acceuil2Activity.this, callbackTwitterSessionCallback);
			}
		});
		loginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
		// loginButton must be bound here, because onActivityResult calls it on every result.
		loginButton.setCallback(callbackTwitterSessionCallback);

		//Facebook
		bfacebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final LoginManager loginManager = LoginManager.getInstance();
				List<String> mPermissions = new ArrayList<String>();
				mPermissions.add("email");
				mPermissions.add("user_likes");
				mPermissions.add("user_friends");
				mPermissions.add("user_birthday");
				// The callback is registered again on each tap. Cancel and error do nothing, so
				// the user stays on this screen.
				loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult loginResult)
					{
						// Only the Facebook access token string is sent; email, password and
						// Twitter fields are null.
						login(null, null, loginResult.getAccessToken().getToken(), null, null, false);
					}

					@Override
					public void onCancel()
					{
					}

					@Override
					public void onError(FacebookException exception)
					{
					}
				});
				loginManager.logInWithReadPermissions(Acceuil2Activity.this, mPermissions);
			}
		});


		forget.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				forget();
			}
		});
	}

	/**
	 * Sends the Twitter token and secret to the login service. Unlike login(), it has no branch
	 * for a non-OK status, so a failed call shows nothing.
	 */
	private com.twitter.sdk.android.core.Callback<TwitterSession> callbackTwitterSessionCallback = new com.twitter.sdk.android.core.Callback<TwitterSession>()
	{
		@Override
		public void success(final Result<TwitterSession> result)
		{
			final TwitterSession session = result.data;

			new WebServiceAsyncTask(new WebServiceDelegate()
			{
				@Override
				public void showProgressDialog()
				{
					Utils.showProgress(Acceuil2Activity.this);
				}

				@Override
				public void receive(WebServiceResult result)
				{
					if (result.isStatusOK())
					{
						String id_member = null;
						String email = null;
						String pseudo = null;
						String state = null;
						if (result.getDatas() != null)
						{
							id_member = result.getDatas().getString("id_member");
							email = result.getDatas().getString("email");
							pseudo = result.getDatas().getString("pseudo");
							state = result.getDatas().getString("state");

							// Here GPID_city is set only when datas are present, whereas login()
							// sets it on every success.
							DataHolder.getInstance().GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");
						}


						// The Twitter credentials come from the SDK session, not from the server
						// response.
						OnAirApplication.getAccount(Acceuil2Activity.this).setTwitter_token(session.getAuthToken().token);
						OnAirApplication.getAccount(Acceuil2Activity.this).setTwitter_secret(session.getAuthToken().secret);
						OnAirApplication.getAccount(Acceuil2Activity.this).setTwitter_pseudo(session.getUserName());
						OnAirApplication.getAccount(Acceuil2Activity.this).setToken(result.getQuery().getString("token"));
						OnAirApplication.getAccount(Acceuil2Activity.this).setUser(new Member(result.getQuery()));
						OnAirApplication.getAccount(Acceuil2Activity.this).writeInPreferences(shedit);

						// With no id_member, navigation opens directly. With S022, the warning
						// dialog opens with origin Twitter. Any other state, or none, goes
						// straight to confirmRegister.
						if (id_member == null)
							startNavigationActivity();
						else
						{
							if (state != null)
							{
								if (state.equals("S022")) showPseudoDialog(email, pseudo, id_member, "Twitter");
								else
									confirmRegister(email, pseudo, id_member);
							}
							else
							 	confirmRegister(email, pseudo, id_member);
						}
					}
				}

				@Override
				public void hideProgressDialog()
				{
					Utils.hideProgress(Acceuil2Activity.this);
				}
			}, WebServiceAccount.login(null, null, null, session.getAuthToken().token, session.getAuthToken().secret, getApplicationContext())).execute();
		}

		public void failure(TwitterException exception)
		{
			Log.d("TwitterKit", "Login with Twitter failure", exception);
		}
	};

	/**
	 * The dialog cannot be cancelled, so the user must pick a button. Annuler only closes it,
	 * while Créer un compte continues to confirmRegister.
	 */
	private void showPseudoDialog(final String email, final String pseudo, final String id_member, String origin)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Un compte onAir existe déjà avec le pseudo "+pseudo+". S’il s’agit de votre compte, veuillez vous connecter avec ce dernier puis le rattacher à votre compte "+origin+". Si vous souhaitez créer un nouveau compte avec un autre pseudo, appuyez sur Créer un compte")
				.setNegativeButton("Annuler", null)
				.setPositiveButton("Créer un compte", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						confirmRegister(email, pseudo, id_member);
					}
				});

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Stays true for the items handled here; other items defer to the superclass result.
		boolean isConsume = true;

		switch (item.getItemId()) {
			case R.id.action_help:
				// The help item opens an external page in a browser.
				String url = "http://android.help.example/#mon-compte";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				break;
			case android.R.id.home:
				// Home reports RESULT_CANCELED to any caller before closing.
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				isConsume = super.onOptionsItemSelected(item);
				break;
		}

		return isConsume;

	}

	/**
	 * Asks the user to confirm a pseudo and email, prefilled from the login response, then sends
	 * them with id_member to the confirm service.
	 */
	private void confirmRegister(final String email, final String pseudo, final String id_member)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.connexion_pseudo, null);
		final EditText edit = (EditText) dialoglayout.findViewById(R.id.connection_pseudo);
		final EditText editmail = (EditText) dialoglayout.findViewById(R.id.connection_email);
		edit.setText(pseudo);
		editmail.setText(email);

		// The positive listener is null at build time and replaced after show. getButton returns
		// null before show, and the replacement stops the dialog from closing on invalid input.
		builder.setView(dialoglayout).setPositiveButton("OK", null);

		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();

		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Both fields must be non-empty; otherwise pseudo is checked first, so with both
				// empty only the pseudo message appears.
				if(edit.getText().length() > 0 && editmail.getText().length() > 0)
				{
					new WebServiceAsyncTask(new WebServiceDelegate()
					{
						@Override
						public void showProgressDialog()
						{
							Utils.showProgress(Acceuil2Activity.this);
						}

						@Override
						public void receive(WebServiceResult result)
						{
							// An error is shown in the dialog; if there is neither an error nor an
							// OK status, nothing happens and the dialog stays open.
							if (result.getError() != null)
							{
								Snackbar.make(dialog.getWindow().getDecorView(), result.getErrorMessage(getApplicationContext()), Snackbar.LENGTH_SHORT).show();
							}
							else if (result.isStatusOK())
							{
								// The account's existing user is updated in place with the typed
								// values and the server's user and options fields, rather than a
								// new Member.
								Member member = OnAirApplication.getAccount(Acceuil2Activity.this).getUser();
								member.setEmail(editmail.getText().toString());
								member.setPseudo(edit.getText().toString());

								DataHolder.getInstance().GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");


								member.GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");

								member.perimeter = result.getQuery().optJSONObject("options").optString("perimeter_local_alerts");

								member.setFacebook_id(result.getQuery().optJSONObject("user").optString("facebook_id"));
								member.setFacebook_token(result.getQuery().optJSONObject("user").optString("facebook_accesstoken"));
								member.setTwitter_secret(result.getQuery().optJSONObject("user").optString("twitter_secrettoken"));
								member.setTwitter_token(result.getQuery().optJSONObject("user").optString("twitter_accesstoken"));

								OnAirApplication.getAccount(Acceuil2Activity.this).setUser(member);
								OnAirApplication.getAccount(Acceuil2Activity.this).writeInPreferences(shedit);

								// The dialog is dismissed before the activity finishes and
								// navigation opens with the first-connection extra.
								dialog.dismiss();

								startNavigationActivityFirstTime();
							}
						}

						@Override
						public void hideProgressDialog()
						{
							Utils.hideProgress(Acceuil2Activity.this);
						}
					}, WebServiceMembers.confirmRegister(editmail.getText().toString(), edit.getText().toString(), id_member)).execute();
				}
				else if(edit.getText().length() == 0)
				{
					Snackbar.make(dialog.getWindow().getDecorView(), "Veuillez renseigner un pseudo", Snackbar.LENGTH_SHORT).show();
				}
				else
				{
					Snackbar.make(dialog.getWindow().getDecorView(), "Veuillez renseigner un email", Snackbar.LENGTH_SHORT).show();
				}
			}
		});
	}

    
	private void startNavigationActivity()
	{
		// finish only schedules closing, so startActivity still runs afterwards.
		finish();

		Intent intent = new Intent(this, NavigationActivity.class);
		startActivity(intent);
	}

	/**
	 * The flags clear the task so NavigationActivity becomes its root; the first-connection extra
	 * is added only on request.
	 */
	private void startNavigationActivity(boolean isFirstConnection)
	{
		Intent intent = new Intent(this, NavigationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		if(isFirstConnection)
			intent.putExtra("extra_first_connect", true);

		startActivity(intent);
	}

	private void startNavigationActivityFirstTime()
	{
		finish();

		Intent intent = new Intent(this, NavigationActivity.class);
		intent.putExtra("extra_first_connect", true);
		startActivity(intent);
	}
	
	/**
	 * Binds the views. A null Style or Connexion keeps the login layout. Any other value switches
	 * to sign-up: the social button texts change, the onAir sign-up button is shown and the email
	 * form is hidden.
	 */
	private void instanciate()
	{
		String style = getIntent().getStringExtra("Style");

		bfacebook = (Button) findViewById(R.id.conn_butt_facebook);
		btwitter = (Button) findViewById(R.id.conn_butt_twitter);
		bonair = (Button) findViewById(R.id.inscri_butt_conn_onair);
		con_butonair = (TextView) findViewById(R.id.conn_butt_conn_onair);
		email = (EditText) findViewById(R.id.conn_edit_mail);
		password = (EditText) findViewById(R.id.conn_edit_pass);
		validate = (Button) findViewById(R.id.conn_butt_valid);
		forget = (Button) findViewById(R.id.conn_butt_forget);

		if (style != null && !style.equals("Connexion"))
        {
            bfacebook.setText("Inscription avec Facebook");
            btwitter.setText("Inscription avec Twitter");
            bonair.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the label's space in the layout, while the form fields are GONE and
            // free theirs.
            con_butonair.setVisibility(View.INVISIBLE);
            email.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            validate.setVisibility(View.GONE);
            forget.setVisibility(View.GONE);
        }
	}


	/**
	 * The non-null arguments decide the login method; pass is expected already hashed.
	 * firstconnect picks between the two navigation helpers when no id_member is returned.
	 */
	private void login(final String email, final String pass, final String facebook, final String tokentwitter, final String tokensecrettwitter, final boolean firstconnect)
	{
		new WebServiceAsyncTask(new WebServiceDelegate()
		{
			@Override
			public void showProgressDialog()
			{
				Utils.showProgress(Acceuil2Activity.this);
			}

			@Override
			public void receive(WebServiceResult result)
			{
				if (result.isStatusOK())
				{
					// The Member is built from the query and then overwritten with optString
					// values, so a missing key yields an empty string rather than an exception.
					Member member = new Member(result.getQuery());

					String id_member = null;
					String email = null;
					String pseudo = null;
					String state = null;
					if (result.getDatas() != null)
					{
						id_member = result.getDatas().getString("id_member");
						email = result.getDatas().getString("email");
						pseudo = result.getDatas().getString("pseudo");
						state = result.getDatas().getString("state");
					}

					DataHolder.getInstance().GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");

					member.GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");

					member.perimeter = result.getQuery().optJSONObject("options").optString("perimeter_local_alerts");

					member.setFacebook_id(result.getQuery().optJSONObject("user").optString("facebook_id"));
					member.setFacebook_token(result.getQuery().optJSONObject("user").optString("facebook_accesstoken"));
					member.setTwitter_secret(result.getQuery().optJSONObject("user").optString("twitter_secrettoken"));
					member.setTwitter_token(result.getQuery().optJSONObject("user").optString("twitter_accesstoken"));

					// The password hash and Facebook token are stored even when null, clearing any
					// earlier value.
					OnAirApplication.getAccount(Acceuil2Activity.this).setPasswordMD5(pass);
					OnAirApplication.getAccount(Acceuil2Activity.this).setFacebookToken(facebook);
					OnAirApplication.getAccount(Acceuil2Activity.this).setToken(result.getQuery().getString("token"));
					OnAirApplication.getAccount(Acceuil2Activity.this).setUser(member);
					OnAirApplication.getAccount(Acceuil2Activity.this).writeInPreferences(shedit);

					if (id_member == null)
					{
						if (firstconnect)
							startNavigationActivityFirstTime();
						else
							startNavigationActivity();
					}
					else
					{
						if (state != null)
						{
							// Uses the same branching as the Twitter callback, with origin
							// Facebook.
							if (state.equals("S022"))
								showPseudoDialog(email, pseudo, id_member, "Facebook");
							else
								confirmRegister(email, pseudo, id_member);
						}
						else
							confirmRegister(email, pseudo, id_member);
					}
				}
				else
				{
					// On any non-OK status, the server's error message is shown as a toast.
					Utils.ToastActivity(Acceuil2Activity.this, result.getErrorMessage(getApplicationContext()));
				}
			}

			@Override
			public void hideProgressDialog()
			{
				Utils.hideProgress(Acceuil2Activity.this);
			}
		}, WebServiceAccount.login(email, pass, facebook, tokentwitter, tokensecrettwitter, getApplicationContext())).execute();
	}

	/**
	 * The reset dialog is prefilled with the email typed on the form. OK sends the edited address
	 * and toasts either the explanation or the error; Annuler does nothing.
	 */
	private void forget()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.connexion_forget, null);
		final EditText edit = (EditText) dialoglayout.findViewById(R.id.forget_edit);
		edit.setText(email.getText().toString());

		dialog.setView(dialoglayout).setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				new WebServiceAsyncTask(new WebServiceDelegate()
				{
					@Override
					public void showProgressDialog()
					{
						Utils.showProgress(Acceuil2Activity.this);
					}

					@Override
					public void receive(WebServiceResult result)
					{
						if (result.isStatusOK())
						{
							Utils.ToastActivity(Acceuil2Activity.this, R.string.conn_forget_explain);
						}
						else
						{
							Utils.ToastActivity(Acceuil2Activity.this, result.getErrorMessage(getApplicationContext()));
						}
					}

					@Override
					public void hideProgressDialog()
					{
						Utils.hideProgress(Acceuil2Activity.this);
					}
				}, WebServiceAccount.forgotPass(edit.getText().toString())).execute();
			}
		}).setNegativeButton("Annuler", null).setTitle(R.string.conn_forget).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to both SDKs so that their login callbacks fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		loginButton.onActivityResult(requestCode, resultCode, data);

		// A successful sign-in result logs in with the returned email and password and marks it as
		// a first connection.
		if (requestCode == REQUEST_CODE_SIGNIN && resultCode == RESULT_OK)
		{
			login(data.getStringExtra(EXTRA_MAIL), data.getStringExtra(EXTRA_PASS), null, null, null, true);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.connection, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed()
	{
			// Back opens AcceuilActivity and closes this screen instead of returning to whatever
			// came before.
			Intent intent = new Intent(this, AcceuilActivity.class);
			startActivity(intent);
			this.finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Batch is told of start, stop, destroy and new intents, in step with the activity
		// lifecycle.
		Batch.onStart(this);
	}

	@Override
	protected void onStop()
	{
		Batch.onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Batch.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Batch.onNewIntent(this, intent);
		super.onNewIntent(intent);
		// Later getIntent calls return this newest intent.
		setIntent(intent);
	}
}
