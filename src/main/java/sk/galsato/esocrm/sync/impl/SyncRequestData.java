/*
 * Holds the serialized XML requests for one sync run as an ordered list that a module fills and
 * callers read back by index.
 */
package sk.galsato.esocrm.sync.impl;

import java.util.ArrayList;
import java.util.List;

public class SyncRequestData {

	private List<String> xmlRequest;

	public SyncRequestData() {
		xmlRequest = new ArrayList<String>();
	}

	public void addXmlRequst(String data){
		xmlRequest.add(data);
	}
	
	public String getXmlRequest(int i){
		return xmlRequest.get(i);
	}
	
	public int getCount(){
		if(xmlRequest == null){
			return 0;
		}
		return xmlRequest.size();
	}
}
