/*
 * Dialog for writing a comment on an alert and posting it with sendAlertCommentLocale. It has
 * paste, send and cancel buttons. A null comment argument marks a new comment: it is confirmed by
 * a toast as soon as it is sent. An edited comment is confirmed only after the server accepts it,
 * and then copied into each open AlertDetailFragment. Sending dismisses at once. Closing a
 * new-comment dialog, but not one destroyed by a rotation, clears the whole back stack.
 */
package com.dramelio.ihm.postalert;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

public class DialogComLocal extends DialogFragment {
	public static final String TAG = "DialogComLocal";
	private EditText editText;
	private String id_alert;
	/**
	 * Null for a new comment. Otherwise it holds the existing text being edited.
	 */
	private String comment = null;

	/**
	 * Takes the "id_alert" and "comment" arguments. Both stay null without arguments.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle myArgs = getArguments();
		if (myArgs != null) {
			id_alert = myArgs.getString("id_alert");
			comment = myArgs.getString("comment");

		}

	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_com, null);
		editText = (EditText) view.findViewById(R.id.dialog_com_et);
		if (comment != null)
			editText.setText(comment);
		Button coller = (Button) view.findViewById(R.id.dialog_com_coller);
		coller.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first item of the primary clip is used. It replaces the field's text.
				android.content.ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard.hasPrimaryClip()) {
					ClipData.Item clip = clipboard.getPrimaryClip().getItemAt(0);
					CharSequence pasteData = clip.getText();
					// non-text clips (e.g. URIs) carry no text
					if (pasteData != null)
						editText.setText(pasteData.toString());
				}

			}
		});
		Button envoyer = (Button) view.findViewById(R.id.dialog_com_envoyer);
		envoyer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An edited comment is confirmed once the server has taken it (see sendComment).
				sendComment();
				// A new comment gets its toast here, right after sending starts.
				if (comment == null) {
					Utils.ToastActivity(getActivity(), R.string.postalert_confirm_toast);
				}
				// Dismissal comes before the reply, so the handler below works only through the
				// kept activity and the editText field.
				dismiss();
			}
		});
		Button annuler = (Button) view.findViewById(R.id.dialog_com_annuler);
		annuler.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		builder.setView(view);

		return builder.create();

	}

	private void sendComment() {

		// The member id is turned into a string by concatenation with an empty string.
		WebServiceCall call = WebServiceAlert.sendAlertCommentLocale(OnAirApplication.getAccount(getActivity()).getUser().getIdMember() + "", id_alert,
				editText.getText().toString());

		// No progress is shown. A failure shows its error; an edited comment, once taken, is
		// confirmed and shown in place. The dialog is gone by then, so the activity is kept.
		final FragmentActivity activity = getActivity();
		WebServiceAsyncTask task = new WebServiceAsyncTask(new WebServiceDelegate() {

			public void showProgressDialog() {

			}

			public void hideProgressDialog() {

			}

			public void receive(WebServiceResult result) {
				if (!result.isStatusOK()) {
					Utils.ToastActivity(activity, result.getErrorMessage(activity));
				} else if (comment != null) {
					Utils.ToastActivity(activity, "Votre commentaire a été envoyé");
					FragmentManager manager = activity.getSupportFragmentManager();
					// Puts the sent text into every AlertDetailFragment holding an alert, so the
					// edit shows without a reload.
					for (int i = 0; i < manager.getFragments().size(); i++) {
						if (manager.getFragments().get(i) instanceof AlertDetailFragment) {
							AlertDetailFragment fragment = (AlertDetailFragment) manager.getFragments().get(i);
							if (fragment.getAlert() != null)
								fragment.getAlert().setComment(editText.getText().toString());
						}
					}

					Trackers.addTracking(activity, 63);
				}
			}
		}, call);
		task.execute();

	}

	public NavigationActivity getNavigationActivity() {
		if (getActivity() instanceof NavigationActivity)
			return (NavigationActivity) getActivity();
		else
			return null;
	}

	public void onDestroy() {

		super.onDestroy();
		// Only a closed dialog goes on: one destroyed with its activity (a rotation) comes back.
		if (!isRemoving()) return;
		// Pops every back-stack entry, since the name is null and the flag is inclusive.
		if (comment == null)
			getNavigationActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		this.dismiss();

	}

}
