/*
 * Orders Rows by a list of column indices, each with its own direction, checking the columns in
 * turn until one differs. Cells wrapped in PropertyValue are compared by their inner values.
 */
package sk.galsato.esocrm.subfile;

import java.util.Comparator;
import java.util.Objects;

class RowComparator implements Comparator {
    private int[] indices;
    private boolean[] directions;
    private int length;

    RowComparator(int[] indices, boolean[] directions) {

        Objects.requireNonNull(indices, "Parameter indices is null");
        Objects.requireNonNull(directions, "Parameter directions is null");

        // Each index needs a direction at the same position, and both arrays are kept as given
        // rather than copied.
        if (indices.length != directions.length) {
            throw new IllegalArgumentException("Indices and directions have different sizes");
        }
        this.indices = indices;
        this.directions = directions;
        this.length = indices.length;
    }

    RowComparator(int index, boolean direction) {
        // delegate to another constructor
        this(new int[]{index}, new boolean[]{direction});
    }

    public int compare(Object first, Object second) {
        Row row1 = (Row) first;
        Row row2 = (Row) second;

        int k;

        for (int idx = 0; idx < this.length; idx++) {
            Object obj1 = row1.getValue(this.indices[idx]);
            Object obj2 = row2.getValue(this.indices[idx]);

            if ((obj1 instanceof PropertyValue)) {
                obj1 = ((PropertyValue) obj1).getValue();
            }
            if ((obj2 instanceof PropertyValue)) {
                obj2 = ((PropertyValue) obj2).getValue();
            }
            // Two null cells count as equal and fall through to the next column. With direction
            // true a null sorts before a value, and with false after it.
            if (obj1 == null) {
                if (obj2 == null)
                    continue;
                return directions[idx] ? -1 : 1;
            }
            if (obj2 == null) {
                return directions[idx] ? 1 : -1;
            }
            // A true direction keeps natural order, so 3 against 5 returns a negative number,
            // while false negates the result. A first value that is not Comparable counts as a tie
            // for this column.
            if ((obj1 instanceof Comparable)) {
                k = ((Comparable) obj1).compareTo(obj2);
                if (k != 0) return (directions[idx] ? k : -k);
            }
        }

        return 0;
    }
}
