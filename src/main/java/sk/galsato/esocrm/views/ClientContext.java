package sk.galsato.esocrm.views;

import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;

public interface ClientContext {


	//    Position of the sublist
	float getSublistPosition();
	
	//    Position of the frame containing the subfile
	String getFramePosition();
	
	//    Size of the frame containing the subfile
	String getFrameSize();
	
	//    Names of all sublists
	List getSublists();
	
	//    State of all filters
	Map getFilterStates();
	
	// 	Value of system parameter with the given id
	String getSystemParameter(String name);
	
	/**
	 * Metadata of the subfile shown in the current sublist.
	 */
	SubfileInfo getSubfileInfo();
	
	//    General information about the subfile corresponding to
	//     the current sublist
	SubfileDataInfo getSubfileDataInfo();
	
}
