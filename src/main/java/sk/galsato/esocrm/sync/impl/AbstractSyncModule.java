/*
 * Shared plumbing for sync modules. It records one sync-history row per attempt in CRM_SYNC, keyed
 * by module id and session user, and reads back the latest attempt together with the latest
 * successful one. It parses a server response stream with a namespace-aware SAX parser, a
 * ResponseXMLParser built around this module, and keeps the parser's record count.
 * processDataObject is the abstract per-object hook that subclasses implement. A row offset is
 * kept between requests for paged syncs. It starts as null and has to be set through
 * setRowOffSetToSync before it is incremented.
 */
package sk.galsato.esocrm.sync.impl;

import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.SyncModule;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.SyncDO;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.ui.MessageParams;
import sk.galsato.esocrm.util.ui.NotifyData;
import sk.galsato.esocrm.util.xml.XMLBuilder;

/**
 * Base class for sync modules. Is not necessary to extend this class in descendant, but there are some implementation methods which may be
 * usefull - getSyncManager, getContentAsString
 * 
 */
public abstract class AbstractSyncModule implements SyncModule
{

  protected SyncManager syncManager;

  protected XMLBuilder xmlBuilder;

  protected List<String> apkVersions;

  /**
   * Set from the parser only after a successful processResponse; a failed parse leaves the
   * previous count in place.
   */
  private int processedRecordCount;

  /**
   * Incrementing unboxes this value, so it must hold a number before addOneToRowOffsetToSync runs.
   */
  private Integer rowOffsetToSync = null;

  public AbstractSyncModule(SyncManager syncManager)
  {
    this.syncManager = syncManager;
    this.xmlBuilder = new XMLBuilder();
    this.apkVersions = new LinkedList<String>();
  }

  public SyncManager getSyncManager()
  {
    return this.syncManager;
  }

  @Override
  public SyncDO getLastSyncForModule()
  {
    // Returned even when CRM_SYNC has no matching row, with every field left at its default,
    // including modul.
    final SyncDO sdo = new SyncDO();
    Cursor syncDateCursor = null;
    try
    {
      syncDateCursor = this.getSyncManager().getDbAccess().executeQuery(this.getLastSyncSQL());
      // Rows come newest first, so the first row describes the most recent attempt, whatever its
      // status.
      if (syncDateCursor.moveToFirst())
      {
        sdo.lastSync = this.getSyncManager().getDbAccess().getCalendarFromString(syncDateCursor.getString(0));
        sdo.lastSyncOk = this.getSyncManager().getDbAccess().getCalendarFromString(syncDateCursor.getString(1));
        sdo.status = SyncDO.STATUS.fromString(syncDateCursor.getString(2));
        sdo.modul = this.getModuleId();
        // The newest attempt may lack LAST_SYNC_OK, because only OK runs write it; older rows are
        // walked until one carries that timestamp, so lastSyncOk can predate lastSync.
        while (sdo.lastSyncOk == null && syncDateCursor.moveToNext())
        {
          sdo.lastSyncOk = this.getSyncManager().getDbAccess().getCalendarFromString(syncDateCursor.getString(1));
        }
      }
    }
    finally
    {
      this.getSyncManager().getDbAccess().closeCursor(syncDateCursor);
    }

    return sdo;
  }

  private String getLastSyncSQL()
  {
    // Module id and session user id are concatenated directly into the query text.
    return "select LAST_SYNC, LAST_SYNC_OK, STATUS from CRM_SYNC where MODULE =  '" + this.getModuleId() + "' and IDUSER=" + this.getSyncManager().getContext().getSessionUser().recordId + " ORDER BY LAST_SYNC DESC";
  }

  @Override
  public void setLastSyncForModule(SyncDO.STATUS status)
  {
    Cursor syncDateCursor = null;
    try
    {
      syncDateCursor = this.getSyncManager().getDbAccess().executeQuery(this.getLastSyncSQL());
      String lastSyncOkSQL = "";
      String lastSyncOkValue = "";
      // Only an OK status writes LAST_SYNC_OK; for any other status both fragments stay empty and
      // the column is omitted from the insert.
      if (SyncDO.STATUS.OK.equals(status))
      {
        lastSyncOkSQL = " LAST_SYNC_OK,";
        lastSyncOkValue = " '" + DateTimeUtil.getCrrentTimeStampAsString() + "',";
      }
      // Each call appends a new history row rather than updating one. With OK it expands to insert
      // into CRM_SYNC(LAST_SYNC, LAST_SYNC_OK, STATUS, MODULE, IDUSER) values(now, now, status
      // text, module, user).
      this.getSyncManager().getDbAccess().executeUpdate("insert into CRM_SYNC(LAST_SYNC, " + lastSyncOkSQL + " STATUS, MODULE, IDUSER )  values( '"
          + DateTimeUtil.getCrrentTimeStampAsString() + "', " + lastSyncOkValue + " '" + status.getText() + "','" + this.getModuleId() + "', " + this.getSyncManager().getContext().getSessionUser().recordId + " )");
    }
    finally
    {
      this.getSyncManager().getDbAccess().closeCursor(syncDateCursor);
    }
  }

  @Override
  public boolean processResponse(final InputStream input) throws ProcessException
  {
    // Shows a progress message whose MODULE_TITLE placeholder is replaced with this module's
    // title.
    this.syncManager.notify(new NotifyData("setMessage", new MessageParams(R.string.sync_progress_message, new String[][]
    { new String[]
    { "MODULE_TITLE", this.getModuleTitle() } })));
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    final ResponseXMLParser parser = new ResponseXMLParser(this);

    try
    {
      factory.newSAXParser().parse(input, parser);
      this.processedRecordCount = parser.getProcessedRecordCount();
      return true;
    }
    catch (ProcessException e)
    {
      // ProcessException propagates to the caller, while the parser-level failures below are only
      // logged and reported as a false return.
      throw e;
    }
    catch (ExitParserException e)
    {
      Log.exception(this, e);
    }
    catch (IOException e)
    {
      Log.exception(this, e);
    }
    catch (ParserConfigurationException e)
    {
      Log.exception(this, e);
    }
    catch (SAXException e)
    {
      Log.exception(this, e);
    }

    return false;
  }

  protected String getContentAsString(InputStream input)
  {
    // The \A delimiter matches only the start of input, so next() returns the whole stream as one
    // token; an empty stream yields "".
    Scanner scanner = new Scanner(input).useDelimiter("\\A");
    return scanner.hasNext() ? scanner.next() : "";
  }

  @Override
  public int getProcessedRecordCount()
  {
    return this.processedRecordCount;
  }

  protected abstract String getModuleTitle();

  public abstract void processDataObject(BaseDO object) throws ExitParserException, ProcessException;

  public Integer getRowOffsetToSync()
  {
    return this.rowOffsetToSync;
  }

  protected void addOneToRowOffsetToSync()
  {
    this.rowOffsetToSync = new Integer(this.rowOffsetToSync + 1);
  }

  public void setRowOffSetToSync(Integer rowOffsetToSync)
  {
    this.rowOffsetToSync = rowOffsetToSync;
  }

  @Override
  public List<String> getApkVersion()
  {
    // Appends CRM to the module's own list on each call and returns that list itself.
    this.apkVersions.add("CRM");
    return this.apkVersions;
  }

  @Override
  public Integer getNumberOfRowsToSync()
  {
    // Null means no paging; BaseSyncModuleCiselniky then leaves NumberOfRowsToSync and
    // RowOffsetToSync out of the request.
    return null;
  }

  public String getSyncMode()
  {
    return null;
  }
}
