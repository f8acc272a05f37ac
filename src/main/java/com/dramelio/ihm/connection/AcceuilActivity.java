package com.dramelio.ihm.connection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.dramelio.dramelio.R;

/**
 * Welcome screen shown without a logged-in account. Both buttons open Acceuil2Activity: the
 * "Style" extra "Connexion" gives the login form, "Inscription" the sign-up choices.
 */
public class AcceuilActivity extends AppCompatActivity {

	private static final String EXTRA_STYLE = "Style";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acceuil);

		Button connexion = (Button) findViewById(R.id.acceuil_butt_connexion);
		connexion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAcceuil2("Connexion");
			}
		});

		Button inscription = (Button) findViewById(R.id.acceuil_butt_inscription);
		inscription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAcceuil2("Inscription");
			}
		});
	}

	/**
	 * This screen closes: Back on Acceuil2Activity opens a new one.
	 */
	private void startAcceuil2(String style) {
		Intent intent = new Intent(this, Acceuil2Activity.class);
		intent.putExtra(EXTRA_STYLE, style);
		startActivity(intent);
		finish();
	}
}
