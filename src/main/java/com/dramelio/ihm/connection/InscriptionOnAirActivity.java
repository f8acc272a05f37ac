/*
 * Runs the sign-up screen: a tap on the validate button checks the four text fields and the rules
 * checkbox locally, then sends a sign-in request built from the pseudo, the email and the MD5 of
 * the password. On success it sets the activity result and chains straight into login, which fills
 * the stored account from the server reply and writes it through the shared preferences editor
 * kept in shedit. Depending on the member id and state in that reply, login either opens the
 * navigation screen or asks the user to confirm pseudo and email in confirmRegister, sometimes
 * after showPseudoDialog. Each network call goes through WebServiceAsyncTask with a delegate that
 * shows and hides the progress indicator around receive.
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
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.ihm.CustomButton;
import com.dramelio.ihm.CustomEditText;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAccount;
import com.dramelio.webservice.entities.WebServiceMembers;

public class InscriptionOnAirActivity extends ActionBarActivity {

    /**
     * Rules-acceptance checkbox; it is the last gate checked before the sign-in request is sent.
     */
    private CheckBox check;
    /**
     * Bound once in onCreate; their text is read again at each click, so the values at tap time
     * are what gets validated and sent.
     */
    private CustomEditText et_pass2, et_pass, et_email, et_pseudo;

    /**
     * Editor created once in onCreate and reused by login and confirmRegister; it is handed to
     * writeInPreferences to persist the account.
     */
    SharedPreferences.Editor shedit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inscription_onair);

        // Must run before any web service callback, since both success paths pass shedit to
        // writeInPreferences.
        shedit = PreferenceManager.getDefaultSharedPreferences(this).edit();

        et_pass = (CustomEditText) findViewById(R.id.inscri_on_air_mdp);
        et_pass2 = (CustomEditText) findViewById(R.id.inscri_on_air_mdpconf);
        et_email = (CustomEditText) findViewById(R.id.inscri_on_air_email);
        et_pseudo = (CustomEditText) findViewById(R.id.inscri_on_air_pseudo);
        check = (CheckBox) findViewById(R.id.inscri_check_rules);

        CustomButton butValidate = (CustomButton) findViewById(R.id.inscri_but_validate);

        butValidate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String mdp = et_pass.getText().toString();
                String mdpconfirm = et_pass2.getText().toString();

                // Computed before validation, so it is hashed even when a check below fails; it is
                // final so the callback can put it in the result intent.
                final String md5 = Utils.md5(mdp);

                // Only pseudo and email go into this object; the password travels separately as
                // its MD5 in the signin call.
                final MyJSONObject json = new MyJSONObject();
                // Checks run in order and stop at the first failure, so an empty confirmation
                // field shows the missing-fields dialog rather than the mismatch one; for length,
                // "abc" (3 characters) is refused and "abcd" passes.
                if (!checkFields()) {

                    Utils.showDialog(InscriptionOnAirActivity.this, "Tous les champs obligatoires ne sont pas remplis", "Champs non renseignés");

                } else if (mdp.length() < 4) {

                    Utils.showDialog(InscriptionOnAirActivity.this, "Votre mot de passe doit contenir au moins 4 caractères", "Mot de passe");

                } else if (!mdp.equals(mdpconfirm)) {

                    Utils.showDialog(InscriptionOnAirActivity.this, "Les deux mots de passe saisis sont différents.", "Mot de passe");

                } else if (!check.isChecked()) {

                    Utils.showDialog(InscriptionOnAirActivity.this, "Vous devez valider les conditions d'utilisation", "Oooops!");

                } else {

                    json.put("pseudo", et_pseudo.getText().toString());
                    json.put("email", et_email.getText().toString());

                    // The member sent to signin carries just the two keys set above.
                    Member member = new Member(json);

                    new WebServiceAsyncTask(new WebServiceDelegate() {
                        @Override
                        public void showProgressDialog() {
                            Utils.showProgress(InscriptionOnAirActivity.this);
                        }

                        @Override
                        public void receive(WebServiceResult result) {
                            // The result intent is set before login runs, so it is already in
                            // place whenever this activity later finishes.
                            if (result.isStatusOK()) {

                                Intent intent = new Intent();
                                intent.putExtra("User_email", et_email.getText().toString());
                                intent.putExtra("User_password", md5);
                                setResult(RESULT_OK, intent);

                                // Hashes the current field text again instead of reusing md5; the
                                // pseudo goes in as login's first argument, the three social
                                // arguments are null and firstconnect is true.
                                login(et_pseudo.getText().toString(), Utils.md5(et_pass.getText().toString()), null, null, null, true);

                            } else {
                                // On failure nothing else changes: the user stays on the form and
                                // sees the server's error message as a toast.
                                Utils.ToastActivity(InscriptionOnAirActivity.this, result.getErrorMessage(getApplicationContext()));
                            }
                        }

                        @Override
                        public void hideProgressDialog() {
                            Utils.hideProgress(InscriptionOnAirActivity.this);
                        }
                    }, WebServiceAccount.signin(member, md5, null, InscriptionOnAirActivity.this)).execute();
                }
            }
        });

        // The layout text is parsed as HTML so its markup shows styled; a tap anywhere on this
        // TextView opens the terms page through an ACTION_VIEW intent.
        TextView tv_rules = (TextView) findViewById(R.id.inscri_text_rules);
        tv_rules.setText(Html.fromHtml(tv_rules.getText().toString()));

        tv_rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "http://terms.example/";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Forwards its five credential arguments in the same order to WebServiceAccount.login; pass is
     * stored as given by setPasswordMD5, so callers supply an already hashed value, and
     * firstconnect only reaches startNavigationActivity.
     */
    private void login(String email, final String pass, String facebook, String tokentwitter, String tokensecrettwitter, final boolean firstconnect) {

        new WebServiceAsyncTask(new WebServiceDelegate() {
            @Override
            public void showProgressDialog() {
                Utils.showProgress(InscriptionOnAirActivity.this);
            }

            @Override
            public void receive(WebServiceResult result) {
                if (result.isStatusOK()) {

                    // The member is first built from the whole query object, then the fields below
                    // overwrite parts of it from the nested user and options objects.
                    Member member = new Member(result.getQuery());

                    // All four stay null when getDatas() returns null, and a null idMember then
                    // sends the user straight to navigation.
                    String idMember = null, email = null, pseudo = null, state = null;

                    if (result.getDatas() != null) {

                        idMember = result.getDatas().getString("id_member");
                        email = result.getDatas().getString("email");
                        pseudo = result.getDatas().getString("pseudo");
                        state = result.getDatas().getString("state");
                    }

                    // The city id is kept both in the DataHolder singleton and on the member that
                    // is saved with the account.
                    DataHolder.getInstance().GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");

                    member.GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");
                    member.perimeter = result.getQuery().optJSONObject("options").optString("perimeter_local_alerts");
                    member.setFacebook_id(result.getQuery().optJSONObject("user").optString("facebook_id"));
                    member.setFacebook_token(result.getQuery().optJSONObject("user").optString("facebook_accesstoken"));
                    member.setTwitter_secret(result.getQuery().optJSONObject("user").optString("twitter_secrettoken"));
                    member.setTwitter_token(result.getQuery().optJSONObject("user").optString("twitter_accesstoken"));

                    // Password hash, token and member are all set on the account before
                    // writeInPreferences, so the saved preferences include all three.
                    OnAirApplication.getAccount(InscriptionOnAirActivity.this).setPasswordMD5(pass);
                    OnAirApplication.getAccount(InscriptionOnAirActivity.this).setToken(result.getQuery().getString("token"));
                    OnAirApplication.getAccount(InscriptionOnAirActivity.this).setUser(member);
                    OnAirApplication.getAccount(InscriptionOnAirActivity.this).writeInPreferences(shedit);

                    // Three outcomes: no id means go to navigation now; state S022 shows the
                    // existing-pseudo dialog labelled Facebook; any other or null state opens
                    // confirmRegister. In the last two cases navigation waits for a successful
                    // confirmation.
                    if (idMember == null) {
                        startNavigationActivity(firstconnect);

                    } else {

                        if (state != null) {
                            if (state.equals("S022")) {
                                showPseudoDialog(email, pseudo, idMember, "Facebook");
                            } else {
                                confirmRegister(email, pseudo, idMember);
                            }
                        } else {
                            confirmRegister(email, pseudo, idMember);
                        }
                    }

                } else {
                    Utils.ToastActivity(InscriptionOnAirActivity.this, result.getErrorMessage(getApplicationContext()));
                }
            }

            @Override
            public void hideProgressDialog() {
                Utils.hideProgress(InscriptionOnAirActivity.this);
            }
        }, WebServiceAccount.login(email, pass, facebook, tokentwitter, tokensecrettwitter, getApplicationContext())).execute();
    }

    /**
     * Explains that an account already uses this pseudo, with type inserted into the message.
     * Annuler only closes the dialog and leaves the user on the form, while Créer un compte
     * continues to confirmRegister with the same three values; setCancelable(false) stops back or
     * outside taps from closing it.
     */
    private void showPseudoDialog(final String email, final String pseudo, final String idMember, String type) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(InscriptionOnAirActivity.this);
        builder
                .setMessage("Un compte onAir existe déjà avec le pseudo " + pseudo +
                        ". S’il s’agit de votre compte, veuillez vous connecter avec ce dernier puis le rattacher à votre compte " + type +
                        ". Si vous souhaitez créer un nouveau compte avec un autre pseudo, appuyez sur Créer un compte")
                .setNegativeButton("Annuler", null)
                .setPositiveButton("Créer un compte", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmRegister(email, pseudo, idMember);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows an editable pseudo and email, prefilled from the login reply, and sends the edited
     * pair with idMember to WebServiceMembers.confirmRegister; the positive button starts with a
     * null listener because the real one is attached to the shown button below.
     */
    private void confirmRegister(String email, String pseudo, final String idMember) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(InscriptionOnAirActivity.this);
        final View view = getLayoutInflater().inflate(R.layout.connexion_pseudo, null);

        final EditText edit = (EditText) view.findViewById(R.id.connection_pseudo);
        final EditText editmail = (EditText) view.findViewById(R.id.connection_email);
        edit.setText(pseudo);
        editmail.setText(email);
        builder.setView(view).setPositiveButton("OK", null);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        // getButton gives the button only once the dialog has been shown, which is why this
        // follows show().
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Listener set after show() so that the dialog stays open when a field is missing
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty; the pseudo is tested first, so with both empty
                // the user sees the pseudo message, and with only the email empty the email
                // message.
                if (edit.getText().length() > 0 && editmail.getText().length() > 0) {

                    new WebServiceAsyncTask(new WebServiceDelegate() {
                        @Override
                        public void showProgressDialog() {
                            Utils.showProgress(InscriptionOnAirActivity.this);
                        }

                        @Override
                        public void receive(WebServiceResult result) {
                            // An error is shown as a snackbar on the dialog's own window and the
                            // dialog stays open; with no error but a status that is not OK,
                            // nothing happens and the dialog also stays.
                            if (result.getError() != null) {
                                Snackbar.make(dialog.getWindow().getDecorView(), result.getErrorMessage(getApplicationContext()), Snackbar.LENGTH_SHORT).show();

                            } else {

                                if (result.isStatusOK()) {

                                    // Updates the member already held by the account instead of
                                    // building a new one, applying the edited email and pseudo
                                    // plus the same server fields that login copies.
                                    Member member = OnAirApplication.getAccount(InscriptionOnAirActivity.this).getUser();
                                    member.setEmail(editmail.getText().toString());
                                    member.setPseudo(edit.getText().toString());
                                    DataHolder.getInstance().GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");

                                    member.GPID_city = result.getQuery().optJSONObject("user").optString("GPID_city");
                                    member.perimeter = result.getQuery().optJSONObject("options").optString("perimeter_local_alerts");
                                    member.setFacebook_id(result.getQuery().optJSONObject("user").optString("facebook_id"));
                                    member.setFacebook_token(result.getQuery().optJSONObject("user").optString("facebook_accesstoken"));
                                    member.setTwitter_secret(result.getQuery().optJSONObject("user").optString("twitter_secrettoken"));
                                    member.setTwitter_token(result.getQuery().optJSONObject("user").optString("twitter_accesstoken"));

                                    OnAirApplication.getAccount(InscriptionOnAirActivity.this).setUser(member);
                                    OnAirApplication.getAccount(InscriptionOnAirActivity.this).writeInPreferences(shedit);

                                    // The dialog is dismissed before navigation starts, since
                                    // startNavigationActivity also finishes this activity.
                                    dialog.dismiss();

                                    startNavigationActivity(true);
                                }
                            }
                        }

                        @Override
                        public void hideProgressDialog() {
                            Utils.hideProgress(InscriptionOnAirActivity.this);
                        }
                    }, WebServiceMembers.confirmRegister(editmail.getText().toString(), edit.getText().toString(), idMember)).execute();

                } else {

                    if (edit.getText().length() == 0) {
                        Snackbar.make(dialog.getWindow().getDecorView(), "Veuillez renseigner un pseudo", Snackbar.LENGTH_SHORT).show();
                    } else
                        Snackbar.make(dialog.getWindow().getDecorView(), "Veuillez renseigner un email", Snackbar.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * The home arrow closes this screen; any other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void startNavigationActivity(boolean firstconnect) {
        // finish() comes before startActivity, so this screen is not kept under the navigation
        // screen.
        finish();

        Intent intent = new Intent(InscriptionOnAirActivity.this, NavigationActivity.class);
        // The extra is put only when firstconnect is true; with false it is absent, not set to
        // false.
        if (firstconnect)
            intent.putExtra(NavigationActivity.EXTRA_FIRST_CONNECT, true);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean checkFields() {
        // Tests only that each of the four fields is non-empty, so whitespace counts as filled;
        // password length and equality are checked by the click handler.
        return et_pseudo.getText().toString().length() > 0 && et_email.getText().toString().length() > 0 && et_pass.getText().toString().length() > 0 && et_pass2.getText().toString().length() > 0;
    }

    @Override
    public void onBackPressed() {
        // Back does not simply pop this screen: it opens Acceuil2Activity and then finishes this
        // activity.
        Intent intent = new Intent(InscriptionOnAirActivity.this, Acceuil2Activity.class);
        startActivity(intent);
        finish();
    }
}
