/*
 * Loads one EDEL_LODL header and its EDEL_LODLP item rows into the transfer as numbered fields,
 * writes edited row values back, and closes the header as signed or cancelled. getFinishOperation
 * reads the header's CONFIRMFORM and STSEXPD fresh on each call and decides which panels onInit
 * shows and which check onSubmit applies: a drawn signature for "S", a PIN for "P", none
 * otherwise, and no changes once "F". Sign and cancel first save the rows through spracujPolozky,
 * then validate, then handleLodl updates the header. onInit sets spUhr and signatureDth, which
 * handleLodl and close use later.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.kyanogen.signatureview.SignatureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.StartActivityForResult;
import sk.galsato.esocrm.builders.MessageBuilder;
import sk.galsato.esocrm.db.DBAccess;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.handlers.ChangeTabDTH;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.detail.handlers.GenerateEdelLodlDetailDTH;
import sk.galsato.esocrm.detail.handlers.SignatureDTH;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.Message;
import sk.galsato.esocrm.util.StringUtil;
import sk.galsato.esocrm.views.DetailView;

public class Detlodledel extends Detail {
	
	/**
	 * Status value for an approved item or a finished header; getFinishOperation reports "F" when
	 * the header holds it, and handleLodl writes it for both sign and cancel.
	 */
	public static String STS_EXPD_APPROVED	= "D";
	
	/**
	 * Possible results of getFinishOperation, matched against the header's CONFIRMFORM; onInit
	 * compares with the same letters written as literals.
	 */
	private static final String FINISH_OPERATION_NOTHING = "N";	// do nothing
	private static final String FINISH_OPERATION_SIGN = "S";	// sign by signature
	private static final String FINISH_OPERATION_PIN = "P";		// sign by PIN code
	private static final String FINISH_OPERATION_FINISHED = "F";// don't do anything - operation is done
	
	/**
	 * Actions that save the rows and then end the document through handleLodl.
	 */
	private static final String ACTION_SIGN_LODL = "$signDoc";
	private static final String ACTION_CANCEL_LODL = "$cancelDoc";
	
	/**
	 * Tag for saved signature images, also given to SignatureDTH as its only tab entry.
	 */
	public static final String IMAGEGALLERY_IDTZAV = "lodl_edel";
	private SignatureDTH signatureDth;
	
	/**
	 * Payment type from the header, set in onInit; handleLodl shows a cash notice when it is "HO"
	 * or "DO".
	 */
	private String spUhr = null;
	
	/**
	 * Bases added to a 1-based row number to form the per-row view ids that spracujPolozky looks
	 * up, e.g. row 3's MNMJSKU field is 50003 and its item checkbox 90003.
	 */
	public static int IDLODLP_CRM_RESID = 10000;
	public static int MNMJ_RESID = 30000;
	public static int NEW_KREK_IB_RESID = 80000;
	public static int NEW_KREK_ET_RESID = 70000;
	public static int NEW_POZ_ET_RESID = 60000;
	public static int NEW_MNMJSKU_ET_RESID = 50000;
	public static int ROW_2_RESID = 220000;
	public static int ROW_1_RESID = 110000;
	public static int CHEK_BOX_ALL = 100000;
	public static int CHECK_BOX_ITEM = 90000;
	
	/**
	 * Sets panel and button visibility from the finish operation, then loads the header and rows.
	 * With no header it only queues CLOSE, with no rows it shows a message and closes, and in both
	 * cases super.onInit is skipped. Otherwise it queues GENERATE_EDEL_LODL_DETAIL and delegates.
	 */
	@Override
	public DataTransfer onInit(String action, DataTransfer transfer) throws DBException {
		Cursor c = null;
		
		String finishOperation = getFinishOperation(transfer);
		
		LinearLayout layout = (LinearLayout) getContext().findViewById(R.id.detlodledel_signature);
		layout.setVisibility("S".equals(finishOperation) ? LinearLayout.VISIBLE : LinearLayout.GONE);
		
		//set Signature ImageButton
		List<String> tabNumbers = new LinkedList<String>();
		tabNumbers.add(Detlodledel.IMAGEGALLERY_IDTZAV);
		// Kept in a field so close can queue the same handler again with its caches released.
		this.signatureDth = new SignatureDTH(tabNumbers);
		transfer.addDTHandler(this.signatureDth);
		
		
		//enter PIN code
		layout = (LinearLayout) getContext().findViewById(R.id.detlodledel_pin);
		layout.setVisibility("P".equals(finishOperation) ? LinearLayout.VISIBLE : LinearLayout.GONE);
		
		//Buttons for change document
		Button b = (Button) getContext().findViewById(R.id.detlodledel_buttonSignDoc);
		// Both action buttons are hidden once finished; onSubmit later tests the sign button's
		// visibility to refuse changes to a finished document.
		b.setVisibility("F".equals(finishOperation) ? Button.GONE : Button.VISIBLE);
		b = (Button) getContext().findViewById(R.id.detlodledel_buttonCancelDoc);
		b.setVisibility("F".equals(finishOperation) ? Button.GONE : Button.VISIBLE);
		
		TabHost tabHost = (TabHost) getContext().findViewById(android.R.id.tabhost);
		TabWidget tabWidget = tabHost.getTabWidget();
		// The second tab is hidden for a finished document.
		View etTabWidget = tabWidget.getChildAt(1); 
		etTabWidget.setVisibility("F".equals(finishOperation) ? TextView.GONE : TextView.VISIBLE);
		
		try {
			// get the header data
			String sql = "select "
					+ "	DOK			as LODL_DOK, "
					+ "	KPOPRIJNAZ	as KPOPRIJNAZ, "
					+ "	SPUHR		as SPUHR from EDEL_LODL where _ID = " + transfer.getId();
			c = storage.executeQuery(sql);
			// getCount decides below whether the header exists; the getString calls read the row
			// that moveToFirst positioned.
			c.moveToFirst();
			
			if(c.getCount() > 0) {
				
				// get title
				getContext().getActionBar().setTitle(c.getString(0));
				
				DefaultEsoData item = new DefaultEsoData();
				item.setName(getFieldPrefix() + "kpoPrijNaz");
				item.setObjValue(c.getString(1));
				transfer.setItem(item);
				
				this.spUhr = c.getString(2);
				
				// get the lodlp data
				sql = "select "
						+ "	EDEL_LODLP._ID		as CRM_IDLODLP, "
						+ "	EDEL_LODLP.ESOID	as ESO_IDLODLP, "
						+ "	EDEL_LODLP.KREK		as KREK, "
						+ "	EDEL_LODLP.KPROD	as KPROD, "
						+ "	EDEL_LODLP.KMJ		as KMJ, "
						+ "	EDEL_LODLP.MNMJ 	as MNMJ, "
						+ " EDEL_LODLP.MNMJSKU as MNMJ_SKUTOCNE, "
						+ "	EDEL_LODLP.POZ		as POZ, "
						+ "	EDEL_LODLP.STSEXPD as STS_EXPD from EDEL_LODLP "
						+ " inner join EDEL_LODL on EDEL_LODL.ESOID = EDEL_LODLP.IDLODL "
						+ " where EDEL_LODL._ID = " + transfer.getId();
				c = storage.executeQuery(sql);
				
				if(c.moveToFirst()) {
					
					// Rows are numbered from 1, so field names run idLodlpCrm1, krek1 and so on up
					// to the row count; with three rows the last is stsExpd3. The cursor is
					// advanced at the loop's end because moveToFirst already placed it on row one.
					int rowNum = 0;
					while(rowNum < c.getCount()) {
						rowNum++;	
						
						//CRM_IDLODLP
						DefaultEsoData eso0 = new DefaultEsoData();
						eso0.setName("idLodlpCrm"+rowNum);
						eso0.setObjValue(c.getString(0));
						transfer.setItem(eso0);
						
						//ESO_IDLODLP
						DefaultEsoData eso1 = new DefaultEsoData();
						eso1.setName("idLodlpEso"+rowNum);
						eso1.setObjValue(c.getString(1));
						transfer.setItem(eso1);
	
						//KREK
						DefaultEsoData eso2 = new DefaultEsoData();
						eso2.setName("krek"+rowNum);
						eso2.setObjValue(c.getString(2));
						transfer.setItem(eso2);
	
						//KPROD
						DefaultEsoData eso3 = new DefaultEsoData();
						eso3.setName("kprod"+rowNum);
						eso3.setObjValue(c.getString(3));
						transfer.setItem(eso3);
	
						//KMJ
						DefaultEsoData eso4 = new DefaultEsoData();
						eso4.setName("kmj"+rowNum);
						eso4.setObjValue(c.getString(4));
						transfer.setItem(eso4);
	
						//MNMJ
						DefaultEsoData eso5 = new DefaultEsoData();
						eso5.setName("mnMj"+rowNum);
						// Only MNMJ is turned into a BigDecimal, so each row's MNMJ must hold a
						// numeric string; the other columns are passed as raw strings and may be
						// null.
						eso5.setObjValue(new BigDecimal(c.getString(5)));
						transfer.setItem(eso5);
	
						//MNMJSKU
						DefaultEsoData eso6 = new DefaultEsoData();
						eso6.setName("mnMjSku"+rowNum);
						eso6.setObjValue(c.getString(6));
						transfer.setItem(eso6);
	
						//POZ
						DefaultEsoData eso7 = new DefaultEsoData();
						eso7.setName("poz"+rowNum);
						eso7.setObjValue(c.getString(7));
						transfer.setItem(eso7);
	
						//STSEXPD
						DefaultEsoData eso8 = new DefaultEsoData();
						eso8.setName("stsExpd"+rowNum);
						eso8.setObjValue(c.getString(8));
						transfer.setItem(eso8);
						
						c.moveToNext();
					}
				} else {
					
					//When list of LODLP is empty, returns this message and closes the form.
					transfer.setObjValue("msg", getString(R.string.noItemsInLodl));
					// SHOW_MESSAGE is queued before CLOSE so the message comes first; returning
					// here skips the detail generation and super.onInit.
					transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
					transfer.addDTHandler(DTHandlers.CLOSE);
					return transfer;
				}
			} else {
				// no such lodl, close the form
				transfer.addDTHandler(DTHandlers.CLOSE);
				return transfer;
			}
			// Reached only when the header and at least one row exist.
			transfer.addDTHandler(DTHandlers.GENERATE_EDEL_LODL_DETAIL);
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return super.onInit(action, transfer);
	}
	
	@Override
	protected DataTransfer refresh(DataTransfer transfer) throws DBException {
		transfer = super.refresh(transfer);
		
		// REFRESH is queued after whatever handlers the base refresh added.
		transfer.addDTHandler(DTHandlers.REFRESH);
		return transfer;
	}
	
	/**
	 * "$actionEdit" saves the rows and refreshes, "$cancel" returns the transfer untouched, and
	 * the two document actions run the checks below in order before handleLodl; any other action
	 * goes to the base class. Each early return leaves the header unchanged.
	 */
	@Override
	public DataTransfer onSubmit(String action, DataTransfer transfer) throws DBException {
		DataTransfer newTransfer = null;
		if ("$actionEdit".equals(action)) {
			newTransfer = spracujPolozky(transfer);
			newTransfer.addDTHandler(DTHandlers.REFRESH);
			return newTransfer;
		} else if ("$cancel".equals(action)) {
			return transfer;
		} else if (ACTION_SIGN_LODL.equals(action) || ACTION_CANCEL_LODL.equals(action)) {
			
			// spracujPolozky clears the completed flag when a row's KREK fails a check; rows
			// before that one are already written.
			spracujPolozky(transfer);
			// spracovanie polozky je OK?
			if (!transfer.isCompleted()) {
				return transfer;
			}
			
			// checks if lodl is not in final state
			if (getContext().findViewById(R.id.detlodledel_buttonSignDoc).getVisibility() != View.VISIBLE) {
				throw new DBException(new Message(getContext().getString(R.string.error_edel_alredyApproved)));
			}
						
			// kontrola odsuhlasenych
			if (ACTION_SIGN_LODL.equals(action) && !isAllItemsApproved(transfer)) {
				throw new DBException(new Message(getContext().getString(R.string.error_edel_notAllItemsApproved)));
			}
			
			// how the document is to be confirmed
			String finishOperation = getFinishOperation(transfer);
			
			// approval operation
			String approvalKos = null;
			if (ACTION_SIGN_LODL.equals(action)) {
				
				if(FINISH_OPERATION_SIGN.equals(finishOperation)) {
			
					// The approver comes from the spinner only when signing with a signature; "_"
					// counts as no choice, and for cancel or other confirm forms approvalKos stays
					// null.
					Spinner spin = (Spinner) this.context.findViewById(R.id.approvalKos);	
					if (spin != null) {
						if("_".equals(spin.getSelectedItem().toString())) {
							throw new DBException(new Message(getContext().getString(R.string.error_edel_notSelectedApprovalKos)));
						}
						approvalKos = spin.getSelectedItem().toString();
					}
				}
			}
			
			if(FINISH_OPERATION_SIGN.equals(finishOperation)) {
				// get the signature from the view
				SignatureView mSignatureView  = null;
				mSignatureView = (SignatureView) getContext().findViewById(R.id.signature_view);
				if(mSignatureView != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					
					// The drawn bitmap is taken, the canvas cleared and a second bitmap taken; if
					// both match, nothing was drawn.
					Bitmap mySignatureBitmap = mSignatureView.getSignatureBitmap();
					mSignatureView.clearCanvas();
					Bitmap mySignatureBitmap2 = mSignatureView.getSignatureBitmap();
					
					// an empty signature looks the same as the cleared canvas
					if(mySignatureBitmap2.sameAs(mySignatureBitmap)) {
						MessageBuilder mb = new MessageBuilder(this.getContext(), "Alert", R.string.error_edel_lodl_wrong_sign);
						mb.create().show();
						// Returning here skips handleLodl, so the document stays open for another
						// attempt.
						return transfer;
					}
					
					mySignatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					
					// save it to a file
					FileOutputStream fo = null;
					try {
						
						// Requires the context to be a DetailView, which creates the target file
						// named with the gallery tag.
						File oFile = ((DetailView) getContext()).createImageFile(IMAGEGALLERY_IDTZAV, ".png");
						fo = new FileOutputStream(oFile);
						// After the PNG bytes are written, the file path is registered with the
						// gallery tag and the header id, or -1 when the id is null.
						fo.write(stream.toByteArray());
						
						// add the photo to DB
						StartActivityForResult.insertImageInfo(getContext(), null, null, getContext().getBaseContext(), oFile.getAbsolutePath(), IMAGEGALLERY_IDTZAV, new Long((String)(transfer.getId()==null?"-1":transfer.getId())));
	
					} catch (IOException e) {
						// A write failure is only logged; control still reaches handleLodl without
						// a stored signature.
						Log.e("DEBUG_TAG", "createFile", e);
					} finally {
						if (fo != null) {
							try {
								fo.close();
								stream.close();
							} catch (IOException e) {
								Log.e("DEBUG_TAG", "createFileCloseFO", e);
							}
						}
						
						if(mySignatureBitmap != null) {
							// Recycled after compress has copied its pixels into the stream.
							mySignatureBitmap.recycle();
						}
					}
				}
			} else if(FINISH_OPERATION_PIN.equals(finishOperation)) {
				//prepare pin to verification
				EditText et = (EditText) getContext().findViewById(R.id.editTextPin);
				// A missing PIN field or a rejected PIN returns without handleLodl;
				// checkEnteredPin has already shown the alert.
				if(et != null) {
					String enteredPin = et.getText().toString();
					if(!checkEnteredPin(transfer, enteredPin)) {
						return transfer;
					}
				} else {
					return transfer;
				}
			}
			
			// Reached also when the confirm form needs neither signature nor PIN.
			return handleLodl(transfer, action, approvalKos);				
		} else {
            return super.onSubmit(action, transfer);
        }
	}
	
	/**
	 * Walks rows 1, 2 and on while the hidden id view IDLODLP_CRM_RESID+i exists, comparing each
	 * row's fields with EDEL_LODLP and updating it. The first row failing a KREK check sets
	 * completed to false, queues a tab change to its KREK field and stops, leaving earlier rows
	 * written. A finished document only shows an alert and returns without touching the completed
	 * flag.
	 */
	private DataTransfer spracujPolozky(DataTransfer transfer) {
		
		String finishOperation = getFinishOperation(transfer);
		if(FINISH_OPERATION_FINISHED.equals(finishOperation)) {
			MessageBuilder mb = new MessageBuilder(this.getContext(), "Alert", R.string.error_edel_alredyApproved);
			mb.create().show();
			return transfer;
		}
		
		// zoznam platnych KREK
		Set<String> krekSet = new HashSet<String>();
		// Valid KREK values are read once per call and reused for every row.
		Cursor cKrek = storage.executeQuery("select distinct(KREK) from CRM_KREK");
		while (cKrek.moveToNext()) {
			krekSet.add(cKrek.getString(0));
		}
		
		int i = 1;
		// With views 10001 and 10002 present and 10003 absent, two rows are processed.
		while (getContext().findViewById(Detlodledel.IDLODLP_CRM_RESID+i) != null) {
			
			// The hidden text holds the row's EDEL_LODLP._ID and must parse as an integer.
			Integer idlodlp = new Integer(
					((TextView) 
							getContext().findViewById(Detlodledel.IDLODLP_CRM_RESID + i))
									.getText().toString()
			);
			String sql = "select "
					+ "	A.MNMJSKU, "
					+ "	A.POZ, "
					+ "	A.KREK, "
					+ "	A.MNMJ from EDEL_LODLP A where A._ID = " + idlodlp;
			Cursor c = storage.executeQuery(sql);
			try {
				c.moveToFirst();
				String sqlUpdate = "";
				
				// starts with a full space
				// update item amount <MNMJSKU>;
				BigDecimal mnmjSKU = new BigDecimal(((EditText) getContext().findViewById(Detlodledel.NEW_MNMJSKU_ET_RESID + i)).getText().toString());
				
				// A blank stored MNMJSKU becomes null, which forces the new amount to be written.
				BigDecimal oldMnmjSKU = null;
				if(!StringUtil.isNullOrBlank(c.getString(0))) {
					oldMnmjSKU = new BigDecimal(c.getString(0)); 
				}
				
				if(oldMnmjSKU == null || !MathUtil.equalConsiderNulls(mnmjSKU, oldMnmjSKU)) {
					sqlUpdate += " MNMJSKU = " + mnmjSKU + ", ";
				}
				
				// update POZ
				String poz = ((EditText) getContext().findViewById(Detlodledel.NEW_POZ_ET_RESID + i)).getText().toString();
				String oldPoz = c.getString(1);
				
				// POZ is written when the new value is blank or differs from the stored one
				if(StringUtil.isNullOrBlank(poz) && StringUtil.isNullOrBlank(oldPoz) || StringUtil.isNullOrBlank(poz) || !poz.equals(oldPoz)) {
					if(poz == null) {
						sqlUpdate += " POZ = null, ";
					} else {
						// Single quotes are doubled for the SQL literal, so a'b is written as
						// 'a''b'.
						sqlUpdate += " POZ = '" + poz.replace("'", "''") + "', ";						
					}
				}
				
				// update KREK
				String krek = ((EditText) getContext().findViewById(Detlodledel.NEW_KREK_ET_RESID + i)).getText().toString();
				String oldKrek = c.getString(2);
				
				BigDecimal oldMnmj = null;
				if(!StringUtil.isNullOrBlank(c.getString(3))) {
					oldMnmj = new BigDecimal(c.getString(3));
				}
				
				// KREK is required when the entered amount differs from the stored MNMJ: MNMJ 10,
				// entered 8 and a blank KREK stop here with completed false and a ChangeTabDTH for
				// tab 0 and field 70000+i queued.
				if(!MathUtil.equalConsiderNulls(oldMnmj, mnmjSKU) 
						&& StringUtil.isNullOrBlank(krek)) {
					
					DetailView.showToast(getContext(), getString(R.string.error_edel_required_krek));
					ChangeTabDTH einsatz = new ChangeTabDTH(android.R.id.tabhost, 0, Detlodledel.NEW_KREK_ET_RESID + i);
					transfer.addDTHandler(einsatz);
					transfer.setCompleted(false);
					return transfer;
				}
				// A non-blank KREK must be one of the values read from CRM_KREK.
				if(!StringUtil.isNullOrBlank(krek) && !krekSet.contains(krek)) {
					
					DetailView.showToast(getContext(), getString(R.string.error_edel_wrong_krek));
					ChangeTabDTH einsatz = new ChangeTabDTH(android.R.id.tabhost, 0, Detlodledel.NEW_KREK_ET_RESID + i);
					transfer.addDTHandler(einsatz);
					transfer.setCompleted(false);
					return transfer;
				}
				// KREK is written when the new value is blank or differs from the stored one
				if(StringUtil.isNullOrBlank(krek) && StringUtil.isNullOrBlank(oldKrek) || StringUtil.isNullOrBlank(krek) || !krek.equals(oldKrek)) {
					
					if(krek == null) {
						sqlUpdate += " KREK = null, ";						
					} else {
						sqlUpdate += " KREK = '" + krek.replace("'", "''") + "', ";
					}
				}
				
				// STSEXPD is written for every row, "D" when the item checkbox is ticked and "N"
				// otherwise.
				boolean approved = ((CheckBox) getContext().findViewById(Detlodledel.CHECK_BOX_ITEM + i)).isChecked();
				if(approved) {
					sqlUpdate += " STSEXPD = '" + STS_EXPD_APPROVED + "', ";
				} else {
					sqlUpdate += " STSEXPD = 'N', ";
				}
				
				if(!StringUtil.isNullOrBlank(sqlUpdate)) {
					// Each fragment ends with ", ", so STAMP closes the SET list.
					storage.executeUpdate("update EDEL_LODLP set "
							+ sqlUpdate + " STAMP = CURRENT_TIMESTAMP where _ID = " + idlodlp);
				}
			} finally {
				c.close();
			}
			i++;
		}
		
		// Reached only after every row passed both KREK checks.
		transfer.setCompleted(true);
		return transfer;
	}
	
	/**
	 * Runs the approver query from GenerateEdelLodlDetailDTH for this header on its own DBAccess
	 * and accepts the PIN if any row's fourth column equals it exactly. A blank PIN is rejected
	 * without a query; on rejection an alert is shown and false returned.
	 */
	private boolean checkEnteredPin(final DataTransfer transfer, final String enteredPin) throws DBException {
		String sql;
		Cursor c;
		boolean enteredPinCorrect = false;
		
		if(!StringUtil.isNullOrBlank(enteredPin)) {
					
					DBAccess dbAccess = new DBAccess(getContext());
					sql = GenerateEdelLodlDetailDTH.getApprovalKosSpinnerSql() 
							+ transfer.getId();
					
					c = dbAccess.executeQuery(sql);
					try {
						while (c.moveToNext()) {
							String pin = c.getString(3);								
							if(enteredPin.equals(pin)) {
								enteredPinCorrect = true;
							}
						}
					} finally {
						c.close();
						dbAccess.close();
					}
				}
				
		if(!enteredPinCorrect) {
			MessageBuilder mb = new MessageBuilder(this.getContext(), "Alert", R.string.error_edel_lodl_wrong_pin);
			mb.create().show();
			return false;
		}	
		return true;
	}
	
	/**
	 * A header with STSEXPD "D" yields "F" whatever its CONFIRMFORM; otherwise CONFIRMFORM is
	 * returned as stored, possibly null, and a missing header yields "N". Because it queries each
	 * time, it returns "F" right after handleLodl.
	 */
	private String getFinishOperation(DataTransfer transfer) {
		
		String sql = "select "
				+ "	EDEL_LODL.CONFIRMFORM, "
				+ "	EDEL_LODL.STSEXPD from EDEL_LODL where _ID = " + transfer.getId();
		Cursor c = storage.executeQuery(sql);
		
		if(c.moveToFirst()) {
			if(Detlodledel.STS_EXPD_APPROVED.equals(c.getString(1))) {
				return FINISH_OPERATION_FINISHED;
			}
			
			return c.getString(0);
		}
		
		return FINISH_OPERATION_NOTHING;
	}
	
	/**
	 * The signature handler is queued again with caches released before the base close.
	 */
	@Override
	protected DataTransfer close(DataTransfer transfer) throws DBException {
		if(this.signatureDth != null) {
			this.signatureDth.setReleaseCashes(true);
			transfer.addDTHandler(this.signatureDth);
		}
		return super.close(transfer);
	}
	
	/**
	 * Yields one row per distinct item STSEXPD and returns true only when every distinct value is
	 * "D". Items D, D, N give groups D and N, so false; a header with no items gives one null
	 * group through the left join, so false too.
	 */
	private boolean isAllItemsApproved(DataTransfer transfer) {

		String sql = "select "
			+ "	EDEL_LODLP.STSEXPD			as EDEL_LODLP_STSEXPD "
			+ "from "
			+ "	EDEL_LODL "
			+ "left join EDEL_LODLP on EDEL_LODLP.IDLODL = EDEL_LODL.ESOID "
			+ "where EDEL_LODL._ID = " + transfer.getId() + " "
			+ "group by EDEL_LODLP.STSEXPD ";

		Cursor c = storage.executeQuery(sql);

		while(c.moveToNext()) {
			if (!Detlodledel.STS_EXPD_APPROVED.equals(c.getString(0))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Both actions set the header's STSEXPD to "D" and differ only in OPERATION, SCHVAL_LODL for
	 * sign and STORNO_LODL for cancel. The approver is written with doubled quotes or as SQL null,
	 * and CLOSE_AND_REFRESH is queued after the optional cash message.
	 */
	private DataTransfer handleLodl(DataTransfer transfer, String action, String approvalKos) {
		String operation = "";
		if (ACTION_SIGN_LODL.equals(action)) {
			operation = "SCHVAL_LODL";
		} else if (ACTION_CANCEL_LODL.equals(action)) {
			operation = "STORNO_LODL";
		}
		
		// the id is held in DataTransfer as a String
		Long id = new Long((String)(transfer.getId()==null?"-1":transfer.getId()));
		storage.executeUpdate("update EDEL_LODL set STSEXPD = '" + Detlodledel.STS_EXPD_APPROVED + "' "
			+ "	, STAMP = datetime('now', 'localtime') "
			+ "	, OPERATION = '" + operation + "' "
			+ "   , APPROVALKOS = " + (approvalKos == null ? "null" : "'" + approvalKos.replace("'", "''") + "'") + " "
			+ " where _ID = " + id);
		
		//If operation is CASH
		if("HO".equals(this.spUhr) || "DO".equals(this.spUhr)) {
			transfer.setObjValue("msg", getString(R.string.info_edel_lodl_hotovost));
			transfer.addDTHandler(DTHandlers.SHOW_MESSAGE);
		}
		
		transfer.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);

		return transfer;
	}
	
	@Override
	protected DataTransfer clear(DataTransfer transfer) throws DBException {
		// Wipes the signature canvas before the base clear.
		SignatureView mSignatureView = (SignatureView) 
				getContext().findViewById(R.id.signature_view);
		if(mSignatureView != null) {
			mSignatureView.clearCanvas();
		}
		return super.clear(transfer);
	}
	
	@Override
	protected String getFieldPrefix() {
		// Prefix for the header field kpoPrijNaz; the row fields set in onInit carry no prefix.
		return "lodledel_";
	}
}
