/*
 * Holds the ordered header list and header-to-children map behind an expandable list, seeded with
 * a "VSETKY" header and an empty child list. getInstance picks a subclass by the action string and
 * calls its inititalize, which fills both structures through add; with no match it logs and
 * returns null.
 */
package sk.galsato.esocrm.list.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sk.galsato.esocrm.util.Util;

public abstract class ExpendableListModel {
	 private List<String> listDataHeader =  new ArrayList<String>(); 	 
	 private HashMap<String, List<String>> listDataChild = new HashMap<String, List<String>>();	
	 public ExpendableListModel() {
		 listDataHeader.add("VSETKY");
		 listDataChild.put("VSETKY", new ArrayList<String>());
	 }
	 /**
	  * A repeated header is appended to the list a second time, while its map entry is
	  * overwritten.
	  */
	 protected void  add(String header , List<String> values) {
		 listDataHeader.add(header);
		 listDataChild.put(header, values);
	 }
	 public List<String> getDataHeader(){
		 return listDataHeader;
	 }
	 public  HashMap<String, List<String>> getDataChilds(){
		 return listDataChild;
	 }
	  public static  ExpendableListModel  getInstance(String action, Context context){
		  ExpendableListModel eModel = null;
		  if (action!= null && action.contains("kprodSku")){
			  eModel  = new KprodSkuTreeModel();
			  eModel.inititalize(context);
		  }else {
			  Util.log("No expendable list model for action "+action);
		  }
		  return eModel; 
	  }

	 protected abstract  void inititalize(Context context);
}
