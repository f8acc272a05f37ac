/*
 * List view for programs that owns its adapter and opens a detail screen when a row is tapped.
 * Each constructor runs init, which attaches the adapter and installs the click handler. Web
 * service replies arrive in receive: on success it appends the parsed programs, and on failure it
 * shows the error as a toast.
 */
package com.dramelio.ihm.programs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.dramelio.entities.Program;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceProgram;
import com.dramelio.webservice.entities.WebServiceStars;

public class MesProgramListView extends LoadingListView<Program> {
  protected MesProgramListAdapter adapter;


  public MesProgramListView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public MesProgramListView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MesProgramListView(final Context context) {
    super(context);
    init(context);
  }

  @Override
  public void init(final Context context) {
    super.init(context);
    // The null check keeps a single adapter if init runs again, so rows already added are not
    // dropped.
    if (adapter == null) {
      adapter = new MesProgramListAdapter(context);
    }
    setAdapter(adapter);
    this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Taps on rows past the program data, such as a footer, open nothing; with 3 programs,
        // position 3 is ignored.
        if (position < adapter.getData().size()) {
          final Fragment fragment = new ProgramDetailFragment();

          final Bundle bundle = new Bundle();
          final Program choose = adapter.getData().get(position);
          // The detail screen rebuilds the program from this JSON string under its EXTRA_PROGRAM
          // key.
          bundle.putString(ProgramDetailFragment.EXTRA_PROGRAM, choose.getStringForExtra());
          // A program without media opens without one, as the adapter and the detail allow.
          if (choose.getMedia() != null) {
            bundle.putString(ProgramDetailFragment.EXTRA_MEDIA, choose.getMedia().getStringForExtra());
          }

          fragment.setArguments(bundle);
          // The detail is pushed only when the host is a NavigationActivity; otherwise the tap has
          // no effect.
          if (activity instanceof NavigationActivity) {

            final NavigationActivity nav = (NavigationActivity) activity;
            nav.startStackedFragment(fragment);
          }

        }
      }

    });
  }


  @Override
  public void receive(final WebServiceResult result) {

    if (result.isStatusOK()) {
      addEntities(WebServiceProgram.programListFromJSON(result.getQuery(), this));
    } else {
      Utils.ToastActivity(activity, result.getErrorMessage(context));
    }
    // After a search by star name, the sort menu is cleared, but only when the activity class is
    // exactly NavigationActivity, because equals on the class does not match subclasses.
    if (result.getMethod().equals(WebServiceStars.getStarByName) && activity.getClass().equals(NavigationActivity.class)) {
      ((NavigationActivity) activity).setSortMenuListener(null, null);
    }
  }
};
