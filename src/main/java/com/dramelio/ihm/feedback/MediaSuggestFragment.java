/*
 * Suggestion form for adding a media. SuggestFragment builds one widget per Field constant, in
 * declaration order. On confirmation, this class sends their values and the comment through
 * WebServiceFeedback.addMedia under the logged-in member's id. Only type uses a spinner, fed by
 * the media type values.
 */
package com.dramelio.ihm.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.BasicEnum;
import com.dramelio.entities.Media;
import com.dramelio.ihm.SuggestView.SuggestType;
import com.dramelio.dramelio.R;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.entities.WebServiceFeedback;

public class MediaSuggestFragment extends SuggestFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		this.getNavigationActivity().setSubtitle("Suggestion");
		return view;
	}
	
	@Override
	protected WebServiceCall getWebServiceCall() {
		// Called only after the user confirms a complete form, so the field values and comment
		// read here are the ones on screen at that moment.
		return WebServiceFeedback.addMedia(OnAirApplication.getAccount(context).getUser().getIdMember(),fields,comment.getText().toString()); 
	}

	@Override
	protected FormFields[] getField() {
		return Field.values();
	}
	
	@Override
	protected String getMessageKO() {
		// Appends the form's list of incomplete fields to the error text taken from resources.
		return getActivity().getResources().getString(R.string.suggest_ko_chaine)+fields.errorFieldsMessage();
	}
	private static enum Field implements FormFields{
		name(true),
		type(true,SuggestType.Spinner, Media.MediaType.values()),
		description(false),
		country(true),
		city(false),
		site(false),
		facebook(false),
		twitter(false),
		google(false);
		private boolean mandatory;
		private SuggestType suggestType;
		private BasicEnum[] enumList;
		private Field(boolean mandatory)
		{
			// Plain text field with no choice list, so getEnumList returns null for these
			// constants.
			this(mandatory,SuggestType.EditText);
			
		}
		private Field(boolean mandatory, SuggestType suggestType)
		{
			this.mandatory=mandatory;
			this.suggestType=suggestType;
		}
		private Field(boolean mandatory, SuggestType suggestType, BasicEnum[] enumList)
		{
			this.mandatory=mandatory;
			this.suggestType=suggestType;
			this.enumList=enumList;
		}
		@Override
		public boolean isMandatory() {
			return mandatory;
		}
		@Override
		public String getHint() {
			// SuggestFragment looks this up as a string resource name, e.g. media_suggest_country;
			// when no such resource exists, the field gets no hint.
			return "media_suggest_"+name();
		}
		@Override
		public SuggestType getType() {
			return suggestType;
		}
		public BasicEnum[] getEnumList() {
			return enumList;
		}
		
	}

}
