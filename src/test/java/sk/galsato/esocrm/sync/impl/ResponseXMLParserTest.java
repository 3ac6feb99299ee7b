/*
 * Feeds hand-written SyncResponse XML to an anonymous AbstractSyncModule with module id CRM_ULOHY.
 * Its processDataObject adds each parsed object to received in parse order, and the tests then
 * check the fields of those objects. With status ok, a record element becomes an UlohyDO, and a
 * Rec element with an Op of D becomes a delete. Any other status turns each SyncError into an
 * ErrorDO.
 */
package sk.galsato.esocrm.sync.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sk.galsato.esocrm.EsoCRMActivity;
import sk.galsato.esocrm.sync.SyncManager;
import sk.galsato.esocrm.sync.dataobjects.BaseDO;
import sk.galsato.esocrm.sync.dataobjects.ErrorDO;
import sk.galsato.esocrm.sync.dataobjects.UlohyDO;

/**
 * A server reply read by AbstractSyncModule.processResponse (the app's SAX parser and
 * ResponseXMLParser) into the module's data objects.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseXMLParserTest {

	/**
	 * JUnit makes a new instance for each test, so the list starts empty every time.
	 */
	private final List<BaseDO> received = new ArrayList<BaseDO>();

	private AbstractSyncModule ulohyModule() {
		// getSyncRequestData returns null because only response handling is exercised.
		EsoCRMActivity activity = Robolectric.buildActivity(EsoCRMActivity.class).get();
		return new AbstractSyncModule(SyncManager.getInstance(activity)) {
			public String getModuleId() { return "CRM_ULOHY"; }
			public SyncRequestData getSyncRequestData() { return null; }
			protected String getModuleTitle() { return "Ulohy"; }
			public void processDataObject(BaseDO object) { received.add(object); }
		};
	}

	private boolean reply(AbstractSyncModule module, String body) throws Exception {
		// The bytes are encoded in UTF-8 to match the encoding the declaration states. The result
		// is processResponse's boolean.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body;
		return module.processResponse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void recordsBecomeDataObjects() throws Exception {
		AbstractSyncModule module = ulohyModule();
		// Child elements map onto fields: Id to recordId, Op to the operation, IdKpo to idkpo, the
		// text true to a boolean, and a year-month-day text to a Calendar.
		assertTrue(reply(module, "<SyncResponse status=\"ok\" module=\"CRM_ULOHY\" count=\"2\">"
				+ "<Ulohy><Id>7</Id><Op>I</Op><Eso_Id>70</Eso_Id><Typ>Telefonat</Typ><Sts>N</Sts>"
				+ "<IdKpo>3</IdKpo><RiesNeev>true</RiesNeev><DtPoz>2024-05-06</DtPoz><Popis>Zavolat</Popis></Ulohy>"
				+ "<Rec><Id>8</Id><Op>D</Op></Rec></SyncResponse>"));

		assertEquals(2, received.size());
		UlohyDO task = (UlohyDO) received.get(0);
		assertEquals(Long.valueOf(7), task.recordId);
		assertTrue(task.isInsert());
		assertEquals(Long.valueOf(70), task.eso_id);
		assertEquals("Telefonat", task.typ);
		assertEquals("N", task.sts);
		assertEquals(Long.valueOf(3), task.idkpo);
		assertTrue(task.riesneev);
		assertEquals(2024, task.dtpoz.get(Calendar.YEAR));
		// Calendar months start at 0, so the month is compared with Calendar.MAY rather than 5.
		assertEquals(Calendar.MAY, task.dtpoz.get(Calendar.MONTH));
		assertEquals(6, task.dtpoz.get(Calendar.DAY_OF_MONTH));
		assertEquals("Zavolat", task.popis);
		// the delete form: a new data object per record, closed by </Rec>
		assertEquals(Long.valueOf(8), received.get(1).recordId);
		assertTrue(received.get(1).isDelete());
		// The processed count includes the delete record.
		assertEquals(2, module.getProcessedRecordCount());
	}

	@Test
	public void statusOtherThanOkGivesErrors() throws Exception {
		// The return value is not checked here. Only the ErrorDO delivered to processDataObject is
		// inspected, with its code kept as text.
		reply(ulohyModule(), "<SyncResponse status=\"error\" module=\"CRM_ULOHY\" count=\"1\">"
				+ "<SyncError><Id>7</Id><ErrorCode>42</ErrorCode><ErrorMsg>Neznamy zakaznik</ErrorMsg></SyncError>"
				+ "</SyncResponse>");

		assertEquals(1, received.size());
		ErrorDO error = (ErrorDO) received.get(0);
		assertTrue(error.isError());
		assertEquals(Long.valueOf(7), error.recordId);
		assertEquals("42", error.errorCode);
		assertEquals("Neznamy zakaznik", error.errorMsg);
	}
}
