/*
 * Generic table sync for modules whose module id is also the local table name. getSyncRequestData
 * sends a SyncRequest XML containing the last successful sync stamp, user, organisation, app
 * version, the user's local record ids and an optional list of ids to skip. The base class parses
 * the response and passes each data object to processDataObject, which turns it into an insert,
 * update or delete on that table. After a successful parse of a user-dependent table,
 * processResponse also refreshes the stamp column of the user's rows. Subclasses supply the title
 * and may override the id type, the skip query and user dependence.
 */
package sk.galsato.esocrm.sync.impl;

import android.database.Cursor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.Apks;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.ErrorDO;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.StringUtil;

public abstract class BaseSyncModuleCiselniky extends AbstractSyncModule {

    public BaseSyncModuleCiselniky(SyncManager syncManager) {
        super(syncManager);
    }

    /**
     * Restricts ids to the session user's rows in ascending order. For example, table T and user 5
     * give: select _ID from T where idUser=5 order by _ID.
     */
    protected String getIdToSyncSQL(String tableName) {
        return "select _ID from " + tableName + " where idUser="
                + this.syncManager.getContext().getSessionUser().recordId
                + " order by _ID";
    }

    /**
     * Null or blank disables the skip list, and getIdNotToSync then runs no query and returns an
     * empty list.
     */
    protected String getIdNotToSyncSQL(String tableName) {
        return null;
    }

    /**
     * Reads column 0 of every row as a Long or a String, depending on isSyncIdLong.
     */
    private List<Object> getIdToSync(String tableName) {

        List<Object> result = new ArrayList<Object>();
        Cursor syncDateCursor = null;

        try {
            syncDateCursor = this.syncManager.getDbAccess().executeQuery(this.getIdToSyncSQL(tableName));

            while (syncDateCursor.moveToNext()) {
                if (this.isSyncIdLong()) {
                    result.add(syncDateCursor.getLong(0));
                } else {
                    result.add(syncDateCursor.getString(0));
                }
            }
        } finally {
            this.syncManager.getDbAccess().closeCursor(syncDateCursor);
        }

        return result;
    }

    private List<Object> getIdNotToSync(String tableName) {

        List<Object> result = new ArrayList<Object>();
        Cursor syncDateCursor = null;
        try {
            String sql = this.getIdNotToSyncSQL(tableName);
            // When the query is skipped the cursor stays null for the finally block.
            if (!StringUtil.isNullOrBlank(sql)) {
                syncDateCursor = this.syncManager.getDbAccess().executeQuery(sql);

                while (syncDateCursor.moveToNext()) {
                    if (this.isSyncIdLong()) {
                        result.add(syncDateCursor.getLong(0));
                    } else {
                        result.add(syncDateCursor.getString(0));
                    }
                }
            }
        } finally {
            this.syncManager.getDbAccess().closeCursor(syncDateCursor);
        }

        return result;
    }

    @Override
    public boolean processResponse(InputStream input) throws ProcessException {
        boolean result = super.processResponse(input);
        // Runs only after a successful parse and only for user-dependent tables. It sets stamp to
        // the local current time on every row the session user owns.
        if (result && this.isUserDependant()) {
            this.syncManager
                    .getDbAccess()
                    .executeUpdate(
                            "update "
                                    + this.getModuleId()
                                    + " set stamp = datetime('now', 'localtime') where iduser="
                                    + this.syncManager.getContext().getSessionUser().recordId);
        }
        return result;
    }

    /**
     * Also decides whether processInsert appends an IDUSER column.
     */
    protected boolean isUserDependant() {
        return true;
    }

    @Override
    public SyncRequestData getSyncRequestData() {
        final String moduleId = this.getModuleId();

        List<Object> idToSync = this.getIdToSync(moduleId);
        List<Object> idNotToSync = this.getIdNotToSync(moduleId);

        this.xmlBuilder.reset();
        this.xmlBuilder.startElement("SyncRequest");
        // Stamp carries the last successful sync time, or DateTimeUtil's minimum calendar if no
        // sync has succeeded yet.
        final Calendar lastSync = this.getLastSyncForModule().lastSyncOk;
        this.xmlBuilder.addElement("Stamp", this.syncManager
                .getDbAccess().formatCalendarToString(
                        lastSync == null ? DateTimeUtil.getMinCalendar()
                                : lastSync));
        this.xmlBuilder.addElement("User", this.syncManager.getContext()
                .getSessionUser().recordId);
        this.xmlBuilder.addElement("IdOrg", this.syncManager.getContext().getSessionUser().idOrg);
        this.xmlBuilder.addElement("AppVersion",
                Apks.getApk(this.syncManager.getContext()));

        // Paging fields are sent only when a subclass returns a row count. The offset is sent as
        // it stands and then incremented, so offset 0 goes out now and the next request carries 1.
        if (this.getNumberOfRowsToSync() != null) {
            this.xmlBuilder.addElement("NumberOfRowsToSync",
                    this.getNumberOfRowsToSync());
            this.xmlBuilder.addElement("RowOffsetToSync",
                    this.getRowOffsetToSync());
            this.addOneToRowOffsetToSync();
        }

        this.xmlBuilder.startElement("RecList");

        // Null ids are logged and skipped instead of being emitted as empty Id elements.
        for (Object id : idToSync) {
            if (id != null) {
                this.xmlBuilder.addElement("Id", id.toString());
            } else {
                Log.info(this, "For syncModule " + moduleId
                        + " id from idList is null!");
            }
        }

        this.xmlBuilder.endElement("RecList");

        // SkipRecList is always written, even when the skip list is empty.
        this.xmlBuilder.startElement("SkipRecList");

        for (Object id : idNotToSync) {
            if (id != null) {
                this.xmlBuilder.addElement("SkipId", id.toString());
            } else {
                Log.info(this, "For SyncModule " + moduleId
                        + " id from idList is null!");
            }
        }

        this.xmlBuilder.endElement("SkipRecList");
        this.xmlBuilder.endElement("SyncRequest");

        SyncRequestData syncRequestData = new SyncRequestData();
        syncRequestData.addXmlRequst(this.xmlBuilder.serialize());

        return syncRequestData;
    }

    @Override
    protected abstract String getModuleTitle();

    protected boolean isSyncIdLong() {
        return true;
    }

    @Override
    public void processDataObject(BaseDO obj) throws ProcessException {
        // Checks run in the order error, delete, insert, update, so the first flag that is set
        // wins and an object with no flag is ignored. An error object aborts processing with its
        // ErrorDO.
        if (obj.isError()) {
            throw new ProcessException((ErrorDO) obj);
        } else if (obj.isDelete()) {
            this.processDelete(obj);
        } else if (obj.isInsert()) {
            // Any exception from the insert falls back to an update of the same record, keyed on
            // recordId.
            try {
                this.processInsert(obj);
            } catch (Exception e) {
                this.processUpdate(obj);
            }
        } else if (obj.isUpdate()) {
            this.processUpdate(obj);
        }
    }

    protected boolean processInsert(BaseDO bdo) {

        Map<String, Object> fieldsMap = bdo.getFieldToValueMap();
        StringBuilder firstPart = new StringBuilder("insert into ").append(
                this.getModuleId()).append(" (");

        StringBuilder secondPart = new StringBuilder(" values (");
        int countAdded = 0;

        // Null values and the content field are left out, so no column is written for them.
        for (Map.Entry<String, Object> entry : fieldsMap.entrySet()) {
            if (entry.getValue() == null
                    || "content".equals(entry.getKey())) {
                continue;
            }

            // The post-increment check puts a comma before every column except the first, which
            // keeps the column list and the value list aligned.
            if (countAdded++ > 0) {
                firstPart.append(",");
                secondPart.append(",");
            }

            firstPart.append(entry.getKey());
            secondPart.append(this.syncManager.getDbAccess().getValueForSQL(
                    entry.getValue()));
        }

        if (this.isUserDependant()) {
            firstPart.append(",IDUSER");
            secondPart.append("," + this.syncManager.getContext().getSessionUser().recordId);
        }

        // For fields name and code with user 5, the statement becomes insert into T
        // (name,code,IDUSER) values (<name>,<code>,5), each value formatted by getValueForSQL.
        StringBuilder finalSqlString = firstPart.append(")");
        finalSqlString.append(secondPart).append(")");

        this.syncManager.getDbAccess().executeUpdate(finalSqlString.toString());
        return true;
    }

    protected boolean processUpdate(BaseDO bdo) {
        Map<String, Object> fieldsMap = bdo.getFieldToValueMap();

        StringBuilder baseString = new StringBuilder("update "
                + this.getModuleId() + " set ");

        int countAdded = 0;
        for (Map.Entry<String, Object> entry : fieldsMap.entrySet()) {
            // _id is left out of the SET list because it selects the row in the WHERE clause. Null
            // values are skipped, so an update never writes NULL into a column, and content is
            // matched ignoring case.
            if ("_id".equals(entry.getKey()) || entry.getValue() == null
                    || "content".equalsIgnoreCase(entry.getKey())) {
                continue;
            }

            if (countAdded++ > 0) {
                baseString.append(",");
            }

            baseString.append(entry.getKey())
                    .append("=")
                    .append(this.syncManager.getDbAccess().getValueForSQL(
                            entry.getValue()));
        }

        // The row is chosen by recordId alone, with no IDUSER condition.
        baseString.append(" where _id=" + bdo.recordId);
        this.syncManager.getDbAccess().executeUpdate(baseString.toString());
        return true;
    }

    protected boolean processDelete(BaseDO bdo) {
        // Deletes by _ID only, again without limiting the delete to the session user's rows.
        this.syncManager.getDbAccess().executeUpdate(
                "delete from " + this.getModuleId() + " where _ID="
                        + bdo.recordId);

        return true;
    }
}
