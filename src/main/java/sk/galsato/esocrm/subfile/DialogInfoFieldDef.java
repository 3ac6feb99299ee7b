/*
 * Mutable holder for one dialog input field: its label, name, length and value, all public.
 */
package sk.galsato.esocrm.subfile;

import java.io.Serializable;

import sk.galsato.esocrm.util.Message;

/**
 * Definicia vstupneho pola dialogu.
 */
public class DialogInfoFieldDef implements Serializable
{
	public Message fieldLabel;
	public String name;
	public int length;
	public String value;	
	
	public DialogInfoFieldDef() {
		
	}
}
