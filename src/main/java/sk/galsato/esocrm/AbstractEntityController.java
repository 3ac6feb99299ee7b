/*
 * Sets up and holds the state for one subfile controller. init stores the activity, opens a
 * DBDataStorage, keeps the subfile id and request, builds the subfile metadata, runs the subclass
 * hook, and finally derives the subfile settings. Subclasses must supply the filter expression and
 * may override the hooks to change metadata or settings. Parameter lookup checks the settings
 * first and then the request. destroy closes the storage that init opened.
 */
package sk.galsato.esocrm;

import android.app.Activity;

import java.io.Serializable;
import java.util.HashMap;

import sk.galsato.esocrm.db.DBDataStorage;
import sk.galsato.esocrm.db.DatabaseSubfileInfo;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.subfile.InitRequest;
import sk.galsato.esocrm.subfile.SubfileDataInfo;
import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.subfile.SubfileSettings;

public abstract class AbstractEntityController {
    protected DBDataStorage storage;
    protected String subfileId;
    public InitRequest request;
    protected SubfileSettings subfileSettings;
    protected SubfileInfo subfileInfo;
    protected SubfileDataInfo subfileDataInfo;
    protected Activity view;
    protected DatabaseSubfileInfo databaseSubfileInfo;
    protected boolean preparedColumns;

    /**
     * The order matters. initInternalData runs before the init hook, so an override of init
     * already sees subfileInfo and databaseSubfileInfo but still finds subfileSettings null. The
     * settings are then built from subfileInfo, and initSubfileSettings runs last.
     */
    protected void init(Activity context, InitRequest request, String subfileName) {
        this.view = context;
        this.storage = new DBDataStorage(context);
        this.subfileId = subfileName;
        this.request = request;
        this.initInternalData();
        this.init();
        this.subfileSettings = new SubfileSettings(subfileInfo);
        this.initSubfileSettings(this.subfileSettings);
    }

    /**
     * Can be overridden so a subclass can substitute its own metadata before the settings are
     * derived from subfileInfo.
     */
    protected void initInternalData() {
        this.subfileInfo = new SubfileInfo(subfileId);
        this.databaseSubfileInfo = new DatabaseSubfileInfo(subfileInfo);
    }

    protected void initSubfileSettings(SubfileSettings subfileSettings) {
        // The request entry under "selectionFilter" is cast to Expression, so a missing entry
        // passes null to the settings.
        subfileSettings.setSelectionFilter((Expression) request.get("selectionFilter"));
    }

    public InitRequest getInitRequest() {
        return request;
    }

    protected void init() {

    }

    public abstract Expression getFilterExpression();

    public Expression getHavingExpression() {
        return null;
    }

    public void destroy() {
        storage.close();
    }

    public Activity getContext() {
        return view;
    }

    public SubfileSettings getSubfileSettings() {
        return subfileSettings;
    }

    public SubfileInfo getSubfileInfo() {
        return subfileInfo;
    }

    /**
     * The request entry is cast without a check, so it must be a HashMap of serializable values or
     * absent.
     */
    public HashMap<String, Serializable> getParentBoundValues() {
        return (HashMap<String, Serializable>) this.getInitRequest().get("parentBoundValues");
    }

    /**
     * A non-null settings value takes priority. Otherwise the request value is returned, and null
     * is returned when there is no request.
     */
    public Object getParameter(String key) {
        Object ret = subfileSettings.getParameter(key);

        if (ret != null) {
            return ret;
        }

        if (request != null) {
            return request.get(key);
        }

        return ret;
    }

    public DatabaseSubfileInfo getDatabaseSubfileInfo() {
        return databaseSubfileInfo;
    }

    /**
     * Replaces the instance created in initInternalData, which getDatabaseSubfileInfo then
     * returns.
     */
    public void setDatabaseSubfileInfo(DatabaseSubfileInfo databaseSubfileInfo) {
        this.databaseSubfileInfo = databaseSubfileInfo;
    }

    public String getId() {
        return this.getSubfileInfo().getId();
    }

    public SubfileDataInfo getSubfileDataInfo() {
        return this.subfileDataInfo;
    }

    public void invalidateFilters() {

    }
}
