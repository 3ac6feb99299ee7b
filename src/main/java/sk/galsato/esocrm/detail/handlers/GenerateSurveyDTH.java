/*
 * Builds a survey table from numbered DataTransfer items: a defAnk caption, then one row per
 * question "ot"+i holding the question text and an answer widget chosen by "typ"+i. Each answer
 * widget gets view id i and is registered in dt as a DefaultEsoData named ""+i with its current
 * answer. The finished table is appended to otazky_linearLayout3.
 */
package sk.galsato.esocrm.detail.handlers;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.views.DetailView;

/**
 * DataTransfer handler pre naplnenie viac otazok v dotazniku
 *
 */
public class GenerateSurveyDTH implements DTHandler{
   
    private static final long serialVersionUID = -4364478420891381817L;   
    
    public GenerateSurveyDTH() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void handle(DataTransfer dt,DetailView dView) {
    	// One weighted params object (weight 0.5) is shared by every answer widget, so all of them
    	// divide row space with the question text in the same way.
    	TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.5); 
        String defAnk = (String) dt.getObjValue("defAnk");
                      
        final LinearLayout ll = (LinearLayout) dView.findViewById(R.id.otazky_linearLayout3);
        TableLayout itemsTableField = new TableLayout(dView);
        LayoutParams layparFILL = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        
        
        itemsTableField.setLayoutParams(layparFILL);
        
        LayoutInflater inflater = dView.getLayoutInflater();
       	TextView textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
       	// The defAnk caption is added straight to the table rather than inside a TableRow, so it
       	// spans the table's full width.
       	textView.setText(defAnk);     
       	itemsTableField.addView(textView);
  
        // Question cells are sized to 4/5 of the screen width in pixels; in integer math the
        // multiplication comes first, so a width of 1080 gives 4320 / 5 = 864.
        Display display = ((WindowManager) dView.getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x * 4/5;
        
        // Questions are numbered from 1 and the loop stops at the first missing "ot"+i; each
        // present question must also have a "typ"+i item, or getObjValue is called on null.
        for (int i = 1; (dt.getItem("ot"+i)!=null);i++) {
                String otazka = (String) dt.getItem("ot"+i).getObjValue();
                String typOd = (String) dt.getItem("typ"+i).getObjValue();
                
                TableRow tr = new TableRow(dView);
                tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText(otazka);
                textView.setTypeface(Typeface.DEFAULT);
                textView.setWidth(width);
                textView.setMaxLines(5);
                tr.addView(textView);
                
                // Type "B" is a yes/no checkbox, checked only when "odp"+i is exactly "Y"; any
                // other stored answer, lower-case "y" included, shows unchecked and is saved as
                // "N".
                if ("B".equals(typOd)) {
                        CheckBox checkbox = (CheckBox) inflater.inflate(R.layout.detailcheckbox, null);  
                        checkbox.setLayoutParams(layoutParams);
                        checkbox.setId(i);
                		checkbox.setTag("" + i);
                        if (dt.getItem("odp"+i)!=null) {
                                if ("Y".equals(dt.getItem("odp"+i).getObjValue())) {
                                        checkbox.setChecked(true);
                                }
                        }  
                        DefaultEsoData data = new DefaultEsoData();
                        data.setName(""+i);
                        data.setObjValue(checkbox.isChecked()?"Y":"N");
                        dt.setItem(data);
                        tr.addView(checkbox);
                } else { 
                        EditText editView = (EditText) inflater.inflate(R.layout.detailedittext, null);
                        editView.setLayoutParams(layoutParams);
                        editView.setId(i);
                        if (dt.getItem("odp"+i)!=null) {
                                editView.setText((String) dt.getItem("odp"+i).getObjValue());
                        }
                        // Other types use an EditText: "N" takes decimal numbers, "D" a date
                        // picked through the view's touch listener, and anything else plain text.
                        if ("N".equals(typOd)) {
                        	editView.setHint(R.string.surveys_num);
                            editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else if ("D".equals(typOd)) {
                        	editView.setHint(R.string.surveys_datum);
                            editView.setInputType(InputType.TYPE_CLASS_DATETIME);
                            editView.setOnTouchListener(dView.getOnTouchDateListener());
                        } else {
                        	editView.setHint(R.string.surveys_text);
                            editView.setInputType(InputType.TYPE_CLASS_TEXT);  
                        }
                        
                        DefaultEsoData data = new DefaultEsoData();
                        data.setName(""+i);
                        // The stored answer, or "" when "odp"+i is absent, is registered at once,
                        // so dt holds a value for every question even if it is never edited.
                        data.setObjValue(editView.getText().toString());
                        dt.setItem(data);
                        tr.addView(editView);
                }
                itemsTableField.addView(tr);
                        
		}
        // Each handle call appends a new table, so calling it again on the same view adds the
        // questions a second time.
        ll.addView(itemsTableField);
    }
    
    @Override
    public Exception getException() {
            return null;
    }


	@Override
	public boolean isDTRequired() {
		return false;
	}
}
