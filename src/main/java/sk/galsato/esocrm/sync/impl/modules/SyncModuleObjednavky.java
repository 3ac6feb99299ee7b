/*
 * Exports orders from CRM_OBJ with their CRM_OBJP items and stores the server's answer.
 * getSyncRequestData uses the ids supplied by the sync manager, or the orders pending export when
 * none are supplied, and builds one SyncRequest XML per order. addRecordData reads the order
 * header, looks up IDORG and IDKOZ in CRM_KPO by the order's ICI, then appends every item.
 * processDataObject maps each result to a state (E sent, D duplicate, F failed) and saves the
 * external document number and id returned for accepted orders.
 */
package sk.galsato.esocrm.sync.impl.modules;

import android.database.Cursor;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.ErrorDO;
import sk.galsato.esocrm.sync.dataobjects.ObjednavkaDO;
import sk.galsato.esocrm.sync.impl.AbstractSyncModule;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;
import sk.galsato.esocrm.util.Util;

public class SyncModuleObjednavky extends AbstractSyncModule {

	public static final String MODULE_ID = "CRM_OBJ";
	/**
	 * Server error code treated as a duplicate order: such errors set state D instead of F, though
	 * the error row is still logged.
	 */
	public static final String DUPLICATE_ERR_CODE = "msg$MLOIM0054";

	public SyncModuleObjednavky(SyncManager sycnManager) {
		super(sycnManager);
	}

	@Override
	protected String getModuleTitle() {
		return this.syncManager.getContext().getString(R.string.moduleObjednavky);
	}
	
	/**
	 * Only delegates to the inherited parser; there is no order-specific response handling.
	 */
	@Override
	public boolean processResponse(InputStream responseStream) throws ProcessException {
		return super.processResponse(responseStream);
	}

	/**
	 * Runs three queries in sequence on one cursor variable, closing each cursor before the next
	 * query. If no CRM_OBJ row exists, all header values stay null and the header is still
	 * written.
	 */
	protected void addRecordData(final Long recId) {
		final DBAccess db = syncManager.getDbAccess();
		xmlBuilder.startElement("Obj");
		Cursor c = null;
		String objN = null;
		String ici = null;
		String datVys = null;
		String datVyk = null;
		Double zmluva = null;
		Double dm = null;
		String poz = null;
		String lon = null;
		String lat = null;
		String prek = null;
		String cisDP = null;
		Long crmId = null;
		String ktyd = null;
		Long idpli = null;
		try {
			c = db.executeQuery("select A.iduser, A.obj, A.ici, A.dtvys, A.dtroz, A.cszak, A.csdm, A.poz, A.longitude, A.latitude, A._id, A.prek, A.cisDP, B.ktyd, A.idkplp  from CRM_OBJ A LEFT JOIN CRM_LOKTYD B ON B._ID = A.IDLOKTYD"
					+ " where A._id=" + recId);
			if (c.moveToFirst()) {
				objN = c.getString(1);
				ici = c.getString(2);
				datVys = c.getString(3);
				datVyk = c.getString(4);
				zmluva = c.getDouble(5);
				dm = c.getDouble(6);
				poz = c.getString(7);
				lon = c.getString(8);
				lat = c.getString(9);
				crmId = c.getLong(10);
				prek = c.getString(11);
				cisDP = c.getString(12);
				ktyd = c.getString(13);
				idpli = c.getLong(14);
			}
		} finally {
			db.closeCursor(c);
		}

		try {
			// If no CRM_KPO row matches the ICI, IDORG and IDKOZ are written as null.
			c = db.executeQuery("select idorg,idkoz from CRM_KPO where ICI = " + quoteLiteral(ici));
			Long objRef = null;
			Long presRef = null;
			if (c.moveToFirst()) {
				objRef = c.getLong(0);
				presRef = c.getLong(1);
			}

			xmlBuilder.startElement("Header");
			xmlBuilder.addElement("IDORG", objRef);
			xmlBuilder.addElement("IDKOZ", presRef);
			xmlBuilder.addElement("OBJ", objN);
			xmlBuilder.addElement("ICI", ici);
			xmlBuilder.addElement("DTVYS", datVys);
			xmlBuilder.addElement("DTROZ", datVyk);
			xmlBuilder.addElement("CSZAK", zmluva);
			xmlBuilder.addElement("CSDM", dm);
			xmlBuilder.addElement("POZ", poz);
			xmlBuilder.addElement("LONGITUDE", lon);
			xmlBuilder.addElement("LATITUDE", lat);
			xmlBuilder.addElement("CRM_ID", crmId);
			xmlBuilder.addElement("PREK", prek);
			xmlBuilder.addElement("CRMOBJ", cisDP);
			xmlBuilder.addElement("LOKTYD", ktyd);
			xmlBuilder.addElement("IDKPLP", idpli);
			xmlBuilder.endElement("Header");
		} finally {
			db.closeCursor(c);
		}

		try {
			c = db.executeQuery("select kprod, mnozs, kmj, cenmj, rc, kmjcen, cszak, csdm, idkrek, idlokzla, sarza, dtexp  from CRM_OBJP"
					+ " where idobj=" + recId);
			// The Items element is written even when the order has no CRM_OBJP rows, leaving it
			// empty.
			xmlBuilder.startElement("Items");
			while (c.moveToNext()) {
				xmlBuilder.startElement("Item");
				xmlBuilder.addElement("KPROD", c.getString(0));
				// Quantities of orders with PREK = 'Y' are sent negated, so a stored 5 goes out as
				// -5.
				xmlBuilder.addElement("MNOZS",
						getObjpMnozs(Util.stringToBigDecimal(c.getString(1)),prek));
				xmlBuilder.addElement("KMJ", c.getString(2));
				xmlBuilder.addElement("CENMJ",
						Util.stringToBigDecimal(c.getString(3)));
				xmlBuilder.addElement("RC", c.getString(4));
				xmlBuilder.addElement("KMJCEN", c.getString(5));
				xmlBuilder.addElement("CSZAK",
						Util.stringToBigDecimal(c.getString(6)));
				xmlBuilder.addElement("CSDM",
						Util.stringToBigDecimal(c.getString(7)));
				xmlBuilder.addElement("IDKREK", c.getLong(8));
				xmlBuilder.addElement("IDLOKZLA", c.getString(9));
				xmlBuilder.addElement("SARZA", c.getString(10));
				xmlBuilder.addElement("DTEXP", c.getString(11));
				xmlBuilder.endElement("Item");
			}
			xmlBuilder.endElement("Items");
		} finally {
			db.close(c);
		}
		
		xmlBuilder.endElement("Obj");
	}

	private BigDecimal getObjpMnozs(BigDecimal mnozs, String prek) {
		//pri PREK = 'Y' sa mnozstvo posiela s opacnym znamienkom
		return "Y".equals(prek) ? mnozs.negate() : mnozs;
	}

	private List<Long> getIdToSync() {
		List<Long> l = new ArrayList<Long>();
		Cursor c = null;
		try {
			// Besides being in state N or F, an order must have a non-null, non-zero CSZAK to
			// qualify.
			c = syncManager.getDbAccess().executeQuery(
					"select _ID from "+getModuleId()+" where CSZAK IS NOT NULL AND CSZAK != 0 AND  STS_EXP in ('F','N') order by _ID");
			while (c.moveToNext()) {
				l.add(c.getLong(0));
			}
		} finally {
			syncManager.getDbAccess().closeCursor(c);
		}
		return l;
	}

	@Override
	public SyncRequestData getSyncRequestData() {
		// A non-null id list from the sync manager overrides the pending query, and an empty list
		// sends nothing.
		List<Long> l = getSyncManager().getIdsToSync();
		List<Long> idToSync = (l==null ? getIdToSync() : l); 
		SyncRequestData syncData = new SyncRequestData();
		for (Long recId : idToSync) {
			xmlBuilder.reset();
			xmlBuilder.startElement("SyncRequest");
			xmlBuilder.addElement("User", this.syncManager.getContext()
					.getSessionUser().recordId);
			addRecordData(recId);
			xmlBuilder.endElement("SyncRequest");
			syncData.addXmlRequst(xmlBuilder.serialize());
		}
		return syncData;
	}

	@Override
	public void processDataObject(BaseDO dataObject) throws ProcessException {
		
		final DBAccess db = syncManager.getDbAccess();
		
		try {
			String state = "E";
			String extId = "" ;
			Long esoId = null;
			// The duplicate check comes before the error check, so a duplicate result keeps its
			// extDok and esoId and is stored as D.
			if ( dataObject.isDuplicate()) {
				//je to prijata a celkom v poriadku duplikovana objednavka
				state = "D";
				ObjednavkaDO obj = (ObjednavkaDO) dataObject;
				extId = obj.extDok;
				esoId = obj.esoId;
			}else {
				if (dataObject.isError()) {
					ErrorDO error = (ErrorDO) dataObject;
					if (DUPLICATE_ERR_CODE.equals(error.errorCode)) {
						//chyba hlasi duplicitu
						state = "D";
					}else {
						state = "F";
					}
					db.executeUpdate("insert into  CRM_EXPORT_ERRORS " + "(idparent,idtzav,errcode,errmsg) values("
							+ dataObject.recordId + ", '" + getModuleId() + "'," + db.getValueForSQL(error.errorCode)
							+ "," + db.getValueForSQL(error.errorMsg) + ")");
				}else {
					//ide o normalnu objednavku
					ObjednavkaDO obj = (ObjednavkaDO) dataObject;
					extId = obj.extDok;
					esoId = obj.esoId;
				}
			}
			// esoId is concatenated directly, so a null becomes SQL NULL, while extId is quoted,
			// so an error result stores an empty dok_ext. Unlike the other export modules here, no
			// ProcessException is thrown, so failures are only recorded.
			db.executeUpdate("update " + getModuleId() + " set " 
					+ " sts_exp   = '" + state  + "'"  
					+ "  , dok_ext = " + quoteLiteral(extId)  
					+ "  , id_eso  = " + esoId   
					+ "  , stamp   = datetime('now', 'localtime')"
					+ " where _id = " + dataObject.recordId);
			
		} finally {
			db.close();
		}
	}

	/**
	 * Latest stamp among orders in state E; orders marked D or F do not count.
	 */
	protected String getLastSyncSQL() {
		return "select max(STAMP) from CRM_OBJ where STS_EXP='E'";		
	}

	/**
	 * Wraps the value in single quotes and doubles any inner quote, so a'b becomes 'a''b'. A null
	 * value becomes the quoted text 'null', not SQL NULL.
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	@Override
	public String getModuleId() {
		return MODULE_ID;
	}

}
