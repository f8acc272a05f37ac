/*
 * Wraps one input view, picked by id from a shared row layout, and shows a tick image telling
 * whether that input is filled when it is mandatory. The constructor hides every other child of
 * the fields container, and subclasses supply emptiness, value and hint for their concrete view
 * type. setMandatory(true) hooks a focus listener that calls refreshTick, so the tick updates as
 * the user enters or leaves the field.
 */
package com.dramelio.ihm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramelio.dramelio.R;

abstract public class SuggestView<V extends View> {

    protected V field;

    private ImageView tick;
    private int tickFalse = R.drawable.tick_false;
    private int tickTrue = R.drawable.tick_true;

    private boolean mandatory;

    private View.OnFocusChangeListener listener;
    protected Context context;

    public SuggestView(Context context, View v, int fieldId) {
        this.context = context;
        tick = (ImageView) v.findViewById(R.id.suggest_tick);
        field = (V) v.findViewById(fieldId);
        LinearLayout fields = (LinearLayout) v.findViewById(R.id.suggest_fields);
        for(int index = 0; index < fields.getChildCount(); index ++) {
            View f = fields.getChildAt(index);
            // Only the chosen field stays visible; siblings become GONE so they take no space in
            // the row.
            if(f != field) {
                f.setVisibility(View.GONE);
            }
        }

        listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshTick();
            }
        };
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
        // Turning mandatory off removes the tick image entirely rather than showing the false
        // state.
        if(!mandatory) {
            tick.setImageDrawable(null);
        } else {
            // A listener already on the field is kept, so the tick then changes only through
            // explicit refreshTick calls.
            if(field.getOnFocusChangeListener() == null) {
                field.setOnFocusChangeListener(listener);
            }
            refreshTick();
        }
    }

    /**
     * A new listener reaches the field only if set before setMandatory(true) installs it.
     */
    public void setListener(View.OnFocusChangeListener listener) {
        this.listener = listener;
    }

    public void refreshTick() {
        if(mandatory) {
            if(!isEmpty()) {
                tick.setImageDrawable(context.getResources().getDrawable(tickTrue));
            } else {
                tick.setImageDrawable(context.getResources().getDrawable(tickFalse));
            }
        }
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public V getField() {
        return field;
    }

    /**
     * Non-mandatory fields count as complete even when empty.
     */
    public boolean isComplete() {
        return !mandatory || !isEmpty();
    }

    abstract public boolean isEmpty();
    abstract public String getValue();
    abstract public CharSequence getHint();
    abstract public void setHint(String hint);

    public enum SuggestType {
        EditText, Spinner, SpinnerMulti, Time, Date
    }

}
