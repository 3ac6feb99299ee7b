/*
 * Code-list module for CRM_MONITOR that keeps the inherited sync handling except for deletes.
 */
package sk.galsato.esocrm.sync.impl.modules;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.impl.BaseSyncModuleCiselniky;

public class SyncModuleMonitor extends BaseSyncModuleCiselniky {

	public static final String MODULE_ID = "CRM_MONITOR";

	public SyncModuleMonitor(SyncManager syncManager) {
		super(syncManager);
	}

	@Override
	protected String getModuleTitle() {
		return getSyncManager().getContext().getString(R.string.moduleMonitor);
	}
	
	/**
	 * Deletes the monitor row and then every CRM_MON_CENY row whose IDMONITOR points to it, so no
	 * price rows remain for a removed monitor. Returns true without checking how many rows were
	 * affected.
	 */
	@Override
	protected boolean processDelete(BaseDO dataObject) {
		String sql = "delete from "+getModuleId()+" where _ID="+ dataObject.recordId;
		syncManager.getDbAccess().executeUpdate(sql);
		sql = "delete from "+SyncModuleMonCen.MODULE_ID+" where IDMONITOR="+ dataObject.recordId;
		syncManager.getDbAccess().executeUpdate(sql);
		return true;
	}

	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
