/*
 * Keeps one shared sync coordinator for the current activity, which maps module codes to sync
 * module objects and runs the chosen modules on a background SyncThread. Callers get the instance
 * through getInstance, mark modules by code, then call syncModules. The thread reads back the
 * marked list, the sync URL and the ids to sync, and reports progress through notify. The marked
 * list, the id settings and the current thread are plain fields shared between the caller and that
 * thread. cancelSync and isSyncCancelled refer to the thread started by the most recent
 * syncModules call.
 */
package sk.galsato.esocrm.sync;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import sk.galsato.esocrm.Apks;
import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.GlobalSettings;
import sk.galsato.esocrm.SyncActivity;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.sync.dataobjects.SyncDO;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleAnkety;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleCeny;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleDnes;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleEdelLodl;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleEdelLodlToESO;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleEdelLodlp;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleImagesCRM2ESO;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleImagesCRM2ESORek;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleImagesEDEL2ESOLODL;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleImagesESO2CRM;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleKplp;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleKrek;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleLoktyd;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleMonCen;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleMonFor;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleMonitor;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleObjEso;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleObjednavky;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleObjpEso;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleOdpov;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleOsoby;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleOtazky;
import sk.galsato.esocrm.sync.impl.modules.SyncModulePouzivatelia;
import sk.galsato.esocrm.sync.impl.modules.SyncModulePredCen;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleProdSad;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleProdSad2;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleProdukty;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleSklady;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleStat;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleStavObj;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleStavSkladu;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleTrasy;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleUlohyCRM;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleUlohyESO;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleUniversal;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleVydaj;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleZakaznici;
import sk.galsato.esocrm.sync.impl.modules.SyncModuleZla;
import sk.galsato.esocrm.util.ui.MessageParams;
import sk.galsato.esocrm.util.ui.NotifyData;
import sk.galsato.esocrm.util.ui.ProgressParams;

public class SyncManager {
    private EsoCRMActivity context;
    private DBAccess dbAccess;

    /**
     * The shared instance. getInstance replaces it whenever it is called with a different activity
     * object.
     */
    private static SyncManager _instance;
    /**
     * Maps module codes to their module objects. It is filled only in the constructor, and an
     * unknown code gives a null lookup in each method that reads it.
     */
    private Map<String,SyncModule> syncModules;

    /**
     * Modules queued for the next run, in the order they were marked. Since it is a list, marking
     * the same code twice queues that module twice. Only clearModulesForSync empties it.
     */
    private List<SyncModule> modulesMarkedForSync;
    /**
     * When non-null, getSyncURL uses this in place of the URL stored in GlobalSettings.
     */
    private String externalUrl;
    /**
     * Replaced on each syncModules call and null until the first one.
     */
    private SyncThread thread;
    /**
     * Compared with each module's getApkVersion list to decide whether that module belongs to the
     * running app.
     */
    private String apkVersion;

    private List<Long> idsToSync;

    /**
     * One-shot id that getIdsToSync returns in place of idsToSync, then clears.
     */
    private Long specificIdToSync;

    /**
     * Opens the database access object and reads the apk version. The image modules also receive
     * the activity itself, besides this manager.
     */
    private SyncManager(EsoCRMActivity context, String externalUrl) {
        this.context = context;
        this.dbAccess = new DBAccess(context);
        this.externalUrl = externalUrl;
        this.modulesMarkedForSync = new ArrayList<SyncModule>();

        this.apkVersion = Apks.getApk(this.getContext());

        this.syncModules = new HashMap<String, SyncModule>();
        // Each code maps to exactly one module. A repeated key would silently replace the earlier
        // entry.
        this.syncModules.put("CRM_USER", new SyncModulePouzivatelia(this));
        this.syncModules.put("CRM_KPO", new SyncModuleZakaznici(this));
        this.syncModules.put("CRM_KPC", new SyncModulePredCen(this));
        this.syncModules.put("CRM_LOKPC", new SyncModuleCeny(this));
        this.syncModules.put("CRM_KPROD", new SyncModuleProdukty(this));
        this.syncModules.put("CRM_KPRODMN", new SyncModuleStavSkladu(this));
        this.syncModules.put("CRM_KPRODSAD", new SyncModuleProdSad(this));
        this.syncModules.put("CRM_KPRODSAD2", new SyncModuleProdSad2(this));
        this.syncModules.put("CRM_TRASY", new SyncModuleTrasy(this));
        this.syncModules.put("CRM_OBJ", new SyncModuleObjednavky(this));
        this.syncModules.put("CRM_KOS", new SyncModuleOsoby(this));
        this.syncModules.put("CRM_SURVEYS", new SyncModuleAnkety(this));
        this.syncModules.put("CRM_QUESTIONS", new SyncModuleOtazky(this));
        this.syncModules.put("CRM_ANSWERS", new SyncModuleOdpov(this));
        this.syncModules.put("CRM_MONITOR", new SyncModuleMonitor(this));
        this.syncModules.put("CRM_MON_CENY", new SyncModuleMonCen(this));
        this.syncModules.put("CRM_MON_FOR", new SyncModuleMonFor(this));
        this.syncModules.put("CRM_SKLAD", new SyncModuleSklady(this));
        this.syncModules.put("CRM_VYDAJ", new SyncModuleVydaj(this));
        this.syncModules.put("CRM_DNES", new SyncModuleDnes(this));
        this.syncModules.put("CRM_STAT", new SyncModuleStat(this));
        this.syncModules.put("CRM_KPLP", new SyncModuleKplp(this));
        this.syncModules.put("CRM_KREK", new SyncModuleKrek(this));
        this.syncModules.put("CRM_ULOHY", new SyncModuleUlohyESO(this));
        this.syncModules.put("CRM_ULOHY_UPDATE", new SyncModuleUlohyCRM(this));
        this.syncModules.put("CRM_ZLA", new SyncModuleZla(this));
        this.syncModules.put("CRM_OBJ_STAV", new SyncModuleStavObj(this));
        this.syncModules.put("CRM_IMAGES_UPDATE", new SyncModuleImagesCRM2ESO(this, this.getContext()));
        this.syncModules.put("CRM_IMAGES_REK_UPDATE", new SyncModuleImagesCRM2ESORek(this, this.getContext()));
        this.syncModules.put("CRM_IMAGES", new SyncModuleImagesESO2CRM(this, this.getContext()));
        this.syncModules.put("CRM_LOKTYD", new SyncModuleLoktyd(this));
        this.syncModules.put("CRM_UNIVERSAL", new SyncModuleUniversal(this));
        this.syncModules.put("CRM_OBJ_ESO", new SyncModuleObjEso(this));
        this.syncModules.put("CRM_OBJP_ESO", new SyncModuleObjpEso(this));

        this.syncModules.put("EDEL_LODL", new SyncModuleEdelLodl(this));
        this.syncModules.put("EDEL_LODLP", new SyncModuleEdelLodlp(this));
        this.syncModules.put("EDEL_LODL_TO_ESO", new SyncModuleEdelLodlToESO(this));
        this.syncModules.put("EDEL_IMAGES_LODL_UPDATE", new SyncModuleImagesEDEL2ESOLODL(this, this.getContext()));
    }

    /**
     * Passes a null external URL. With the same activity the existing instance is kept, together
     * with any external URL it was built with.
     */
    public static SyncManager getInstance(final EsoCRMActivity context) {
        return SyncManager.getInstance(context, null);
    }

    public static SyncManager getInstance(final EsoCRMActivity context, String externalUrl) {
        // A new instance is built only when none exists or the activity differs. The externalUrl
        // argument is ignored when the instance is reused. For example, a second call with the
        // same activity and another URL still syncs against the first URL.
        if (null==SyncManager._instance || context!= SyncManager._instance.context) {
            SyncManager._instance = null;
            SyncManager._instance = new SyncManager(context, externalUrl);
        }
        return SyncManager._instance;
    }

    public void markModuleForSync(String moduleId){
        SyncModule module = this.syncModules.get(moduleId);
        // Codes that are unknown, or whose module's apk list lacks this app's version, are ignored
        // without any error.
        if (null!=module && module.getApkVersion().contains(this.apkVersion))this.modulesMarkedForSync.add(module);
    }

    public void clearModulesForSync(){
        this.modulesMarkedForSync.clear();
    }

    public List<SyncModule> getModulesMarkedForSync(){
        return modulesMarkedForSync;
    }

    public URI getSyncURL() {
        String url = this.externalUrl;
        if (null==this.externalUrl) {
            url = GlobalSettings.getSyncUrl(context);
        } else url = this.externalUrl;
        if (null==url) return null;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // The version is appended with no separator, so the base must already end in the form the
        // server path expects.
        url += GlobalSettings.getVersion(context);
        try {
            return new URI(url);
        }catch(URISyntaxException ex){
            Log.exception(this, ex);
            return null;
        }
    }

    /**
     * Starts a new thread on every call. With wait set, the caller blocks until the run ends.
     * Interruption and execution failures are only logged, so the caller cannot tell from this
     * method whether the run succeeded.
     */
    public void syncModules(boolean wait){
        this.thread = new SyncThread(this);
        this.thread.execute();

        if (wait){
            try {
                this.thread.get();
            } catch (InterruptedException e) {
                Log.exception(this,e);
            } catch (ExecutionException e) {
                Log.exception(this,e);
            }
        }
    }

    /**
     * Returns null for an unknown module code.
     */
    public SyncDO getLastSyncForModule(String moduleCode) {
        SyncModule m = this.syncModules.get(moduleCode);
        if (null!=m) return m.getLastSyncForModule();
        return null;
    }

    /**
     * Applies the same check markModuleForSync uses before it queues a module.
     */
    public boolean isSyncModuleForApkVersion(String syncModule) {
        SyncModule m = this.syncModules.get(syncModule);
        return (null!=m && m.getApkVersion().contains(this.apkVersion));
    }

    public void setLastSyncForModule(SyncModule module, SyncDO.STATUS ok) {
        module.setLastSyncForModule(ok);
    }

    /**
     * Returns false before any run has been started.
     */
    public boolean isSyncCancelled(){
        return (null!=thread && thread.isCancelled());
    }

    public EsoCRMActivity getContext() {
        return context;
    }

    public DBAccess getDbAccess() {
        return dbAccess;
    }

    /**
     * Acts only when the activity is a SyncActivity. The operation string selects the action:
     * "close", "setMessage" or "setProgress". Other strings are ignored, and params is cast to the
     * type that matches the operation.
     */
    public void notify(final NotifyData data){
        if (null!=this.context && this.context instanceof SyncActivity){
            SyncActivity act = (SyncActivity)this.context;
            if ("close".equals(data.operation)) act.getProgressObserver().close();
            if ("setMessage".equals(data.operation)){
                MessageParams r = (MessageParams)data.params;
              // A null params object gives an empty message. Otherwise messageId is resolved as a
              // string resource of the activity.
              String msg = r==null?"":act.getString(r.messageId);
              if (null==r || r.messageParams == null) {
                  act.getProgressObserver().setMessage(msg);
              } else {
                  act.getProgressObserver().setMessage(msg, r.messageParams);
              }
            }
            if ("setProgress".equals(data.operation)) act.getProgressObserver().setProgress((ProgressParams)data.params);
        }
    }


    public List<Long> getIdsToSync() {
      //v specific id? -> vrat len vo forme zoznamu
      if (null!=specificIdToSync) {
          ArrayList<Long> retval = new ArrayList<Long>();
          retval.add(new Long(this.specificIdToSync));
          this.specificIdToSync = null;
          return retval;
      }
      return idsToSync;
    }

    public void setIdsToSync(List<Long> idsToSync) {
        // Keeps the caller's list reference as given.
        this.idsToSync = idsToSync;
    }

    public void cancelSync() {
        // Requires an earlier syncModules call, because thread is null until then.
        this.thread.cancel(true);
    }

    public SyncThread getSyncThread() {
        return this.thread;
    }

    /**
     * Takes precedence over idsToSync, but only for the next getIdsToSync call.
     */
    public void setSpecificIdToSync(Long specificIdToSync) {
        this.specificIdToSync = specificIdToSync;
    }
}
