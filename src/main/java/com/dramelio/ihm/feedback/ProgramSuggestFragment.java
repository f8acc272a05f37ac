/*
 * Suggestion form for adding a new program to a media or changing an existing one. Either setMedia
 * (new program) or setProgram (edit, which also takes the program's media) must be called before
 * the view is built. This is because setDefaultValue pre-fills fields from the program while the
 * form is created, and getWebServiceCall reads the media id. A set program switches the request
 * from addProgram to updateProgram.
 */
package com.dramelio.ihm.feedback;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.BasicEnum;
import com.dramelio.entities.Days;
import com.dramelio.entities.Media;
import com.dramelio.entities.Program;
import com.dramelio.ihm.CustomEditText;
import com.dramelio.ihm.SpinnerMultiSelection;
import com.dramelio.ihm.SuggestView;
import com.dramelio.ihm.SuggestView.SuggestType;
import com.dramelio.dramelio.R;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.entities.WebServiceFeedback;

public class ProgramSuggestFragment extends SuggestFragment {

	private Program program;
	private Media media;
	public void setMedia(Media media) {
		this.media=media;
	}
	
	@Override
	protected WebServiceCall getWebServiceCall() {
		// A program given through setProgram means an edit, so its id is sent along with the media
		// id.
		if(program!=null){
			return WebServiceFeedback.updateProgram(OnAirApplication.getAccount(context).getUser().getIdMember(), fields,media.getIdMedia(), program.getIdProgram(),comment.getText().toString());
		}
		return WebServiceFeedback.addProgram(OnAirApplication.getAccount(context).getUser().getIdMember(),media.getIdMedia(),fields,comment.getText().toString()); 
	}
	
	@Override
	protected FormFields[] getField() {
		return Field.values();
	}
	
	@Override
	protected String getMessageKO() {
		return getActivity().getResources().getString(R.string.suggest_ko_program)+fields.errorFieldsMessage();
	}

	private static enum Field implements FormFields {
		name(true),
		/**
		 * Multi-select spinner whose positions line up with the digits of the program's days
		 * string, offset by one, as setDefaultValue restores them.
		 */
		days(true, SuggestType.SpinnerMulti, Days.values()),
		begin(true, SuggestType.Time),
		end(true, SuggestType.Time),
		host(true),
		site(false),
		facebook(false),
		twitter(false),
		google(false);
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
			return "program_suggest_"+name();
		}
		@Override
		public SuggestType getType() {
			return type;
		}
		public BasicEnum[] getEnumList() {
			return enumList;
		}
		
	}

	public void setProgram(Program program) {
		this.program = program;
		// Keeps media in step with the program so the update request uses the program's own media
		// id.
		this.media=program.getMedia();
	}

	@Override
	protected void setDefaultValue(FormFields field, SuggestView<?> currentField) {
		if(program!=null){
			// Every field except days, including the begin and end time fields, is read from the
			// program's JSON description under the field's own name.
			if(!field.name().equals("days")){
				CustomEditText text=(CustomEditText)currentField.getField();
				text.setText(program.getJSONDescription().getString(field.name()));
			}
			if(field.name().equals("days")){
				SpinnerMultiSelection spin=(SpinnerMultiSelection)currentField.getField();
				if(program.getDays()!=null){
					// Days are stored as a digit string, one digit per day, numbered from 1; e.g.
					// "135" becomes selections {0, 2, 4}.
					String[] charArray=program.getDays().split("");
					int i=0;
					// one entry per day digit, whether or not split("") yields a leading empty string
					int[] selection=new int[program.getDays().length()];
					for(String day:charArray){
						if(!day.equals("")){
							selection[i]=Integer.parseInt(day)-1;
							i++;
						}
					}
					spin.setSelection(selection);
				}else{
					// No stored days: selection -1 is passed instead of an index list.
					spin.setSelection(-1);
				}
			}
			// Refreshes the field's tick so it reflects the value just filled in.
			currentField.refreshTick();
		}
	}
}
