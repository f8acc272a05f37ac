/*
 * Reuses the linking screen for Facebook by setting app and color before the parent onCreate reads
 * them.
 */
package com.dramelio.ihm.connection;

import android.os.Bundle;

import com.dramelio.dramelio.R;

public class RattachementCompteFacebookActivity extends RattachementCompteActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.app = "Facebook";
		this.color = R.color.com_facebook_blue;
		super.onCreate(savedInstanceState);
	}

}
