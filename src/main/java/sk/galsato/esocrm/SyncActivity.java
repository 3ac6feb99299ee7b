package sk.galsato.esocrm;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.SyncDO;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.ui.ProgressObserverDialog;

/**
 * Synchronizacia so serverom: odosle zmeny a prevezme data vsetkych modulov aktualnej apk
 * a zobrazi poslednu synchronizaciu kazdeho modulu.
 */
public class SyncActivity extends EsoCRMActivity {

	/**
	 * Poradie modulov: pouzivatelia, potom odosielanie (kym preberanie neprepise lokalne data),
	 * potom preberanie (ciselniky pred datami, ktore ich pouzivaju). Moduly inej apk SyncManager vynecha.
	 * { modul, nazov }
	 */
	private static final Object[][] USER_MODULES = {
		{"CRM_USER", R.string.moduleUsers}
	};

	/**
	 * CRM_UNIVERSAL and CRM_DNES share the moduleDnes title, so their rows show the same name.
	 */
	private static final Object[][] UPLOAD_MODULES = {
		{"CRM_UNIVERSAL", R.string.moduleDnes},
		{"CRM_OBJ", R.string.moduleObjednavky},
		{"CRM_VYDAJ", R.string.moduleVydaj},
		{"CRM_DNES", R.string.moduleDnes},
		{"CRM_ANSWERS", R.string.moduleOdpov},
		{"CRM_MON_CENY", R.string.moduleMonCen},
		{"CRM_MON_FOR", R.string.moduleMonFor},
		{"CRM_ULOHY_UPDATE", R.string.moduleUlohy},
		{"CRM_IMAGES_UPDATE", R.string.moduleImages},
		{"CRM_IMAGES_REK_UPDATE", R.string.moduleImagesRek},
		{"EDEL_LODL_TO_ESO", R.string.moduleEdelLodlToEso},
		{"EDEL_IMAGES_LODL_UPDATE", R.string.moduleImagesEdelLodl}
	};

	private static final Object[][] DOWNLOAD_MODULES = {
		{"CRM_LOKTYD", R.string.moduleLoktyd},
		{"CRM_KPLP", R.string.moduleKplp},
		{"CRM_KREK", R.string.moduleKrek},
		{"CRM_KPC", R.string.modulePredCen},
		{"CRM_KPROD", R.string.moduleProdukty},
		{"CRM_KPRODMN", R.string.moduleProduktyStavSkladu},
		{"CRM_SKLAD", R.string.moduleSklady},
		{"CRM_LOKPC", R.string.moduleCeny},
		{"CRM_ZLA", R.string.moduleZla},
		{"CRM_KPRODSAD", R.string.moduleProdSad},
		{"CRM_KPRODSAD2", R.string.moduleProdSad2},
		{"CRM_KPO", R.string.moduleZakaznici},
		{"CRM_KOS", R.string.moduleOsoby},
		{"CRM_TRASY", R.string.moduleTrasy},
		{"CRM_SURVEYS", R.string.moduleAnkety},
		{"CRM_QUESTIONS", R.string.moduleOtazky},
		{"CRM_MONITOR", R.string.moduleMonitor},
		{"CRM_STAT", R.string.moduleStat},
		{"CRM_ULOHY", R.string.moduleUlohy},
		{"CRM_OBJ_ESO", R.string.moduleObjEso},
		{"CRM_OBJP_ESO", R.string.moduleObjpEso},
		{"CRM_OBJ_STAV", R.string.moduleStavObjednavky},
		{"CRM_IMAGES", R.string.moduleImages},
		{"EDEL_LODL", R.string.moduleEdelLodl},
		{"EDEL_LODLP", R.string.moduleEdelLodlp}
	};

	/**
	 * This order is both the order in which modules are marked for sync and the order of the rows;
	 * the user group gets no header.
	 */
	private static final Object[][][] GROUPS = {USER_MODULES, UPLOAD_MODULES, DOWNLOAD_MODULES};

	private ProgressObserverDialog progressObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);
		displayLastSyncDate();
	}

	public ProgressObserverDialog getProgressObserver() {
		return progressObserver;
	}

	/**
	 * Synchronizuje vsetky moduly aktualnej apk (tlacidlo)
	 */
	public void onSync(View source) {
		// otocenie obrazovky by vytvorilo novu aktivitu a SyncManager by hlasil priebeh starej
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		// Created before the run starts, because SyncManager reads it through getProgressObserver
		// while the sync runs.
		progressObserver = new ProgressObserverDialog(this, getString(R.string.sync_title));

		SyncManager syncManager = SyncManager.getInstance(this);
		// Cleared first, so only the modules listed in GROUPS are marked for this run.
		syncManager.clearModulesForSync();
		for (Object[][] group : GROUPS) {
			for (Object[] module : group) {
				syncManager.markModuleForSync((String) module[0]);
			}
		}
		syncManager.syncModules(false);
	}

	/**
	 * Zobrazi poslednu synchronizaciu (celkovo a po moduloch); SyncThread ju vola po skonceni behu.
	 */
	public void displayLastSyncDate() {
		// Releases the lock set in onSync; this also runs on creation, when nothing is locked.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		SyncManager syncManager = SyncManager.getInstance(this);
		ViewGroup list = (ViewGroup) findViewById(R.id.sync_modules);
		// The list is rebuilt on every call, so running it again after a sync does not duplicate
		// rows.
		list.removeAllViews();
		SyncDO last = null;
		for (Object[][] group : GROUPS) {
			if (group != USER_MODULES) {
				TextView header = (TextView) getLayoutInflater().inflate(R.layout.sync_group, list, false);
				header.setText(group == UPLOAD_MODULES ? R.string.sync_uploads : R.string.sync_downloads);
				list.addView(header);
			}
			for (Object[] module : group) {
				// Modules of another apk get no row and do not count toward the overall last sync.
				if (!syncManager.isSyncModuleForApkVersion((String) module[0])) {
					continue;
				}
				SyncDO sdo = syncManager.getLastSyncForModule((String) module[0]);
				View row = getLayoutInflater().inflate(R.layout.sync_item, list, false);
				((TextView) row.findViewById(R.id.sync_item_title)).setText((Integer) module[1]);
				((TextView) row.findViewById(R.id.sync_item_date)).setText(formatLastSync(sdo));
				setStatus((TextView) row.findViewById(R.id.sync_item_status), sdo);
				list.addView(row);
				// the same time (seconds): the later module of the run is the one the run ended with
				if (sdo.lastSync != null && (last == null || !sdo.lastSync.before(last.lastSync))) {
					last = sdo;
				}
			}
		}

		TextView lastSync = (TextView) findViewById(R.id.sync_last);
		// When no module has a sync time, last stays null and the text shows sync_never.
		lastSync.setText(getString(R.string.sync_last, formatLastSync(last)));
		setStatus((TextView) findViewById(R.id.sync_last_status), last);
	}

	private String formatLastSync(SyncDO sdo) {
		if (sdo == null || sdo.lastSync == null) {
			return getString(R.string.sync_never);
		}
		return DateTimeUtil.getCalendarToString(sdo.lastSync, DateTimeUtil.DD_MM_YYYY_HH_MM);
	}

	private void setStatus(TextView view, SyncDO sdo) {
		// With no SyncDO or no status, the text is empty and the color is tableText; OK shows
		// green and ERROR red.
		SyncDO.STATUS status = sdo == null ? null : sdo.status;
		String text = sdo == null ? null : sdo.getStatusString(status, this);
		view.setText(text == null ? "" : text);
		view.setTextColor(ContextCompat.getColor(this, SyncDO.STATUS.OK.equals(status) ? R.color.green
				: SyncDO.STATUS.ERROR.equals(status) ? R.color.red : R.color.tableText));
	}

	/**
	 * Po synchronizacii (vo vlakne synchronizacie): zlava si v _IDA drzi svoj riadok CRM_ZLA (Detobjp
	 * ho cita ako idacrmzla), server ho neposiela, preto ho doplni novym riadkom.
	 */
	public static void processCRMZla(SyncManager syncManager) {
		// Only rows with no _IDA are changed, each getting its own _ID, so running this again
		// leaves rows already filled as they are.
		syncManager.getDbAccess().executeUpdate("UPDATE CRM_ZLA SET _IDA = _ID WHERE _IDA IS NULL");
	}
}
