/*
 * Read access to the schema version and to the SQL statements stored for each version.
 */
package sk.galsato.esocrm.db;

import java.util.List;

public interface DBVersionManager {

	int getDBVersion();
	int getVersionsCount();
	List<Integer> getVersions();
	int getSqlCount(int version);
	String getSql(int version, int index);

}
