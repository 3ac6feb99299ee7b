/*
 * Keeps a day-of-week view in step with a date view: on each text change it parses the date view's
 * text as dd.MM.yyyy and, when that parses, writes the weekday from DateTimeUtil into the second
 * view.
 */
package sk.galsato.esocrm.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.Calendar;

import sk.galsato.esocrm.util.DateTimeUtil;

public class DateTextWatcher implements TextWatcher {

	TextView dateView;
	TextView dowView;
	
	public DateTextWatcher(int dateViewId, int dowViewId, Activity activity ){
		this.dateView =(TextView) activity.findViewById(dateViewId);
		this.dowView =(TextView) activity.findViewById(dowViewId);		
	}
	public DateTextWatcher(TextView dateView, TextView dowView){
		this.dateView =dateView;
		this.dowView =dowView;		
	}
	/**
	 * With this constructor both views stay null, so onTextChanged does nothing.
	 */
	public DateTextWatcher(){
		
	}

	@Override
	public void afterTextChanged(Editable arg0) {
			
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
		if (dateView !=null){
		 // The date is read from dateView itself, not from the changed text s.
		 Calendar cal =DateTimeUtil.getCalendarFromString(dateView.getText().toString(), "dd.MM.yyyy");
		 if (cal != null){
			 cal.setFirstDayOfWeek(Calendar.MONDAY);
			 dowView.setText(""+DateTimeUtil.getDayOfWeek(cal));
		 }		
		}		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after){}
}
