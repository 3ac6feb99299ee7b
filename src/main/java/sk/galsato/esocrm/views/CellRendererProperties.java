/*
 * String keys for cell rendering properties: localization id and format, foreground and background
 * colors, border, font, alignment, the texts and icons for selected and deselected states, the
 * text shown for empty values, and the row group size.
 */
package sk.galsato.esocrm.views;

public interface CellRendererProperties {

	String LOCALIZATION_ID_PROPERTY = "locid";
	String FORMAT_PROPERTY = "format";

	String FOREGROUND_PROPERTY = "foreground";
	String BACKGROUND_PROPERTY = "background";
	String BACKGROUND_D_PROPERTY = "backgroundD";
	String BACKGROUND_B_PROPERTY = "backgroundB";
	String BORDER_PROPERTY = "border";
	String FONT_BOLD_PROPERTY = "fontBold";
	String FONT_PROPERTY = "font";
	String ALIGN_PROPERTY = "align";

	String SELECTED_TEXT_PROPERTY = "selectedText";
	String DESELECTED_TEXT_PROPERTY = "deselectedText";
	String SELECTED_ICON_PROPERTY = "selectedIcon";
	String DESELECTED_ICON_PROPERTY = "deselectedIcon";

	String EMPTY_STRING_PROPERTY = "emptyString";

	String ROW_GROUP_SIZE_PROPERTY = "rowGroupSize";

}
