/*
 * Serializable abstract base holding four string attributes (init, name, title and icon), each
 * with a plain getter and setter and each null until set.
 */
package sk.galsato.esocrm.subfile;

import java.io.Serializable;

public abstract class OpenBase implements Serializable {

    private String _init;
    private String _name;
    private String _title;
    private String _icon;

    public String getInit() { return _init; }
    public String getName() { return _name; }
    public String getTitle() { return _title; }
    public String getIcon() { return _icon; }

    public void setInit(String value) { _init = value; }
    public void setName(String value) { _name = value; }
    public void setTitle(String value) { _title = value; }
    public void setIcon(String value) { _icon = value; }
}
