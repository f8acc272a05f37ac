/*
 * Shows a five-page tutorial laid out side by side in a horizontal scroll view. Each image is
 * stretched to the screen width, so page n begins at x = (n − 1) × width. The next and previous
 * buttons change the 1-based index, and handleIndex wraps it, scrolls to that page and swaps the
 * buttons. The go button closes the activity. Touches on the scroll view are swallowed, so pages
 * change only through the buttons.
 */
package com.dramelio.ihm.connection;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramelio.dramelio.R;

public class TutoActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

   
    private ImageButton next;
    private ImageButton previous;
    private ImageButton go;
    private LinearLayout images;
    private HorizontalScrollView scroll;
    /**
     * Current page, 1-based, kept within 1..5 by handleIndex.
     */
    private int index = 1;
    private Context context;
    private int viewWidth;
    private GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.didacticiel);

	this.scroll = (HorizontalScrollView) findViewById(R.id.didacticiel_scroll);
	this.images = (LinearLayout) findViewById(R.id.didacticiel_images);
	this.next = (ImageButton) findViewById(R.id.didacticiel_next);
	this.previous = (ImageButton) findViewById(R.id.didacticiel_previous);
	this.go = (ImageButton) findViewById(R.id.didacticiel_go);

	this.next.setOnClickListener(this);
	this.previous.setOnClickListener(this);
	this.go.setOnClickListener(this);

	// Returning true consumes every touch, so a finger drag never scrolls the strip by itself.
	this.scroll.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event)
	    {
		return true;
	    }

	});
	DisplayMetrics displaymetrics = new DisplayMetrics();
	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	this.viewWidth = displaymetrics.widthPixels;
	// Images are looked up by resource name, didacticiel_image1 through didacticiel_image5, so the
	// layout must declare all five ids.
	for (int i = 1; i <= 5; i++) {
	    int resid = this.getResources().getIdentifier("didacticiel_image" + i, "id", this.getPackageName());
	    assert(resid > 0);
	    ImageView img = (ImageView) findViewById(resid);
	    // Setting the width to the screen width makes each image exactly one page wide, which the
	    // scroll offset in handleIndex relies on.
	    img.getLayoutParams().width = this.viewWidth;
	}
	this.handleIndex(this.index);

    }

    @Override
    public void onClick(View v)
    {
	if (v == this.go) {
	    this.finish();
	}
	if (v == this.next) {
	    this.index++;
	}
	if (v == this.previous) {
	    this.index--;
	}
	// handleIndex runs after every click, including go, and reads the index field, not its
	// argument.
	this.handleIndex(this.index);

    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
	    return false;

	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
	return false;
    }

    private void handleIndex(int newIndex)
    {
	// Wraps out-of-range values. An index of 0 becomes 5 and 6 becomes 1, so the index always
	// stays within the five pages.
	if (this.index < 1) {
	    this.index = 5;
	}
	if (this.index > 5) {
	    this.index = 1;
	}
	Handler mHandler = new Handler();
	// The scroll is posted to run 100 ms later instead of immediately. For index 3 on a
	// 1080-pixel-wide screen it targets x = 2 × 1080 = 2160 and keeps the current vertical
	// position.
	mHandler.postDelayed(new Runnable() {

	    @Override
	    public void run()
	    {
		TutoActivity.this.scroll.smoothScrollTo((TutoActivity.this.index - 1) * TutoActivity.this.viewWidth, TutoActivity.this.scroll.getScrollY());
	    }
	}, 100);

	// Previous is hidden on the first page. On the last page next gives way to the go button.
	if (this.index == 1) {
	    this.previous.setVisibility(View.GONE);
	}
	else {
	    this.previous.setVisibility(View.VISIBLE);
	}

	if (this.index == 5) {
	    this.next.setVisibility(View.GONE);
	    this.go.setVisibility(View.VISIBLE);
	}
	else {
	    this.next.setVisibility(View.VISIBLE);
	    this.go.setVisibility(View.GONE);
	}
    }
}
