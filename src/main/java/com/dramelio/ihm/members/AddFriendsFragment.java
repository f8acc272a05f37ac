/*
 * Screen for finding members to befriend: by a name search from the action bar, by matching the
 * device contacts' e-mails and phone numbers on the server, or by listing the user's followers; it
 * can also invite contacts by SMS or e-mail. Each source builds a web service call, gives it to
 * the one shared members list and calls loadResults(0). The contact scan runs in an AsyncTask and
 * only starts once the permission flag is true. While the view exists, the fragment observes
 * NOTIFICATION_MY_FRIENDS and swaps updated members into the list in place.
 */
package com.dramelio.ihm.members;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.navigation.SearchChangeListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.utils.Log;
import com.dramelio.utils.Utils;
import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.entities.WebServiceMembers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class AddFriendsFragment extends CustomListFragment<Member> implements Observer
{
    /**
     * Assigned only through setList, which casts to MembersListView; every loading path goes
     * through this one list.
     */
    private MembersListView list;
    /**
     * Filled by the contact scan on the background thread, then read in onPostExecute and sent
     * along with phones to findUserByEmails.
     */
    ArrayList<String> emails = new ArrayList<>();
    ArrayList<String> phones = new ArrayList<>();
    /**
     * Starts false. It becomes true when askContactPermission finds the permission already granted
     * (or the SDK is below M), or when setPermission_contact is called.
     */
    private boolean permission_contact = false;

    public AddFriendsFragment()
    {
        super();
        // Inherited ids that tell the base fragment which layout to inflate and which list view to
        // use.
        this.idLayout = R.layout.members_add;
        this.idList = R.id.members_add_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registered here and removed in onDestroyView, so member updates are only applied while
        // this view exists.
        ObservingService.getInstance().addObserver("NOTIFICATION_MY_FRIENDS",this);
        this.getNavigationActivity().setHelpMmenuTarget("http://help.app.example/#mes-amis");

        // Only submitting triggers a server query; onSearchChange is empty, so typing alone loads
        // nothing.
        this.getNavigationActivity().setSearchlistener(new SearchChangeListener() {
            @Override
            public void onSearchSubmit(String word)
            {
                webServiceCall = WebServiceMembers.findUserByName(word);
                list.setWebServiceCall(webServiceCall);
                list.loadResults(0);
                // Collapses the search field once the query is sent, so the results are visible.
                MenuItemCompat.collapseActionView(getNavigationActivity().getSearchItem());
            }

            @Override
            public void onSearchChange(String word)
            {
            }
        });

        LinearLayout invite = (LinearLayout) view.findViewById(R.id.members_add_invite_contacts);
        LinearLayout search = (LinearLayout) view.findViewById(R.id.members_add_onair_contacts);
        LinearLayout followers = (LinearLayout) view.findViewById(R.id.members_add_followers);

        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.member_invite_choose);
                builder.setItems(R.array.member_invite_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the chosen entry in member_invite_list: 0 for SMS,
                        // 1 for e-mail. MYFRIENDS_CONTACTS is tracked for either choice.
                        switch (which)
                        {
                            case 0:
                                // An smsto: URI with no number leaves the recipient to the
                                // messaging app; only the body is prefilled.
                                Uri uri = Uri.parse( "smsto:" );
                                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                                it.putExtra("sms_body", getResources().getString(R.string.member_invite));
                                startActivity(it);
                                break;

                            case 1:
                                Uri uriMail = Uri.parse("mailto:");
                                Intent itMail = new Intent(Intent.ACTION_SENDTO, uriMail);
                                itMail.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.member_invite));
                                itMail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.member_invite_subject));
                                startActivity(itMail);
                                break;
                        }
                        Trackers.addTracking(getActivity(), Trackers.MYFRIENDS_CONTACTS);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With the flag false, a click only checks or asks for permission and does not
                // search. Before Android M, the first click sets the flag true and the second
                // click searches. On M and later without the grant, a dialog shows and the flag
                // stays false. The tracking below runs on every click either way.
                if(permission_contact)
                    searchContacts();
                else
                    permission_contact = askContactPermission();

                Trackers.addTracking(getActivity(),Trackers.MYFRIENDS_CONTACTS_ONAIR);
            }
        });

        followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists followers of the account user, replacing whatever call the list held
                // before.
                webServiceCall = WebServiceMembers.getFollower(OnAirApplication.getAccount(context).getUser());
                list.setWebServiceCall(webServiceCall);
                list.loadResults(0);
                Trackers.addTracking(getActivity(),Trackers.MYFRIENDS_FOLLOWERS);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObservingService.getInstance().removeObserver("NOTIFICATION_MY_FRIENDS", this);
    }

    public void searchContacts()
    {
        // One toast is created per scan and reused; each progress update changes its text and
        // shows it again.
        final Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Recherche de contacts...", Toast.LENGTH_SHORT);

        AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
            @Override
            protected void onPreExecute() {
                // Clears the current results before the scan, so old search or follower entries do
                // not stay on screen behind the progress dialog.
                list.getAdapter().getData().clear();
                list.getAdapter().notifyDataSetChanged();
                list.showProgressDialog();
                // The position is set here, before the first show in onProgressUpdate.
                toast.setGravity((Gravity.LEFT | Gravity.BOTTOM), 0, 250);
            }

            @Override
            protected String doInBackground(Void... params) {

                // Runs on a worker thread. Only the id and display name are fetched, ordered by
                // display name, so progress messages follow alphabetical order.
                ContentResolver cr = getActivity().getContentResolver();
                String[] projection = new String[] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                };
                String where = null;
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        projection, where, null, ContactsContract.Contacts.DISPLAY_NAME);

                if(cur.getCount() > 0)
                {
                    while (cur.moveToNext())
                    {
                        Log.d("contacts", cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)));

                        String id = cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts._ID));

                        // One progress message per contact, showing its display name.
                        publishProgress("Recherche : "+cur.getString(cur
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

                        // first pass collects e-mails, second pass phone numbers
                        for(int i=0; i < 2; i ++)
                        {
                            Uri uri;
                            String field;
                            ArrayList<String> arrayList;
                            if(i == 0)
                            {
                                uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                                field = ContactsContract.CommonDataKinds.Email.DATA;
                                arrayList = emails;
                            }
                            else
                            {
                                uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                                field = ContactsContract.CommonDataKinds.Phone.DATA;
                                arrayList = phones;
                            }

                            // Both passes filter on the CONTACT_ID column, which the Email and
                            // Phone data rows share, so one selection works for both kinds; field
                            // picks the value column.
                            Cursor cur1 = cr.query(uri, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                    + " = ?", new String[] { id }, null);

                            while (cur1.moveToNext())
                            {

                                Log.d("contacts", cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA)));

                                String cString = cur1.getString(cur1.getColumnIndex(field));
                                // Null values are skipped, so a contact with no e-mail or number
                                // adds nothing to either list.
                                if(cString != null)
                                    arrayList.add(cString);
                            }
                            // Closed after each pass, because two inner cursors are opened for
                            // every contact.
                            cur1.close();
                        }
                    }
                }


                cur.close();
                // The returned string is not used; onPostExecute decides only from the emails and
                // phones lists.
                return "OK";
            }

            @Override
            protected void onPostExecute(String result) {

                // With nothing collected, the progress dialog is hidden here, since no load is
                // started that would end it. Otherwise the user's member id and both lists go to
                // the server in one lookup.
                if(phones.isEmpty() && emails.isEmpty())
                {
                    Utils.ToastActivity(getActivity(),"Aucun contact n'a été trouvé");
                    list.hideProgressDialog();
                }
                else
                {
                    webServiceCall = WebServiceMembers.findUserByEmails(OnAirApplication.getAccount(context).getUser().getIdMember(),emails,phones);
                    list.setWebServiceCall(webServiceCall);
                    list.loadResults(0);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                toast.setText(values[0]);
                toast.show();
            }
        };

        task.execute();
    }

    /**
     * Returns true if no request is needed: the SDK is below M or READ_CONTACTS is already
     * granted. Otherwise it shows an explanation whose OK button requests the permission with
     * request code NavigationActivity.PERMISSION_CONTACT, and returns false.
     */
    private boolean askContactPermission()
    {
        boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("Contacts")
                    .setMessage("Pour découvrir qui parmi vos amis utilise onAir, vous devez autoriser l'accès à vos contacts")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_CONTACTS},NavigationActivity.PERMISSION_CONTACT);
                        }
                    });
            AlertDialog dial = alert.create();
            dial.show();
            res = false;
        }
        return res;
    }

    /**
     * Lets outside code set the flag, so that the next tap on the contacts entry runs
     * searchContacts.
     */
    public void setPermission_contact(boolean permission_contact) {
        this.permission_contact = permission_contact;
    }

    @Override
    protected LoadingListView<Member> getList()
    {
        return this.list;
    }

    @Override
    protected void setList(LoadingListView<Member> list)
    {
        // The cast requires a MembersListView; any other LoadingListView would throw
        // ClassCastException here.
        this.list = (MembersListView) list;
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Only payloads whose runtime class is exactly Member are handled; other objects are
        // ignored.
        if(data.getClass() == Member.class)
        {
            Member m = (Member) data;
            List<Member> dataList = list.getAdapter().getData();
            for(Member m1 : dataList)
            {
                // Replaces the first member with the same id at the same index. For example, with
                // [A(1), B(2), C(3)] and an update B'(2), location is 1, B is removed and B' is
                // inserted at 1, giving [A, B', C]. The break stops the for-each right after the
                // list changes, which would otherwise make its iterator throw
                // ConcurrentModificationException.
                if(m1.getIdMember() == m.getIdMember())
                {
                    int location = dataList.indexOf(m1);
                    dataList.remove(m1);
                    dataList.add(location,m);
                    break;
                }
            }
            // Called even when no id matched, which just redraws the unchanged list.
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
