/*
 * After each edit, trims the target field to a numeric shape chosen by typ: "amount" allows 15
 * integer and 2 decimal digits, "cenMj" 15 and 4, and any other typ leaves the text as it is. When
 * trimming changes the text, it is written back with the cursor at the end; otherwise the first
 * unchanged edit can select the whole field once.
 */
package sk.galsato.esocrm.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextWatcher implements TextWatcher {

	private EditText  targetEditText;
	private String typ;
	private boolean  focusAllOnce;
	private boolean beenFocused = false;
	
	public EditTextWatcher (int editTextId, String typ,  Activity activity, boolean focusAllOnce){	
		this.targetEditText = (EditText)   activity.findViewById(editTextId); 
		this.typ = typ;
		this.focusAllOnce = focusAllOnce;	
	}
	@Override
	public void afterTextChanged(Editable editable) {
		String content = targetEditText.getText().toString();
		if (content.isEmpty()){
			 return ;
		}
		String fcontent =  content;
		if ("amount".equals(typ)){
			 fcontent =  amount(content);
		}else if  ("cenMj".equals(typ)){
			  fcontent =  cenMj( content);
		}
		
		// If this watcher is registered on the same field, setText re-enters afterTextChanged; the
		// trimmed text then comes back unchanged, which ends the recursion.
		if (!fcontent.equals(content)){
			  targetEditText.setText(fcontent);
			  int pos = targetEditText.getText().length();
			  targetEditText.setSelection(pos);
			  		 
		}else if (focusAllOnce && !beenFocused) {
					 beenFocused = true;
					 targetEditText.setSelectAllOnFocus(true);
					 targetEditText.selectAll();		 		
			 }
			
	}
	private String amount(String content){
		return  cropDecimal (content,15,2);
		
	}
	private String cenMj(String content){
		return  cropDecimal (content,15,4);
	}
	/**
	 * Copies characters until a limit is passed. A leading '.' or ',' gets a "0" prefix, and each
	 * later character counts toward the integer or the decimal limit. For example, with limits 15
	 * and 2, ",456" becomes "0,456", then the copy stops at the third decimal digit, giving
	 * "0,45".
	 */
	private String cropDecimal(String content, int sizeBeforeDecDigit, int sizeAfterDecDigit){	
		String fcontent=content;
        char  first = content.charAt(0);
        if (first == '.' || first ==','){
        	fcontent = "0"+content;
        }
        int length  = fcontent.length();
        int  beforeCi = 0;
        int afterCi = 0;
        String ncontent =  "";
	    boolean dec = false;
	    for (int ci=0; ci<length;ci++){
        	char c = fcontent.charAt(ci);
        	if (c=='.' || c==','){
        		dec = true;
        	}
         	else if (!dec){
	        	   beforeCi++; 
	        	   if (beforeCi > sizeBeforeDecDigit){
	        		    break; 
	        	   }
	        	  
	          }  
        	 if (c!='.'  && c!=','){
	        		  if  (dec){
	        			  afterCi++;
	        		  }
	        		 if (afterCi > sizeAfterDecDigit){
			        		    break;  
	        		 }
	          }
	          ncontent += c;	    	  
	      }		
	    return ncontent;
	}
		@Override
	public void beforeTextChanged(CharSequence s, int start, int count,  int after) {
			
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
			
	}

}
