// Stand-in for the Facebook SDK's AccessToken (not the real library): a token string plus the app and user ids; getCurrentAccessToken() is the stand-in login's token.
package com.facebook;

import java.util.Collection;
import java.util.Date;

public class AccessToken {

	private static AccessToken currentAccessToken;

	private final String token;
	private final String applicationId;
	private final String userId;

	/**
	 * Only the three strings are kept; the permission lists, the source (typed Object here, the
	 * callers pass null) and the dates are accepted and ignored.
	 */
	public AccessToken(String accessToken, String applicationId, String userId,
			Collection<String> permissions, Collection<String> declinedPermissions,
			Object accessTokenSource, Date expirationTime, Date lastRefreshTime) {
		this.token = accessToken;
		this.applicationId = applicationId;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	/** The token of the last stand-in login, null before any login and after LoginManager.logOut(). */
	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	@Override
	public String toString() {
		return "{AccessToken token:" + token + " applicationId:" + applicationId + " userId:" + userId + "}";
	}
}
