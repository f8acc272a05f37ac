/*
 * Shows the signed-in member's programs as a list sorted alphabetically, which the shared list
 * fragment base builds from the layout and list ids set in the constructor. The base class hands
 * the list view back through setList, and getList returns it. When the screen is public, the
 * fragment registers as the add-menu listener and adds a footer hint. Both the hint and the add
 * menu open a stacked list of TV media that carry programs for the member.
 */
package com.dramelio.ihm.programs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Media;
import com.dramelio.entities.Program;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.navigation.AddMenuListener;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.entities.WebServiceMedia;

public class MesProgramFragment extends CustomListFragment<Program> implements AddMenuListener {

  protected MesProgramListView list;

  private boolean isPublic;

  /**
   * isPublic starts as true, so the add entry and footer appear unless setIsPublic(false) is
   * called before the view is created.
   */
  public MesProgramFragment() {
    idLayout = R.layout.mes_programs_list;
    idList = R.id.programs_list;
    isPublic = true;

  }

  public void setIsPublic(final boolean isPublic) {
    this.isPublic = isPublic;
  }

  @Override
  public void onCreate(final android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  };

  @Override
  protected LoadingListView<Program> getList() {
    return list;
  }

  @Override
  protected void setList(final LoadingListView<Program> list) {
    // The cast requires the layout's list to be a MesProgramListView; any other list type throws
    // ClassCastException here.
    this.list = (MesProgramListView) list;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Set before the base view creation runs, so the alphabetical sort is already in place when
    // the base class builds the list.
    sort = NavigationActivity.SORT_ALPHA;
    final View v = super.onCreateView(inflater, container, savedInstanceState);

    if (isPublic) {
      getNavigationActivity().setAddmenulistener(this);
      list.addFooterExplaination(R.string.program_add_explaination);
      list.setFooterExplanationClick(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          onClickAdd();
        }
      });
    }
    getNavigationActivity().setSubtitle("Emissions");
    getNavigationActivity().setHelpMmenuTarget("http://help.example/#les-emissions");
    return v;

  }

  @Override
  public void onClickAdd() {

    final ProgramsListFragment fragment = new ProgramsListFragment();
    // Asks for media with programs for the current member, limited to the TV media type id.
    fragment.setWebServiceCall(WebServiceMedia.getMediaWithProgram(OnAirApplication.getAccount(getActivity()).getUser()
            .getIdMember(), Media.MediaType.TV.getId()));
    getNavigationActivity().startStackedFragment(fragment);

  }

}
