/*
 * Supplies the cells of a month grid view. refreshDays fills the static dayString list with 42
 * consecutive yyyy-MM-dd dates, six Monday-first weeks beginning in the previous month. getView
 * renders each cell: it grays days outside the month, highlights the date the adapter was built
 * with, and shows the date_icon_ulohy and date_icon_stret icons for dates listed in ulohy and
 * stret. setSelected moves the highlighted background between cells through previousView, which it
 * shares with getView.
 */
package sk.galsato.esocrm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import sk.galsato.esocrm.R;

public class CalendarAdapter extends BaseAdapter {


    private Calendar month;
    private GregorianCalendar selectedDate;
    /**
     * Static, so every adapter instance reads the same list, and each constructor call replaces it
     * with a new empty one.
     */
    public static   List<String> dayString;
    private Context mContext;
    String itemvalue;
    DateFormat df;
    
    
    public GregorianCalendar pmonth; // calendar instance for previous month
    /**
     * calendar instance for previous month for getting complete view
     */
    public GregorianCalendar pmonthmaxset;
    int firstDay;
    int maxWeeknumber;
    int maxP;
    int calMaxP;
    int lastWeekDay;
    int leftDays;
    int mnthlength;
    String curentDateString;
    private ArrayList<String> ulohy;
    private ArrayList<String> stret;
    private View previousView;
    private int grayColor;

    public CalendarAdapter(Context c,GregorianCalendar monthCalendar)
    {
        CalendarAdapter.dayString = new ArrayList<String>();
        month = monthCalendar;
        // The clone keeps the caller's original day before month is moved to day 1, so
        // curentDateString is, for example, 2012-12-15 while month becomes 2012-12-01. The
        // caller's calendar object itself is changed by the set below.
        selectedDate = (GregorianCalendar)monthCalendar.clone();
        mContext = c;
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        // ulohy must exist before refreshDays runs, because refreshDays clears it.
        this.ulohy= new ArrayList<String>();
        this.stret= new ArrayList<String>();
        df = new SimpleDateFormat("yyyy-MM-dd" , Locale.US);
        curentDateString = df.format(selectedDate.getTime());
        refreshDays();
        grayColor = Color.parseColor("#E0D6D3");

    }

    public void setUlohy(ArrayList<String> pUlohy){

        // Single-character entries are left-padded with 0 in the caller's own list, so "5" becomes
        // "05". getView matches entries against whole yyyy-MM-dd strings.
        for(int i = 0; i != pUlohy.size(); ++i){

            if(pUlohy.get(i).length() == 1){
                pUlohy.set(i,"0"+pUlohy.get(i));
            }

        }

        this.ulohy = pUlohy;
    }
    public void setStret(ArrayList<String> pStret){
        for(int i = 0; i != pStret.size(); ++i){

            if(pStret.get(i).length() == 1){
                pStret.set(i,"0"+pStret.get(i));
            }

        }
        this.stret = pStret;

    }

    public int getCount() {
        return dayString.size();
    }

    public Object getItem(int position) {
        return dayString.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        
        if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
			
		}
        // separates daystring into parts.
        String[] separatedTime = dayString.get(position).split("-");
        // taking last part of date. ie; 2 from 2012-12-02
        String gridvalue = separatedTime[2].replaceFirst("^0*", "");
        // checking whether the day is in current month or not.
        if ((Integer.parseInt(gridvalue) > 1) && (position < firstDay)) {
            // setting offdays to gray color.
            TextView gridDay = (TextView) v.findViewById(R.id.date);
            // Every branch sets the text color, so a recycled convertView never keeps the color of
            // its previous date.
            gridDay.setTextColor(this.grayColor);
            gridDay.setClickable(false);
            gridDay.setFocusable(false);

        }
        else
        {


            // Small day numbers past position 28 belong to the next month, and numbers above 24 in
            // the first row belong to the previous month. Both are grayed.
            if(Integer.parseInt(gridvalue)<12 && (position>28))
            {
                TextView gridDay = (TextView) v.findViewById(R.id.date);
                gridDay.setTextColor(this.grayColor);
                gridDay.setClickable(false);
                gridDay.setFocusable(false);
            }
            else if(Integer.parseInt(gridvalue)>24 && (position<7))
            {
                TextView gridDay = (TextView) v.findViewById(R.id.date);
                gridDay.setTextColor(this.grayColor);
                gridDay.setClickable(false);
                gridDay.setFocusable(false);
            }

            else {
                // finally setting them to black color
                TextView gridDay = (TextView) v.findViewById(R.id.date);
                gridDay.setTextColor(Color.BLACK);
            }

        }



        // Only the cell whose date equals curentDateString gets the selected background. It is
        // remembered so that setSelected can reset it later.
        if(dayString.get(position).equals(curentDateString))
        {

          TextView gridDay = (TextView) v.findViewById(R.id.date);
            gridDay.setTextColor(Color.parseColor("#F07875"));

            v.setBackgroundResource(R.drawable.calendar_item_selected);
            previousView = v;
        }
        else
        {
            v.setBackgroundResource(R.drawable.calendar_item_selector);
        }

        TextView dayView = (TextView) v.findViewById(R.id.date);
        dayView.setText(gridvalue);

        String iconUlohyDate = dayString.get(position);
        String iconUlohyDate_month;

        if(iconUlohyDate.length() == 1){
            iconUlohyDate = "0"+iconUlohyDate;
        }

        iconUlohyDate_month =""+(month.get(Calendar.MONTH)+1);

        if(iconUlohyDate_month.length() == 1)
        {

            iconUlohyDate_month = "0"+iconUlohyDate_month;

        }

        final ImageView iconUlohy = (ImageView) v.findViewById(R.id.date_icon_ulohy);

        // The icon shows only when the cell's full date string is in the list, and a null list
        // hides it.
        if (iconUlohyDate.length() > 0 && this.ulohy != null && this.ulohy.contains(iconUlohyDate)) {
            iconUlohy.setVisibility(View.VISIBLE);
        } else {
            iconUlohy.setVisibility(View.GONE);
        }

        final ImageView iconStret = (ImageView) v.findViewById(R.id.date_icon_stret);

        if (iconUlohyDate.length() > 0 && this.stret != null && this.stret.contains(iconUlohyDate)) {
            iconStret.setVisibility(View.VISIBLE);
        } else {
            iconStret.setVisibility(View.GONE);
        }


        return v;
    }
    public View setSelected(View view)
    {
        // previousView is null until getView has drawn the current date or setSelected has run
        // once.
        if(previousView != null)
        {
            previousView.setBackgroundResource(R.drawable.calendar_item_selector);
        }
        previousView = view;
        view.setBackgroundResource(R.drawable.calendar_item_selected);
        return view;
    }


	public void refreshDays()
    {
        // clear items
        ulohy.clear();
        
        // Only ulohy is cleared here, so after a refresh its icons stay hidden until setUlohy is
        // called again. stret is kept.
        dayString.clear();
        // month start day. ie; sun, mon, etc
        pmonth = (GregorianCalendar) month.clone();
        // DAY_OF_WEEK counts from Sunday as 1, so firstDay is 0 for Sunday, 1 for Monday and up to
        // 6 for Saturday.
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK)-1;
        // finding number of weeks in current month.
        maxWeeknumber = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
        // the gridview always shows 6 rows of 7 days.
        mnthlength = 42;
        maxP = getMaxP(); // previous month maximum day 31,30....
        
        // calMaxP is the last previous-month day left out, which makes the grid Monday-first. With
        // a 31-day previous month, a month starting on Monday begins at the 25th (a full leading
        // week), one starting on Sunday at the 26th, and one starting on Wednesday (firstDay 3) at
        // the 30th.
        if(firstDay==1)
        {
        	calMaxP = maxP - (7);
        }
        else if(firstDay==0)
        {
        	calMaxP = maxP - (6);
        }
        else
        {
        	calMaxP = maxP - (firstDay - 1);
        }

        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        // setting system date to the first day in the cal date
        
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);
        // filling calendar gridview.
        for (int n = 0; n < mnthlength; n++) 
        {

            // Each pass formats the date before adding one day, so the 42 dates run without gaps
            // into the next month.
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
            dayString.add(itemvalue);
        
        }
    }
	 private int getMaxP() {
	        int maxP;
	        // For the first month, pmonth moves to December of the previous year. Otherwise its
	        // month is decremented, which cannot spill over because pmonth was cloned from month
	        // on day 1.
	        if (month.get(GregorianCalendar.MONTH) == month
	                .getActualMinimum(GregorianCalendar.MONTH)) {
	        	
	            pmonth.set((month.get(GregorianCalendar.YEAR) - 1),
	                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
	            
	            

	        } else {
	            pmonth.set(GregorianCalendar.MONTH,
	                    month.get(GregorianCalendar.MONTH) - 1);
	        }
	        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

	        return maxP;
	    }

}
