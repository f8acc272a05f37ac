/*
 * Suggestion form for a new star, or for changes to an existing one passed through setStar before
 * the view is built. Fields are pre-filled from the star's JSON description and category. A shared
 * focus listener on the pseudo, firstname and lastname fields re-balances which of them are
 * mandatory, so either a pseudo or a full first and last name suffices. On submit the request is
 * addStar, or updateStar with the star id when a star is set, and the error text merges the three
 * name lines into one.
 */
package com.dramelio.ihm.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.BasicEnum;
import com.dramelio.entities.Category;
import com.dramelio.entities.Star;
import com.dramelio.ihm.CustomEditText;
import com.dramelio.ihm.SpinnerWithNoDefault;
import com.dramelio.ihm.SuggestEditText;
import com.dramelio.ihm.SuggestView;
import com.dramelio.ihm.SuggestView.SuggestType;
import com.dramelio.dramelio.R;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.entities.WebServiceFeedback;

public class StarModifySuggestFragment extends SuggestFragment {
	private Star star;
	SuggestEditText category=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		this.getNavigationActivity().setSubtitle("Suggestion");
		
		return view;
	}
	
	@Override
	protected void setDefaultValue(FormFields field, SuggestView<?> currentField) {
		if(star!=null){
			if(!field.name().equals("category")){
				CustomEditText text=(CustomEditText)currentField.getField();
				text.setText(star.getJSONDescription().getString(field.name()));
			}else{
				// The selection uses the category's ordinal, matching the Category.values() order
				// given to this spinner.
				SpinnerWithNoDefault spin=(SpinnerWithNoDefault)currentField.getField();
				if(star.getCategory()!=null){
					spin.setSelection(star.getCategory().ordinal());
				}else{
					spin.setSelection(-1);
				}
				
			}
			currentField.refreshTick();
		}
		// Installed even without a star. The lookups happen inside the listener because firstname
		// and lastname are not yet in fields when the pseudo widget is built.
		if(field.name().equals("pseudo")||field.name().equals("lastname")||field.name().equals("firstname")){
			currentField.getField().setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					String pseudo=fields.get("pseudo").getValue();
					String firstname=fields.get("firstname").getValue();
					String lastname=fields.get("lastname").getValue();
					// Pseudo present but a name part missing: only pseudo stays required, e.g.
					// pseudo "X" with both names empty clears the other two flags.
					if(pseudo.length()>0 && (firstname.length()==0 || lastname.length()==0)){
						fields.get("firstname").setMandatory(false);
						fields.get("lastname").setMandatory(false);
						fields.get("pseudo").setMandatory(true);
					}else{
						fields.get("firstname").setMandatory(true);
						fields.get("lastname").setMandatory(true);
						fields.get("pseudo").setMandatory(true);
					}
					// Full name without pseudo: pseudo becomes optional. When all three are
					// filled, the else branch above leaves all three required.
					if(pseudo.length()==0 && firstname.length()>0 && lastname.length()>0){
						fields.get("firstname").setMandatory(true);
						fields.get("lastname").setMandatory(true);
						fields.get("pseudo").setMandatory(false);
					}
					fields.get("firstname").refreshTick();
					fields.get("lastname").refreshTick();
					fields.get("pseudo").refreshTick();
				}
			});
			
		}
	}
	
	public void setStar(final Star star){
		this.star=star;
	}	
	
	@Override
	protected String getMessageKO() {
		// The replace only matches when the three name errors appear together exactly as written,
		// turning them into one either/or line.
		return getActivity().getResources().getString(R.string.suggest_ko)+fields.errorFieldsMessage().replace("- Nom de scène\n- Prénom\n- Nom", "- Nom de scène ou Prénom + Nom");
	}
	
	@Override
	protected WebServiceCall getWebServiceCall() {
		WebServiceCall call=WebServiceFeedback.addStar(OnAirApplication.getAccount(context).getUser().getIdMember(),fields,comment.getText().toString()); 
	  // The add call built above is discarded when editing an existing star.
	  if(star!=null){
			call=WebServiceFeedback.updateStar(OnAirApplication.getAccount(context).getUser().getIdMember(), fields, star.getIdStar(), comment.getText().toString());
		}
		return call;
	}

	@Override
	protected FormFields[] getField() {
		return Field.values();
	}
	
	private static enum Field implements FormFields{
		pseudo(true),
		firstname(true),
		lastname(true),
		description(true),
		category(true,SuggestType.Spinner,Category.values()),
		site(false),
		facebook(false),
		twitter(false),
		wikipedia(false),
		city(false),
		country(false);
		private boolean mandatory;
		private SuggestType type;
		private BasicEnum[] enumList;
		private Field(boolean mandatory)
		{
			this(mandatory,SuggestType.EditText);	
		}
		private Field(boolean mandatory, SuggestType type)
		{
			this.mandatory=mandatory;
			this.type=type;
		}
		private Field(boolean mandatory, SuggestType type, BasicEnum[] enumList)
		{
			this.mandatory=mandatory;
			this.type=type;
			this.enumList=enumList;
		}
		@Override
		public boolean isMandatory() {
			return mandatory;
		}
		@Override
		public String getHint() {
			return "star_suggest_"+name();
		}
		@Override
		public SuggestType getType() {
			return type;
		}
		public BasicEnum[] getEnumList() {
			return enumList;
		}
		
	}

}
