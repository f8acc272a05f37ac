package com.dramelio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dramelio.dramelio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not a test: starts the replacement backend and the app from its
 * launcher, follows the screens it opens (logging in first when -Dstart.login=pseudo:password is
 * given), prints the visible texts of the screen reached and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		System.out.println("Backend: " + backend.rootUrl());
		Activity screen = launch();
		String login = System.getProperty("start.login");
		if (login != null && login.contains(":")) {
			click(screen.findViewById(R.id.acceuil_butt_connexion));
			screen = follow(screen);
			((EditText) screen.findViewById(R.id.conn_edit_mail)).setText(login.substring(0, login.indexOf(':')));
			((EditText) screen.findViewById(R.id.conn_edit_pass)).setText(login.substring(login.indexOf(':') + 1));
			click(screen.findViewById(R.id.conn_butt_valid));
			screen = follow(screen);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
		for (String text : visibleTexts(screen)) {
			System.out.println("  " + text);
		}
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png.getAbsolutePath());
	}
}
