/*
 * Account settings for the signed-in user: push flags, a session token, Twitter and Facebook
 * credentials, a password hash and posting choices, together with its Member. State moves in three
 * ways: Parcel round trips through the protected constructor and writeToParcel, SharedPreferences
 * storage as one JSON string through writeInPreferences and loadFromPreferences, and plain
 * setters. A boolean flag stored beside the JSON marks whether the stored data counts as valid,
 * and disconnect clears only that flag. Setting the token, including during a load, posts a
 * notification through ObservingService.
 */
package com.dramelio.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.MyJSONObject;

import org.json.JSONException;

public class Account implements Parcelable {

    /**
     * Key of the stored JSON string; PREF_OK derives from it as "account_OK", the boolean flag
     * written next to it.
     */
    private static final String PREF_ACCOUNT = "account";
    private static final String PREF_OK = PREF_ACCOUNT+"_OK";

    public Member user;
    private boolean pushBadge;
    private boolean pushSound;
    private boolean pushAlert;
    private String token;

    private String twitter_token;
    private String twitter_pseudo;
    private String twitter_secret;

    private String passwordMD5;

    private String facebookToken;
    private String facebookPseudo;
    private String facebookId;

    private boolean postFacebook;
    private boolean postTwitter;
    /**
     * Parcelable factory the Android framework calls to rebuild an Account from a Parcel or to
     * allocate typed arrays.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public Account() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering only one side would
     * shift every following value into the wrong field. Booleans come back from single bytes, any
     * non-zero byte meaning true.
     */
    protected Account(Parcel in) {
        user = in.readParcelable(Member.class.getClassLoader());
        pushBadge = in.readByte() != 0;
        pushSound = in.readByte() != 0;
        pushAlert = in.readByte() != 0;
        token = in.readString();

        twitter_token = in.readString();
        twitter_pseudo = in.readString();
        twitter_secret = in.readString();

        passwordMD5 = in.readString();

        facebookToken = in.readString();
        facebookPseudo = in.readString();
        facebookId = in.readString();

        postFacebook = in.readByte() != 0;
        postTwitter = in.readByte() != 0;
    }

    /**
     * Lazily creates an empty Member on first access, so this getter never returns null.
     */
    public Member getUser() {

        if(user == null)
            user = new Member();

        return user;
    }

    public void setUser(Member user) {
        this.user = user;
    }

    public boolean isPushBadge() {
        return pushBadge;
    }

    public void setPushBadge(boolean pushBadge) {
        this.pushBadge = pushBadge;
    }

    public boolean isPushSound() {
        return pushSound;
    }

    public void setPushSound(boolean pushSound) {
        this.pushSound = pushSound;
    }

    public boolean isPushAlert() {
        return pushAlert;
    }

    public void setPushAlert(boolean pushAlert) {
        this.pushAlert = pushAlert;
    }

    public String getToken() {
        return token;
    }

    /**
     * Besides storing the value, broadcasts it under "NOTIFICATION_TOKEN" so observers hear of
     * every new token, null included.
     */
    public void setToken(String token) {
        this.token = token;
        ObservingService.getInstance().postNotification("NOTIFICATION_TOKEN", token);
    }

    public String getPasswordMD5() {
        return passwordMD5;
    }

    public void setPasswordMD5(String passwordMD5) {
        this.passwordMD5 = passwordMD5;
    }

    /**
     * Returns false when the flag was never written or was removed by disconnect, whether or not
     * the account JSON is still stored.
     */
    public boolean isPreferencesOK(SharedPreferences prf)
    {
        return prf.getBoolean(PREF_OK, false);
    }

    /**
     * Serialises the fields into one JSON object under PREF_ACCOUNT and sets the flag in the same
     * editor before committing, so both are saved together. facebookToken is stored under the key
     * "facebook", and facebookId is not among the stored keys. The member JSON comes from the user
     * field directly, not through getUser.
     */
    public void writeInPreferences(SharedPreferences.Editor prf)
    {
        MyJSONObject json = new MyJSONObject();

        json.put("twitter_token", twitter_token);
        json.put("twitter_secret", twitter_secret);
        json.put("pushBadge", pushBadge);
        json.put("pushSound", pushSound);
        json.put("pushAlert", pushAlert);
        json.put("token", token);
        json.put("facebook", facebookToken);
        json.put("passwordMD5", passwordMD5);
        json.put("postFacebook", postFacebook);
        json.put("postTwitter", postTwitter);
        json.put("member", user.getJson());
        json.put("twitter_pseudo", twitter_pseudo);
        json.put("facebookPseudo", facebookPseudo);

        prf.putString(PREF_ACCOUNT, json.toString());
        prf.putBoolean(PREF_OK, true);

        prf.commit();
    }

    /**
     * Removes only the validity flag; the account JSON stays stored, so isPreferencesOK turns
     * false while loadFromPreferences could still read the old data.
     */
    public void disconnect(SharedPreferences.Editor prf)
    {
        prf.remove(PREF_OK);
        prf.commit();
    }

    public void loadFromPreferences(Context context)
    {
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
        loadFromPreferences(prf);
    }

    /**
     * Rebuilds the fields from the JSON saved by writeInPreferences. A JSONException while parsing
     * the stored string is printed and leaves every field unchanged.
     */
    public void loadFromPreferences(SharedPreferences prf)
    {

        MyJSONObject json = null;
        try {
            json = new MyJSONObject(prf.getString(PREF_ACCOUNT, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(json != null)
        {
            // A JSONException anywhere in this block skips the remaining assignments in it,
            // leaving those fields at their previous values; passwordMD5 is only read when its key
            // exists.
            try {
                twitter_token = json.getString("twitter_token");
                twitter_secret = json.getString("twitter_secret");
                pushBadge = json.getBoolean("pushBadge");
                pushSound = json.getBoolean("pushSound");
                pushAlert = json.getBoolean("pushAlert");
                // Goes through setToken, so loading also posts the token notification.
                setToken(json.getString("token"));
                facebookToken = json.getString("facebook");

                if(json.has("passwordMD5"))
                    passwordMD5 = json.getString("passwordMD5");

                user = new Member(json.getJSONObject("member"));
            } catch (JSONException e) {
            }

            // Kept in a separate block so a failure above does not stop these fields from loading,
            // and the reverse.
            try {
                postFacebook = json.getBoolean("postFacebook");
                postTwitter = json.getBoolean("postTwitter");
                twitter_pseudo = json.getString("twitter_pseudo");
                facebookPseudo = json.getString("facebookPseudo");
            } catch (JSONException e) {
            }
        }
    }


    public String getTwitter_token() {
        return twitter_token;
    }

    public void setTwitter_token(String twitter_token) {
        this.twitter_token = twitter_token;
    }

    public String getTwitter_pseudo() {
        return twitter_pseudo;
    }

    public void setTwitter_pseudo(String twitter_pseudo) {
        this.twitter_pseudo = twitter_pseudo;
    }

    public String getTwitter_secret() {
        return twitter_secret;
    }

    public void setTwitter_secret(String twitter_secret) {
        this.twitter_secret = twitter_secret;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getFacebookPseudo() {
        return facebookPseudo;
    }

    public void setFacebookPseudo(String facebookPseudo) {
        this.facebookPseudo = facebookPseudo;
    }

    public boolean isPostFacebook() {
        return postFacebook;
    }

    public void setPostFacebook(boolean postFacebook) {
        this.postFacebook = postFacebook;
    }

    public boolean isPostTwitter() {
        return postTwitter;
    }

    public void setPostTwitter(boolean postTwitter) {
        this.postTwitter = postTwitter;
    }

    /**
     * No file descriptors are written into the Parcel, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must match the Parcel constructor; booleans are written as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(user, i);
        parcel.writeByte((byte) (pushBadge ? 1 : 0));
        parcel.writeByte((byte) (pushSound ? 1 : 0));
        parcel.writeByte((byte) (pushAlert ? 1 : 0));
        parcel.writeString(token);
        parcel.writeString(twitter_token);
        parcel.writeString(twitter_pseudo);
        parcel.writeString(twitter_secret);
        parcel.writeString(passwordMD5);
        parcel.writeString(facebookToken);
        parcel.writeString(facebookPseudo);
        parcel.writeString(facebookId);
        parcel.writeByte((byte) (postFacebook ? 1 : 0));
        parcel.writeByte((byte) (postTwitter ? 1 : 0));
    }
}
