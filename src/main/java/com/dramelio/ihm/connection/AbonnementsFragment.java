/*
 * Shows a member's subscriptions as two tabs, stars and programs, that swap a list fragment into a
 * child container. setMember stores the member both in a field and in the arguments bundle, so the
 * member can be restored when the system recreates the fragment. onCreateView wires the two
 * buttons and opens the stars tab first. Each tab restyles both buttons and builds a fresh list
 * fragment. That fragment is marked public when the signed-in user's id equals the shown member's
 * id, and it is given the web service call for that member and viewer.
 */
package com.dramelio.ihm.connection;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.ihm.programs.MesProgramFragment;
import com.dramelio.ihm.stars.MesStarsFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.webservice.entities.WebServiceProgram;
import com.dramelio.webservice.entities.WebServiceStars;

public class AbonnementsFragment extends CustomFragment
{
    /**
     * Member whose subscriptions are shown, set by setMember or read back from the arguments.
     */
    private Member membre;
    private static final String EXTRA_MEMBER = "extra_member";
    private Button mStarsButton;
    private Button mProgramButton;



    /**
     * idLayout, view and context are used here but not declared in this class, so they come from
     * CustomFragment.
     */
    public AbonnementsFragment() {
        idLayout = R.layout.abonnement_fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(idLayout, container, false);
        context = getActivity();
        // Recreated by the system, the fragment gets its member back from the arguments.
        if (membre == null)
            membre = getArguments().getParcelable(EXTRA_MEMBER);

        mStarsButton = (Button)view.findViewById(R.id.star_button);
        mStarsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                showStars();
            }});

        mProgramButton = (Button)view.findViewById(R.id.program_button);
        mProgramButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showProgram();
            }});

        //par defaut sur STARS
        showStars();

        return view;
    }

    /**
     * Call this before the fragment is attached, because the support library rejects setArguments
     * on an active fragment.
     */
    public void setMember(Member memberCalled){
        membre=memberCalled;
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_MEMBER, memberCalled);
        setArguments(args);
    }

    /**
     * The selected button gets the selected drawable with white text, and the other gets the
     * unselected drawable with red text; showProgram mirrors this.
     */
    private void showStars(){

        mStarsButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_selected_button));
        mStarsButton.setTextColor(getResources().getColor(android.R.color.white));
        mProgramButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_unselected_button));
        mProgramButton.setTextColor(getResources().getColor(R.color.onair_red));

        final MesStarsFragment starsListfragment = new MesStarsFragment();
        // The flag is true only when the viewer's id and the shown member's id match.
        starsListfragment.setIsPublic(OnAirApplication.getAccount(context).getUser().getIdMember() == membre.getIdMember());
        // The shown member's id is passed first and the viewer's id second.
        starsListfragment.setWebServiceCall(WebServiceStars.getStarsForUser(membre.getIdMember(), OnAirApplication.getAccount(context).getUser().getIdMember()));

        if (starsListfragment != null)
        {
            // The child manager ties the list to this fragment's lifecycle, and with no back stack
            // entry, Back does not switch tabs.
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, starsListfragment)
                    .commit();
        }
    }

    private void showProgram(){

        mProgramButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_selected_button));
        mProgramButton.setTextColor(getResources().getColor(android.R.color.white));
        mStarsButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_unselected_button));
        mStarsButton.setTextColor(getResources().getColor(R.color.onair_red));

        final MesProgramFragment programsListfragment = new MesProgramFragment();
        programsListfragment.setIsPublic(OnAirApplication.getAccount(context).getUser().getIdMember() == membre.getIdMember());
        programsListfragment.setWebServiceCall(WebServiceProgram.getProgramForUser(membre.getIdMember(), OnAirApplication.getAccount(context).getUser().getIdMember()));

        if (programsListfragment != null)
        {
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, programsListfragment)
                    .commit();
        }
    }

 }
