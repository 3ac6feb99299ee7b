/*
 * Turns a sync response XML document into data objects and hands each finished object to the
 * owning sync module. startElement reacts only to SyncResponse: its status, module and count
 * attributes pick the data object type and the expected total, and the first object is created
 * there. characters collects element text into a shared buffer. endElement either passes that text
 * to the current object as a field, or, when an item closes, passes the whole object to
 * processDataObject, reports progress and starts a new object. The buffer is created in
 * startDocument, so parsing must begin through the SAX document callbacks, and a cancelled sync
 * stops the parse after any end tag.
 */
package sk.galsato.esocrm.sync.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import sk.galsato.esocrm.sync.dataobjects.AnketaDO;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.CenaDO;
import sk.galsato.esocrm.sync.dataobjects.DnesDO;
import sk.galsato.esocrm.sync.dataobjects.EdelLodlDO;
import sk.galsato.esocrm.sync.dataobjects.EdelLodlSyncResponseDO;
import sk.galsato.esocrm.sync.dataobjects.EdelLodlpDO;
import sk.galsato.esocrm.sync.dataobjects.ErrorDO;
import sk.galsato.esocrm.sync.dataobjects.ImageDO;
import sk.galsato.esocrm.sync.dataobjects.KplpDO;
import sk.galsato.esocrm.sync.dataobjects.KrekDO;
import sk.galsato.esocrm.sync.dataobjects.LoktydDO;
import sk.galsato.esocrm.sync.dataobjects.MonCenDO;
import sk.galsato.esocrm.sync.dataobjects.MonForDo;
import sk.galsato.esocrm.sync.dataobjects.MonitorDO;
import sk.galsato.esocrm.sync.dataobjects.ObjEsoDO;
import sk.galsato.esocrm.sync.dataobjects.ObjednavkaDO;
import sk.galsato.esocrm.sync.dataobjects.ObjpEsoDO;
import sk.galsato.esocrm.sync.dataobjects.OdpovDO;
import sk.galsato.esocrm.sync.dataobjects.OsobaDO;
import sk.galsato.esocrm.sync.dataobjects.OtazkaDO;
import sk.galsato.esocrm.sync.dataobjects.PredCenDO;
import sk.galsato.esocrm.sync.dataobjects.ProdSadDO;
import sk.galsato.esocrm.sync.dataobjects.ProdSadDO2;
import sk.galsato.esocrm.sync.dataobjects.ProduktDO;
import sk.galsato.esocrm.sync.dataobjects.SkladDO;
import sk.galsato.esocrm.sync.dataobjects.StatDO;
import sk.galsato.esocrm.sync.dataobjects.StavObjDO;
import sk.galsato.esocrm.sync.dataobjects.StavSkladuDO;
import sk.galsato.esocrm.sync.dataobjects.TrasaDO;
import sk.galsato.esocrm.sync.dataobjects.UlohyDO;
import sk.galsato.esocrm.sync.dataobjects.UniversalDO;
import sk.galsato.esocrm.sync.dataobjects.UserDO;
import sk.galsato.esocrm.sync.dataobjects.VydajDO;
import sk.galsato.esocrm.sync.dataobjects.ZakaznikDO;
import sk.galsato.esocrm.sync.dataobjects.ZlaDO;
import sk.galsato.esocrm.util.ui.NotifyData;
import sk.galsato.esocrm.util.ui.ProgressParams;

public class ResponseXMLParser extends DefaultHandler {

	/**
	 * Chosen from the SyncResponse attributes, or "ERROR" when the status is not ok; createDO maps
	 * it to a data object class.
	 */
	private String module;

	/**
	 * Null until a SyncResponse start tag is seen; endElement rejects any end tag that comes
	 * before that.
	 */
	private BaseDO currentDO;

	/**
	 * Expected total from the count attribute, used as the progress maximum; it keeps its previous
	 * value when the attribute is missing or not a number.
	 */
	int recordCount = 0;

	/**
	 * Items finished in the current document; startDocument resets it to zero.
	 */
	int progress = 0;

	private AbstractSyncModule syncModule;

	public ResponseXMLParser(AbstractSyncModule am) {
		this.syncModule = am;
	}

	public int getProcessedRecordCount() {
		return recordCount;
	}

	/**
	 * Text collected since the last end tag, including whitespace between tags; emptied after each
	 * end tag.
	 */
	private StringBuilder builder;

	/**
	 * Creates the {@link BaseDO} instance for the current module to sync<br>
	 * adding new device/module means adding new branch to this method
	 */
	private BaseDO createDO() {
		if ("ERROR".equals(module))
			return new ErrorDO();
		if ("CRM_KPO".equals(module))
			return new ZakaznikDO();
		if ("CRM_KPC".equals(module))
			return new PredCenDO();
		if ("CRM_LOKPC".equals(module))
			return new CenaDO();
		if ("CRM_KPROD".equals(module))
			return new ProduktDO();
		if ("CRM_KPRODMN".equals(module)) {
			return new StavSkladuDO();
		}
		if ("CRM_KPRODSAD".equals(module)) {
			return new ProdSadDO();
		}
		if ("CRM_KPRODSAD2".equals(module)) {
			return new ProdSadDO2();
		}
		if ("CRM_KOS".equals(module)) {
			return new OsobaDO();
		}
		if ("CRM_USER".equals(module)) {
			return new UserDO();
		}
		if ("CRM_TRASY".equals(module)) {
			return new TrasaDO();
		}
		if ("CRM_OBJ".equals(module)) {
			return new ObjednavkaDO();
		}
		if ("CRM_OBJ_ESO".equals(module)) {
			return new ObjEsoDO();
		}
		if ("CRM_OBJP_ESO".equals(module)) {
			return new ObjpEsoDO();
		}
		if ("CRM_OBJ_STAV".equals(module)) {
			return new StavObjDO();
		}
		if ("CRM_MONITOR".equals(module)) {
			return new MonitorDO();
		}
		if ("CRM_MON_CENY".equals(module)) {
			return new MonCenDO();
		}
		if ("CRM_MON_FOR".equals(module)) {
			return new MonForDo();
		}
		if ("CRM_SKLAD".equals(module)) {
			return new SkladDO();
		}
		if ("CRM_VYDAJ".equals(module)) {
			return new VydajDO();
		}
		if ("CRM_SURVEYS".equals(module)) {
			return new AnketaDO();
		}
		if ("CRM_QUESTIONS".equals(module)) {
			return new OtazkaDO();
		}
		if ("CRM_ANSWERS".equals(module)) {
			return new OdpovDO();
		}
		if ("CRM_DNES".equals(module)) {
			return new DnesDO();
		}
		if ("CRM_STAT".equals(module)) {
			return new StatDO();
		}
		if ("CRM_KREK".equals(module)) {
			return new KrekDO();
		}
		if ("CRM_ZLA".equals(module)) {
			return new ZlaDO();
		}
		// Several module ids share one data object class here, and the same holds for the image
		// ids below.
		if ("CRM_ULOHY".equals(module) || "CRM_ULOHY_UPDATE".equals(module)) {
			return new UlohyDO();
		}
		if ("CRM_IMAGES".equals(module) || "CRM_IMAGES_UPDATE".equals(module)
				|| "CRM_IMAGES_REK_UPDATE".equals(module)
				|| "EDEL_IMAGES_LODL_UPDATE".equals(module)) {
			return new ImageDO();
		}
		if ("CRM_LOKTYD".equals(module)) {
			return new LoktydDO();
		}
		if ("CRM_UNIVERSAL".equals(module)) {
			return new UniversalDO();
		}
		if ("CRM_KPLP".equals(module)) {
			return new KplpDO();
		}

		if ("EDEL_LODL".equals(module)) {
			return new EdelLodlDO();
		}

		if ("EDEL_LODLP".equals(module)) {
			return new EdelLodlpDO();
		}
		
		if ("EDEL_LODL_TO_ESO".equals(module)) {
			return new EdelLodlSyncResponseDO();
		}

		// Also reached when the status is ok but the module attribute is missing, because module
		// is then null.
		throw new IllegalArgumentException("unknown module:" + module);

	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Must exist before the first characters callback, which appends to it without a null
		// check.
		builder = new StringBuilder();
		progress = 0;
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text over several calls, so the pieces are appended rather
		// than replaced.
		builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (currentDO == null)
			throw new NullPointerException(getNullPointerMsg(localName, qName));
		// `&&` binds tighter than `||`, so an item ends either at the object's own item element or
		// at a Rec tag when the operation is "D".
		if (currentDO.getItemElement().equals(localName) || "Rec".equals(localName) && "D".equals(currentDO.operation))
		{
			syncModule.processDataObject(currentDO);
			// dispatch progress
			progress++;
			int processed = progress;
			// Adds the rows from earlier batches. For example, an offset of 3 with 100 rows per
			// batch gives (3 - 1) * 100 = 200, so the fifth item here reports 205.
			int lastRowsSynched = 0;

			if (syncModule.getRowOffsetToSync() != null && syncModule.getRowOffsetToSync() > 0) {
				lastRowsSynched = (syncModule.getRowOffsetToSync() - 1)
						* syncModule.getNumberOfRowsToSync();
			}
			// a total of zero is reported as one
			syncModule.getSyncManager().notify(
					new NotifyData("setProgress", new ProgressParams(processed
							+ lastRowsSynched, recordCount == 0 ? 1 : recordCount)));
			// Each item gets a new object, so field values from one item never carry over to the
			// next.
			currentDO = createDO();

		} else {
			// Any other element is treated as a field of the current item and receives its
			// buffered text.
			currentDO.handleElement(localName, builder.toString());
		}

		builder.setLength(0);
		// Releases buffer capacity, so one large text value does not keep a large array alive for
		// the rest of the parse.
		builder.trimToSize();
		// Cancellation is checked once per end tag, and the exception ends the parse.
		if (syncModule.getSyncManager().isSyncCancelled()) {
			throw new ExitParserException();
		}
	}

	private String getNullPointerMsg(String localName, String qName) {
		String msg = "Error durring synchronization of module " + syncModule.getModuleId() + " !";
		msg += System.lineSeparator();
		msg += "localName - " + localName + "," + "qName -  " + qName;
		return msg;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if ("SyncResponse".equals(localName)) {
			String moduleStatus = attributes.getValue("status");
			// A missing status counts as not ok as well, so the response is read with ErrorDO.
			if (!"ok".equals(moduleStatus)) {
				module = "ERROR";
			} else {
				module = attributes.getValue("module");
			}
			// A missing or non-numeric count is ignored on purpose, and progress then falls back
			// to the last total.
			try {
				recordCount = new Integer(attributes.getValue("count"));
			} catch (Exception e) {
			}
			currentDO = createDO();
		}
	}

	public AbstractSyncModule getSyncModule() {
		return syncModule;
	}

}
