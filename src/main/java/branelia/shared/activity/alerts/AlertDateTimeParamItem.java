/*
 * Edits a Calendar parameter through two buttons, one showing a localized date and one a short
 * localized time. Each button opens a platform picker prefilled by parsing the button's current
 * text. Picker results are written back as button text and reported to the order callback via
 * getValue, which rebuilds a Calendar from both texts. The rest of the order form exchanges values
 * as yyyyMMdd-HH:mm:ss strings through getObject and getString, and destroy dismisses any picker
 * still showing.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import branelia.shared.activity.orders.AOrderParamItem;

import utils.StringUtils;

@SuppressWarnings("deprecation")
public abstract class AlertDateTimeParamItem extends AOrderParamItem<Calendar> {
    private Button m_timeEditor;

    private static final DateFormat UI_DATE = DateFormat.getDateInstance();
    private static final DateFormat UI_TIME = DateFormat.getTimeInstance(DateFormat.SHORT);
    /**
     * String form used by getObject and getString; HH makes the hour field 24-hour.
     */
    private static final DateFormat FIX_DATE = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
    
    private DatePickerDialog m_datePicker;
    private TimePickerDialog m_timePicker;

    /**
     * Only the hour and minute of this Date matter, because UI_TIME uses the short format and
     * drops both the date and the seconds.
     */
    private final TimePickerDialog.OnTimeSetListener TIME_LISTENER = new TimePickerDialog.OnTimeSetListener() {
        @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Date d = new Date();
            d.setHours(hourOfDay);
            d.setMinutes(minute);
            m_timeEditor.setText(UI_TIME.format(d) );
            callback().onValueChanged(AlertDateTimeParamItem.this, getValue());
        }
    };

    private final DatePickerDialog.OnDateSetListener DATE_LISTENER = new DatePickerDialog.OnDateSetListener() {
        @Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Date d = new Date();
            // The day is set to 1 first so the year and month changes cannot roll over. For
            // example, on the 31st, switching to a 30-day month would otherwise spill into the
            // next month before the chosen day is applied.
            d.setDate(1);
		    // Date years count from 1900, so a picker year of 2000 is stored as 100.
		    d.setYear(year - YEAR_OFFSET);
		    d.setMonth(monthOfYear);
		    d.setDate(dayOfMonth);
            dateEditor().setText(UI_DATE.format(d) );
            callback().onValueChanged(AlertDateTimeParamItem.this, getValue());
        }
    };

    private static final int YEAR_OFFSET = 1900;

    public AlertDateTimeParamItem(final Activity ctx, View v, int dateResId, final int timeResId, int labelId, OrderChangeCallback callback) {
        // The date button's id goes to the base item, so editor() is the date button; no data list
        // is passed.
        super(ctx, null, v, dateResId, labelId, callback);

        m_timeEditor = (Button)v.findViewById(timeResId);
        m_timeEditor.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                String data = m_timeEditor.getText().toString();
                
                // an AM/PM suffix means the 12-hour format is in use
                boolean is24Hours = true;
                if (data.endsWith("M") || data.endsWith("m") ) {
                    is24Hours = false;
                }
                
                Date d = new Date();
                try {
                    d = UI_TIME.parse(data);
                } catch (ParseException e) {
                    // keep the current time
                }
                m_timePicker = new TimePickerDialog(ctx, TIME_LISTENER, d.getHours(), d.getMinutes(), is24Hours);
                m_timePicker.show();
            }
        });
        
        dateEditor().setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                String data = dateEditor().getText().toString();
                Date d = new Date();
                try {
                    d = UI_DATE.parse(data);
                } catch (ParseException e) {
                    // keep the current date
                }
                // Adds the offset back, because the picker wants a full year while getYear counts
                // from 1900.
                m_datePicker = new DatePickerDialog(ctx, DATE_LISTENER, d.getYear() + YEAR_OFFSET, d.getMonth(), d.getDate());
                m_datePicker.show();
            }
        });
    }
    
    private Button dateEditor() {
        return (Button)editor();
    }
    
    /**
     * Pickers that were never opened are still null and are skipped.
     */
    public void destroy() {
        if (m_datePicker != null && m_datePicker.isShowing() ) {
            m_datePicker.dismiss();
        }
        
        if (m_timePicker != null && m_timePicker.isShowing() ) {
            m_timePicker.dismiss();
        }
    }

    @Override public void invalidate() {
        // Italics mark a user change only while in edit mode; in every other case both buttons are
        // reset to a normal typeface.
        if (changedByUser() && inEditMode() ) {
            m_timeEditor.setTypeface(m_timeEditor.getTypeface(), Typeface.ITALIC);
            dateEditor().setTypeface(dateEditor().getTypeface(), Typeface.ITALIC);
        }
        else {
            m_timeEditor.setTypeface(Typeface.create(m_timeEditor.getTypeface(), Typeface.NORMAL));
            dateEditor().setTypeface(Typeface.create(dateEditor().getTypeface(), Typeface.NORMAL));
        }
        
        super.invalidate();
    }
    
    @Override protected void processLabel() {
        // In label mode the combined label shows date and time, so the separate time button is
        // hidden.
        if (isLabel() ) {
            m_timeEditor.setVisibility(View.GONE);
        }
        else {
            m_timeEditor.setVisibility(View.VISIBLE);
        }
        super.processLabel();
    }
    
    @Override protected void setData(ArrayList<Calendar> data) {
    }

    /**
     * Null or unparsable input yields the current date and time rather than null.
     */
    @Override protected Calendar getObject(String data) {
        Calendar ret = Calendar.getInstance();
        if (data != null) {
            try {
                ret.setTime(FIX_DATE.parse(data) );
            } catch (ParseException e) {
                // invalid date/time
            }
        }
        return ret;
    }

    @Override protected String getString(Calendar obj) {
        return FIX_DATE.format(obj.getTime() );
    }

    @Override protected void setLabelValue(Calendar value) {
		// A null value clears the label; otherwise the date and the time are joined with one
		// space.
		Date d = value != null ? value.getTime() : null;
        label().setText(d != null ?  StringUtils.concatAll(UI_DATE.format(d), " ", UI_TIME.format(d)) : "");
    }

    /**
     * Both texts are parsed before the calendar is touched. If either parse fails, the result
     * stays at the current date and time.
     */
    @Override public Calendar getValue() {
        Calendar ret = Calendar.getInstance();
        try {
            Date date = UI_DATE.parse(dateEditor().getText().toString() );
            Date time = UI_TIME.parse(m_timeEditor.getText().toString());
            ret.setTime(date);
            // Calendar.HOUR is the 12-hour field. The parsed date sits at midnight (AM) and the
            // calendar is lenient, so an hour of 14 still resolves to 14:00.
            ret.set(Calendar.HOUR, time.getHours());
            ret.set(Calendar.MINUTE, time.getMinutes());
        } catch (ParseException e) {
            // ignore
        }
        return ret;
    }
    
    @Override protected void initEditor(Activity ctx, ArrayList<Calendar> data) {
    }

    @Override protected void setEditorValue(Calendar value) {
        // Both buttons are filled from the same instant; value is dereferenced, so it must not be
        // null.
        m_timeEditor.setText( UI_TIME.format(value.getTime() ) );
        dateEditor().setText( UI_DATE.format(value.getTime() ) );
    }
}
