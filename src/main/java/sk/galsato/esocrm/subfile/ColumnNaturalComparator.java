/*
 * Orders column definitions by their position in a SubfileInfo, looked up by column id through
 * getColumnOrder.
 */
package sk.galsato.esocrm.subfile;

import java.util.Comparator;

/**
 * Slouzi pro srovnani dvou objektu reprezentujicich definice sloupcu.
 */
class ColumnNaturalComparator  implements Comparator<Object>
  {
    private SubfileInfo si;

    ColumnNaturalComparator(SubfileInfo si) {
        this.si = si;
    }

    /**
     * Any argument that is not a ColumnInfo compares as equal. Otherwise the result is the
     * difference of the two order numbers.
     */
    public int compare(Object o1, Object o2) {
        if (!(o1 instanceof ColumnInfo))
            return 0;
        if (!(o2 instanceof ColumnInfo))
            return 0;
        
        String id1 = ((ColumnInfo)o1).getId();
        String id2 = ((ColumnInfo)o2).getId();
        
        return si.getColumnOrder(id1) - si.getColumnOrder(id2);
    }
  }
