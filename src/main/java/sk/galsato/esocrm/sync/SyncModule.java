package sk.galsato.esocrm.sync;

import java.io.InputStream;
import java.util.List;

import sk.galsato.esocrm.sync.dataobjects.SyncDO;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;

/**
 * Interface pre synchronizacne moduly
 */
public interface SyncModule {

    String getModuleId();

    /**
     * Apk versions where the synchronisation module is located
     * @return list of apk versions
     */
    List<String> getApkVersion();

    /**
     * The manager passes null through when no module is registered under the code.
     */
    SyncDO getLastSyncForModule();

    SyncRequestData getSyncRequestData();

    /**
     * Parses the server response for this module's request.
     */
    boolean processResponse(InputStream is) throws ProcessException;

    /**
     * Records the outcome of this module's last sync.
     */
    void setLastSyncForModule(SyncDO.STATUS status);
    
    int getProcessedRecordCount();
    
    /**
     * Wrapper type, so the count may be null.
     */
    Integer getNumberOfRowsToSync();
}
