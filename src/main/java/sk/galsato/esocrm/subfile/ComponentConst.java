/*
 * Shared string names for component types, held as interface constants.
 */
package sk.galsato.esocrm.subfile;

public interface ComponentConst
{
  public String TYPE_SPINNER = "spinner";
  public String TYPE_TOGGLE_BUTTON = "toggleButton";
  public String TYPE_IMAGE_BUTTON = "imageButton";
  public String TYPE_BUTTON = "button";
  public String TYPE_DATE_SELECT = "dateSelect";
}
