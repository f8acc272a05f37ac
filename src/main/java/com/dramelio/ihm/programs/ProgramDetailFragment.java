/*
 * Shows one program's details and lets the signed-in member follow or unfollow it, switch
 * incognito following, and open the suggestion, alert, fan-list and social-link screens. The
 * program arrives as JSON in the arguments, with optional media JSON, and is parsed once; the
 * parsed object stays in a field when the view is recreated. On first creation isFollow asks the
 * web service whether the member is a fan, then fills the follow button, incognito toggle and fan
 * count. After the view is rebuilt from the back stack, the saved follow and incognito flags are
 * reapplied instead. OnClickRegister and OnIncognitoChange send the follow, unfollow and incognito
 * calls and update the shared follow flag and labels from the replies.
 */
package com.dramelio.ihm.programs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Media;
import com.dramelio.entities.Program;
import com.dramelio.entities.Star;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.alert.AlertsInvitesListFragment;
import com.dramelio.ihm.feedback.ProgramSuggestFragment;
import com.dramelio.ihm.members.MembersListFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceProgram;
import com.dramelio.webservice.entities.WebServiceStars;

import java.util.List;

public class ProgramDetailFragment extends CustomFragment {


  /**
   * Argument key for the program JSON string, filled by the list view from getStringForExtra.
   */
  public static final String EXTRA_PROGRAM = "extra_program";

  /**
   * Optional argument key for the media JSON; the list view leaves it out when the program has no
   * media.
   */
  public static final String EXTRA_MEDIA = "extra_media";

  private View view;

  /**
   * One dialog shared by every web service delegate here; showProgress reuses it while it is
   * showing, so overlapping calls do not stack dialogs.
   */
  private ProgressDialog progress;

  /**
   * Toggle state saved in onDestroyView and written back to the new toggle when the view is
   * recreated.
   */
  private boolean incognito;
  /**
   * Whether the member follows the program. It decides whether the register button follows or
   * unfollows, and whether switching incognito sends a call or first asks the member to follow.
   */
  private boolean follow;

  /**
   * False after onCreate and true once a view has been destroyed; onCreateView uses it to choose
   * between querying the fan state again and reusing the saved flags.
   */
  private boolean restart;

  /**
   * Null until the first onCreateView parses the arguments; kept afterwards, so a recreated view
   * reuses it along with any fan count changed since.
   */
  private Program program;

  // region IHM
  private DownloadImageView programImage;
  private TextView programDescription;
  private Button sAbonnerBtn;
  private ToggleButton incognitoChk;
  private TextView incognitoTxt;
  private ImageButton twitterBtn;
  private ImageButton facebookBtn;
  private ImageButton webBtn;
  private Button suggestBtn;
  private Button alertBtn;
  private Button fansBtn;



  // endregion

  @Override
  public void onCreate(final android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    restart = false;
  };

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    restart = true;
    // The toggle is discarded with the view, so its state is copied here for onCreateView to
    // reapply on restart.
    incognito = incognitoChk.isChecked();
  };

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.program_detail, container, false);
    // first create the view of the page

    getNavigationActivity().setHelpMmenuTarget("http://help.example/#les-stars");

    getNavigationActivity().setSubtitle(null);
    programImage = (DownloadImageView) view.findViewById(R.id.program_detail_image);
    programDescription = (TextView) view.findViewById(R.id.program_detail_description);
    sAbonnerBtn = (Button) view.findViewById(R.id.program_button_abonner);
    incognitoChk = (ToggleButton) view.findViewById(R.id.program_button_incognito);
    incognitoTxt = (TextView) view.findViewById(R.id.program_incognito_txt);
    webBtn = (ImageButton) view.findViewById(R.id.program_link_web);
    facebookBtn = (ImageButton) view.findViewById(R.id.program_link_facebook);
    twitterBtn = (ImageButton) view.findViewById(R.id.program_link_twitter);
    suggestBtn = (Button) view.findViewById(R.id.program_button_suggest);
    alertBtn = (Button) view.findViewById(R.id.program_button_alert);
    fansBtn = (Button) view.findViewById(R.id.program_button_fan);

    final Bundle extras = getArguments();

    // The listener reads the program field at click time, so it sees the program parsed further
    // down even though it is registered first.
    suggestBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final ProgramSuggestFragment fragment = new ProgramSuggestFragment();
        fragment.setProgram(program);
        getNavigationActivity().startStackedFragment(fragment);

      }
    });

    // Arguments are parsed only when no program is held yet; a recreated view keeps the existing
    // object.
    if (program == null) {


      String extra = null;
      final MyJSONObject json;
      try {
        extra = extras.getString(EXTRA_PROGRAM);
        json = new MyJSONObject(extra);

      } catch (final Exception e) {
        // Missing or invalid program JSON closes the screen: a toast, a back-stack pop, and a null
        // view.
        Utils.ToastActivity(getActivity(), "Le programme n'est pas disponible");
        getActivity().getSupportFragmentManager().popBackStack();
        return null;
      }
      program = new Program(json);
      try {
        extra = extras.getString(EXTRA_MEDIA);
        final MyJSONObject mediaJson = new MyJSONObject(extra);
        program.setMedia(new Media(mediaJson));

      } catch (final Exception e) {
        // An absent or unparsable media leaves the program without one, as loadContent allows.
      }

    }

    // First creation asks the server for the fan state; a recreated view restores the button label
    // and toggle from the saved flags.
    if (!restart) {
      isFollow();
    } else {
      if (!follow) {
        sAbonnerBtn.setText(getResources().getString(R.string.star_s_abonner));
      } else {
        sAbonnerBtn.setText(getResources().getString(R.string.star_se_desabonner));
      }

      // This runs before the listener is attached below, so restoring the toggle sends no web
      // call.
      incognitoChk.setChecked(incognito);

      updateTextIncognito();



    }


    // Listeners are attached only after the toggle has been restored, for the same reason.
    sAbonnerBtn.setOnClickListener(new OnClickRegister());
    incognitoChk.setOnCheckedChangeListener(new OnIncognitoChange());

    alertBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final AlertsInvitesListFragment fragment = new AlertsInvitesListFragment(program);
        getNavigationActivity().startStackedFragment(fragment);
        Trackers.addTracking(getActivity(), Trackers.EMISSION_SEE_GUESTS);

      }
    });


    fansBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final MembersListFragment membersFragment = new MembersListFragment();
        membersFragment.setWebServiceCall(WebServiceProgram.getFriendProgram(program));
        getNavigationActivity().startStackedFragment(membersFragment);
        Trackers.addTracking(getActivity(), Trackers.EMISSION_SEE_FANS);
      }
    });

    // Fills the screen now with the stored fan count; isFollow refreshes it again once the server
    // count arrives.
    loadContent();
    getNavigationActivity().setTitle(program.getName());


    return view;
  }

  /**
   * Fills the description, image, fans button and social links from the program; it is called
   * again after each fan count change and overwrites the texts and listeners each time.
   */
  private void loadContent() {

    programDescription.setText(program.getDescription());
    // The image is loaded only when the program has media, as in the list rows.
    if (program.getMedia() != null) {
      BaseImageLoader.getInstance(context).DisplayImage(program.getPhoto(), programImage, false);
    }
    // A count of 0 hides the fans button but keeps its space; 12 fans gives the label "<star_fans>
    // (12)".
    if (program.getNbFans() != 0) {
      fansBtn.setText(getResources().getString(R.string.star_fans) + " (" + program.getNbFans() + ")");
      fansBtn.setVisibility(View.VISIBLE);
    } else {
      fansBtn.setVisibility(View.INVISIBLE);
    }

    // An empty value means no link, so the button keeps its layout image and gets no listener.
    if (!program.getFacebook().equals("")) {
      facebookBtn.setImageResource(R.drawable.star_fb);
      facebookBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final String url = program.getFacebook();
          final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
          browserIntent.setData(Uri.parse(url));
          startActivity(browserIntent);
          Trackers.addTracking(getActivity(), Trackers.EMISSION_SOCIAL);
        }
      });
    }
    if (!program.getTwitter().equals("")) {
      twitterBtn.setImageResource(R.drawable.star_twitter);
      twitterBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          final String url = "http://twitter.com/" + program.getTwitter();
          final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
          browserIntent.setData(Uri.parse(url));
          startActivity(browserIntent);
          Trackers.addTracking(getActivity(), Trackers.EMISSION_SOCIAL);
        }
      });
    }
    if (!program.getWebsite().equals("")) {
      webBtn.setImageResource(R.drawable.star_web);
      webBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          String url;
          if (program.getWebsite().startsWith(HTTP) || program.getWebsite().startsWith("https://")) {
            url = program.getWebsite();
          } else {
            url = HTTP + program.getWebsite();
          }
          final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
          browserIntent.setData(Uri.parse(url));
          startActivity(browserIntent);
          Trackers.addTracking(getActivity(), Trackers.EMISSION_SOCIAL);

        }
      });
    }


  }

  private static final String HTTP = "http://";

  /**
   * Asks the server for the member's fan record of this program; the delegate shows and hides the
   * shared progress dialog around the call.
   */
  private void isFollow() {

    final WebServiceCall webServiceCall = (WebServiceProgram.getFan(OnAirApplication.getAccount(context).getUser()
            .getIdMember(), program));
    final WebServiceAsyncTask webServAsyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {

      @Override
      public void showProgressDialog() {
        showProgress();

      }

      @Override
      public void receive(final WebServiceResult result) {
        if(result.isStatusOK()){
          // A null "fan" entry means the member does not follow the program.
          if (result.getQuery().isNull("fan")) {
            sAbonnerBtn.setText(getResources().getString(R.string.star_s_abonner));
            follow = false;
          } else {
            follow = true;
            // Any secret value other than "0" means the member follows incognito. The listener is
            // removed while checking the toggle, so no followStar call is sent back.
            if (!result.getQuery().getJSONObject("fan").getString("secret").equals("0")) {
              incognitoChk.setOnCheckedChangeListener(null);
              incognitoChk.setChecked(true);
              incognitoChk.setOnCheckedChangeListener(new OnIncognitoChange());
            }
            sAbonnerBtn.setText(getResources().getString(R.string.star_se_desabonner));
          }
          try {
            // loadContent sits inside the try, so the screen refreshes only when the count parses
            // as an integer.
            program.setNbFans(Integer.parseInt(result.getQuery().getString("nb_fans")));
            loadContent();
          } catch (final Exception e) {
            // fan count missing or malformed: keep the current content
          }

          // Runs even when the count failed, because follow was already set above.
          updateTextIncognito();
        }

      }

      @Override
      public void hideProgressDialog() {
        hideProgress();

      }
    }, webServiceCall);

    webServAsyncTask.execute();

  }

  private void showProgress() {
    final Activity activity = getActivity();
    // Posted to the UI thread, so the dialog is created there whichever thread calls this.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (progress == null || !progress.isShowing()) {
          progress = ProgressDialog.show(getActivity(), "", "Loading...");
        }
      }
    });

  }

  private void hideProgress() {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (progress.isShowing()) {
            progress.dismiss();
          }
        } catch (final Throwable e) {
          // dialog missing or no longer attached: nothing to dismiss
        }
      }
    });

  }

  /**
   * Picks one of three texts: the general explanation when not following, or the on or off text
   * with the program name when following.
   */
  private void updateTextIncognito() {
    if (follow) {
      if (incognitoChk.isChecked()) {
        incognitoTxt.setText(getResources().getString(R.string.star_incognito_explaining_on, program.getName()));
      } else {
        incognitoTxt.setText(getResources().getString(R.string.star_incognito_explaining_off, program.getName()));
      }
    } else {
      incognitoTxt.setText(getResources().getString(R.string.star_incognito_explaining));
    }
  }

  /**
   * Changes the toggle with its listener removed, so no web call goes out, and keeps the saved
   * incognito flag in step.
   */
  public void setCheckedIncognitoWithoutCall(final boolean set) {
    incognito = set;
    incognitoChk.setOnCheckedChangeListener(null);
    incognitoChk.setChecked(set);
    incognitoChk.setOnCheckedChangeListener(new OnIncognitoChange());
  }

  /**
   * Handles incognito toggle changes and receives the reply of the call it sends.
   */
  public class OnIncognitoChange implements CompoundButton.OnCheckedChangeListener, WebServiceDelegate {



    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

      // A follower sends followStar again with the new incognito value; a non-follower is asked to
      // follow first.
      if (follow) {
        final WebServiceCall wCall =
                (WebServiceProgram.followStar(program, OnAirApplication.getAccount(context).getUser().getIdMember(),
                        incognitoChk.isChecked()));
        final WebServiceAsyncTask asynctask = new WebServiceAsyncTask(this, wCall);
        asynctask.execute();
      } else {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.star_ask_register, program.getName()))
                .setTitle(android.R.string.dialog_alert_title)

                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, final int which) {

                    // Yes clicks the register button, which follows with the toggle's current
                    // checked state as the incognito value.
                    sAbonnerBtn.performClick();
                  }

                }).setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, final int which) {
                    // No sets the toggle back to unchecked without sending a call.
                    setCheckedIncognitoWithoutCall(false);
                  }
                }).show();
      }
    }

    @Override
    public void showProgressDialog() {
      showProgress();

    }

    @Override
    public void hideProgressDialog() {
      hideProgress();

    }

    @Override
    public void receive(final WebServiceResult result) {

      if (result.isStatusOK()) {
        // On success only the explanation text needs updating; the toggle already shows the new
        // state.
        updateTextIncognito();
      } else {
        Utils.ToastActivity(getActivity(), result.getErrorMessage(getNavigationActivity()));
      }

    }

  }

  /**
   * Handles the register button: it follows or unfollows depending on follow, then updates the
   * flag, fan count and labels from the reply.
   */
  public class OnClickRegister implements View.OnClickListener, WebServiceDelegate {



    @Override
    public void onClick(final View view) {

      WebServiceCall wCall;

      // Unfollow when following; otherwise follow, passing the toggle's current state as
      // incognito.
      if (follow) {
        wCall = (WebServiceProgram.unFollowStar(program, OnAirApplication.getAccount(context).getUser().getIdMember()));

      } else {
        wCall =
                (WebServiceProgram.followStar(program, OnAirApplication.getAccount(context).getUser().getIdMember(),
                        incognitoChk.isChecked()));

      }

      final WebServiceAsyncTask asynctask = new WebServiceAsyncTask(this, wCall);
      asynctask.execute();
    }


    @Override
    public void showProgressDialog() {
      showProgress();

    }

    @Override
    public void hideProgressDialog() {
      hideProgress();

    }

    @Override
    public void receive(final WebServiceResult result) {
      if (result.isStatusOK()) {

        // Notifies observers that the member's followed list has changed.
        ObservingService.getInstance().postNotification("NOTIFICATION_MES_STARS", null);
        updateTextIncognito();
        // follow is still the value from before the call, so true here means an unfollow just
        // succeeded: 5 fans become 4, and the toggle is reset to off without a call.
        if (follow) {
          sAbonnerBtn.setText(getResources().getString(R.string.star_s_abonner));
          follow = false;
          program.setNbFans(program.getNbFans() - 1);
          setCheckedIncognitoWithoutCall(false);

        } else {
          sAbonnerBtn.setText(getResources().getString(R.string.star_se_desabonner));

          follow = true;
          // A follow just succeeded: 5 fans become 6.
          program.setNbFans(program.getNbFans() + 1);


          // Asks for suggestions for this program id, which must parse as an integer or
          // NumberFormatException is thrown here.
          final WebServiceCall wsCall =
                  WebServiceProgram.getSuggestion(Integer.parseInt(program.getIdProgram()), OnAirApplication
                          .getAccount(context).getUser().getIdMember());
          // This delegate shows no progress dialog.
          final WebServiceAsyncTask wsTask = new WebServiceAsyncTask(new WebServiceDelegate() {

            @Override
            public void showProgressDialog() {

            }

            @Override
            public void receive(final WebServiceResult result) {
              if (result.isStatusOK()) {
                final List<Star> stars = WebServiceStars.starListFromJSON(result.getQuery(), null);
                if (stars.size() > 0) {

                }
              }

            }

            @Override
            public void hideProgressDialog() {

            }
          }, wsCall);
          wsTask.execute();

        }

        // Redraws the fans button with the changed count.
        loadContent();

        // Runs again after follow has flipped, so the text matches the new state.
        updateTextIncognito();
      } else {
        Utils.ToastActivity(getActivity(), result.getErrorMessage(getNavigationActivity()));
      }

    }

  }

}
