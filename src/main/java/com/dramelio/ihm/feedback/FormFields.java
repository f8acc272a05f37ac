/*
 * Contract for one suggestion-form field: its name, required flag, hint resource name, widget type
 * and choice values.
 */
package com.dramelio.ihm.feedback;

import com.dramelio.entities.BasicEnum;
import com.dramelio.ihm.SuggestView;

public interface FormFields {
	public String name();
	public boolean isMandatory();
	public String getHint();
	public SuggestView.SuggestType getType();
	public BasicEnum[] getEnumList();
}
