/*
 * Shared pool of table alias strings: indices 0–25 give "A"–"Z" and larger ones give "T" plus the
 * index, e.g. 30 gives "T30". The first 128 are precomputed; later ones are built per call.
 */
package sk.galsato.esocrm.db;

/**
 * Table aliases 'pool'.
 */
class SQLTableAliases {

  public static final SQLTableAliases INSTANCE = new SQLTableAliases(128);

  private String[] cache;

  private SQLTableAliases(int size) {
    cache = new String[size];
    for (int i = 0; i < size; i++) {
      cache[i] = generate(i);
    }
  }

  String get(int ix) {
    if (ix < 0) {
      throw new IllegalArgumentException("Index is negative");
    }

    String[] c = cache;
    return ix < c.length ? c[ix] : generate(ix);
  }

  String getMain() {
    return get(0);
  }

  private String generate(int ix) {
    return (ix < 26) ? String.valueOf(new char[]{(char)('A' + ix)}) : "T" + ix;
  }
}
