/*
 * Carries per-record extras that BasicFormatter reads: a list of logger name tokens, joined last
 * to first into the logger prefix, and an OORSetting whose user code is printed.
 */
package sk.galsato.esocrm.logging;

import java.util.List;

import sk.galsato.esocrm.util.OORSetting;

public class LogRecordParms {
	
	protected List<String> loggersNameList;
	protected OORSetting oor;
	
	public  List<String> getLoggersNameList(){
		return  loggersNameList;		
	}
	public void setLoggersNameList(List<String> loggersNameList){
		this.loggersNameList =loggersNameList;
	}
	
	public OORSetting  getOor() {
		return oor;
	}

	public void setOor(OORSetting oor) {
		this.oor = oor;
	}   
	
}
