package sk.galsato.esocrm.subfile;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import sk.galsato.esocrm.util.ColumnUtil;

/**
 * Comparator for columns. Uses title in given locale to sort.
 *
 */
class ColumnComparator implements Comparator<Object> {

  /**
   * Collator used to compare column titles.
   */
  private Comparator comparator;

  /**
   * Default constructor.
   * @param locale locale to use when comparing strings.
   */
  ColumnComparator(Locale locale) {
    comparator = Collator.getInstance(locale);
  }

  
  @Override
  public int compare(Object o1, Object o2) {
    // Anything that is not a ColumnInfo compares as equal, so sorting leaves those items where
    // they fall relative to one another.
    if (! (o1 instanceof ColumnInfo)) {
      return 0;
    }
    
    if (! (o2 instanceof ColumnInfo)) {
      return 0;
    }
    
    // A null title on either side makes the pair compare as equal.
    final String label1 = ColumnUtil.getColumnTitle((ColumnInfo) o1);
    if (label1 == null) {
      return 0;
    }

    final String label2 = ColumnUtil.getColumnTitle((ColumnInfo) o2);
    if (label2 == null) {
      return 0;
    }
    return comparator.compare(label1, label2);
  }

}
