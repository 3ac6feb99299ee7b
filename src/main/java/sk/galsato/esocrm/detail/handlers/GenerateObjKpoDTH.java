/*
 * Builds a TableLayout of header fields and grouped item rows from the DataTransfer and appends it
 * to the objkpo_linearLayout3 container. Items are read under keys ending in 1, 2, 3 and so on,
 * and a column header row is inserted whenever the sku changes. Each input is registered back into
 * the DataTransfer as a DefaultEsoData whose name is the field's view id as a string, and
 * setValuesFromDt is called with it afterwards. A focus listener on the two quantity fields of
 * each row reads the EAN from the row's first cell and looks up MN2 in CRM_KPROD. It then computes
 * BB from KS, or KS from BB when KS is blank or zero.
 */
package sk.galsato.esocrm.detail.handlers;

import android.database.Cursor;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.db.SQL;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.MathUtil;
import sk.galsato.esocrm.util.Util;
import sk.galsato.esocrm.views.DetailView;

/**
 * Keeps no instance state; each handle call builds a fresh table and adds it to the container, so
 * calling handle twice on the same view shows the items twice.
 */
public class GenerateObjKpoDTH implements DTHandler
{

    private static final long serialVersionUID = 4432097261778349632L;
    
    public GenerateObjKpoDTH() 
    {
    }

    @Override
    public void handle(DataTransfer dt,DetailView dView) 
    {
        // These params objects are handed to many cells, and a View keeps the params object it is
        // given, so changing a field on one of them later alters every cell holding it. Spans
        // count table columns: the title takes 5, the two header fields 4, most cells 1.
        TableRow.LayoutParams layprMATCH = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        TableRow.LayoutParams layprMATCHand1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layprMATCHand1.span = 1;
        layprMATCHand1.gravity= Gravity.CENTER_VERTICAL;
        TableRow.LayoutParams layprMATCHand2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layprMATCHand2.span = 2;
        TableRow.LayoutParams layprMATCHand3 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layprMATCHand3.span = 3;
        TableRow.LayoutParams layprMATCHand4 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layprMATCHand4.span = 4;
        TableRow.LayoutParams layprMATCHand5 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        layprMATCHand5.span = 5;
        // The finished table is added here at the end of handle; if this id is absent from dView's
        // layout, ll is null and that final addView throws.
        final LinearLayout ll = (LinearLayout) dView.findViewById(R.id.objkpo_linearLayout3);
        TableLayout itemsTableField = new TableLayout(dView);
        LayoutParams layparFILL = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        itemsTableField.setLayoutParams(layparFILL);
        TableRow tr = new TableRow(dView);
        tr.setLayoutParams(layprMATCH);
        
        String obj = (String) dt.getObjValue("nazIci");
        
        LayoutInflater inflater = dView.getLayoutInflater();
        // Inflating with a null root drops the XML root's layout params, which is why every cell
        // below gets explicit LayoutParams.
        TextView textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
        textView.setText(dView.getBaseContext().getString(R.string.objKpo_obj, obj));     
        textView.setTextColor(dView.getResources().getColor(R.color.tableText));
        textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
        textView.setTextAppearance(dView, R.style.boldText);
        textView.setLayoutParams(layprMATCHand5);
        tr.addView(textView);
        itemsTableField.addView(tr);
        
        tr = new TableRow(dView);
        tr.setLayoutParams(layprMATCH);
        textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
        textView.setText(dView.getBaseContext().getString(R.string.objKpo_dtDod));     
        textView.setTextColor(dView.getResources().getColor(R.color.tableText));
        textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
        textView.setLayoutParams(layprMATCHand1);
        tr.addView(textView);
        // Date field, opened through the view's date touch listener rather than typed.
        EditText editView = (EditText) inflater.inflate(R.layout.detailedittext, null);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lp.span=4;
        // A fixed width of 150 pixels overrides the MATCH_PARENT width given to the constructor,
        // and gravity pins the field to the top right of its cell.
        lp.width=150;
        lp.gravity=Gravity.RIGHT | Gravity.TOP;
        editView.setLayoutParams(lp);
        editView.setOnTouchListener(dView.getOnTouchDateListener());
        // Each input's view id and the name of its DefaultEsoData are the same number, here 999.
        // The item rows' i, i+1000 and i+2000 ids stay apart from each other and from 998 and 999
        // while there are fewer than 998 items.
        editView.setId(999);      
        editView.setHint(R.string.kpo_datum);
        // A value already held in dt under "999" is shown as it is; otherwise the field starts at
        // DateTimeUtil.getNajblPracDen() rendered with the pattern dd.MM.yyyy.
        if (dt.getObjValue("999")!=null) {
            editView.setText((String) dt.getObjValue("999"));
        } else {
            editView.setText(DateTimeUtil.getCalendarToString(DateTimeUtil.getCalendar(DateTimeUtil.getNajblPracDen()),"dd.MM.yyyy"));
        }
        editView.setInputType(InputType.TYPE_CLASS_DATETIME);    
        // The shown text is written back into dt at once, so dt holds a date under "999" even if
        // the user never touches the field.
        DefaultEsoData savedItem = new DefaultEsoData();
        savedItem.setName("999");
        savedItem.setEnabled(true);
        savedItem.setVisibled(true);
        savedItem.setObjValue(editView.getText().toString());
        dt.setItem(savedItem);
        tr.addView(editView);
        itemsTableField.addView(tr);
        
        tr = new TableRow(dView);
        tr.setLayoutParams(layprMATCH);
        textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
        textView.setText(dView.getBaseContext().getString(R.string.objKpo_poz));     
        textView.setTextColor(dView.getResources().getColor(R.color.tableText));
        textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
        textView.setLayoutParams(layprMATCHand1);
        tr.addView(textView);
        // Free-text field 998 follows the same pattern but has no default: with nothing stored it
        // starts empty and "" is saved.
        editView = (EditText) inflater.inflate(R.layout.detailedittext, null);
        editView.setLayoutParams(layprMATCHand4);
        editView.setId(998);
        if (dt.getObjValue("998")!=null) {
            editView.setText((String) dt.getObjValue("998"));
        }
        editView.setInputType(InputType.TYPE_CLASS_TEXT);     
        savedItem = new DefaultEsoData();
        savedItem.setName("998");
        savedItem.setEnabled(true);
        savedItem.setVisibled(true);
        savedItem.setObjValue(editView.getText().toString());
        dt.setItem(savedItem);
        tr.addView(editView);
        itemsTableField.addView(tr);
        
        // Holds the previous item's sku, so consecutive items with equal sku share one header;
        // items with the same sku that are not adjacent each get their own header.
        String lastSku = "";
        
        // Items are numbered from 1 and the loop stops at the first i with no "naz"+i item, so
        // with naz1, naz2 and naz4 present only two items are shown.
        for (int i = 1; (dt.getItem("naz"+i)!=null);i++) {
            
            // Separators go between items, never before the first one.
            if (i!=1) {
                itemsTableField.addView(inflater.inflate(R.layout.row_separator, null));
            }
            // Every item that has "naz"+i must also have sku, ean, cena and mj items; a missing
            // one makes getObjValue be called on null and handle stops with a
            // NullPointerException.
            String sku = (String) dt.getItem("sku"+i).getObjValue();
            String naz = (String) dt.getItem("naz"+i).getObjValue();
            String ean = (String) dt.getItem("ean"+i).getObjValue();
            String cena = (String) dt.getItem("cena"+i).getObjValue();
            String mj = (String) dt.getItem("mj"+i).getObjValue();
            // hod and datum come from the keys "hod1"+i and "datum1"+i, so item 2 reads "hod12"
            // and "datum12"; either may be null and they are only displayed.
            String hod = (String) dt.getObjValue("hod1"+i);
            String datum = (String) dt.getObjValue("datum1"+i);

            // A change of sku starts a new group: a blank spacer row, then a header row whose nine
            // cells, from the sku to the objKpo_dt label, line up with the nine cells of each item
            // row below.
            if (!lastSku.equals(sku)) {
                tr = new TableRow(dView);
                tr.setLayoutParams(layprMATCH);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText(" ");     
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                tr.addView(textView);
                itemsTableField.addView(tr);
                tr = new TableRow(dView);
                tr.setLayoutParams(layprMATCH);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText(sku);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText("KS");
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText("BB");
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText("Cena");
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText("MJ");
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText("     ");
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText(dView.getBaseContext().getString(R.string.objKpo_posOdb));
                textView.setGravity(Gravity.RIGHT);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText("     ");
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
                textView.setText(dView.getBaseContext().getString(R.string.objKpo_dt));
                textView.setGravity(Gravity.RIGHT);
                textView.setTextColor(dView.getResources().getColor(R.color.tableText));
                textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
                textView.setTextAppearance(dView, R.style.boldText);
                textView.setLayoutParams(layprMATCHand1);
                tr.addView(textView);
                itemsTableField.addView(tr);                
            }
            lastSku = sku;
            
            tr = new TableRow(dView);
            // A fresh params object with right gravity is made for the item row, so the span-5
            // params already held by the title cell stay unchanged.
            layprMATCHand5 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            layprMATCHand5.gravity= Gravity.RIGHT;
            tr.setLayoutParams(layprMATCHand5);
            textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
            // Name and EAN share one cell, separated by a newline; RecountAmountFocusListener
            // splits this text on "\n" to get the EAN, so this order and separator must be kept.
            textView.setText(naz+"\n"+ean);     
            textView.setTextColor(dView.getResources().getColor(R.color.tableText));
            textView.setLayoutParams(layprMATCHand1);
            tr.addView(textView);
            
            // Child 1 of the row is the KS quantity with id i; the focus listener recognises it
            // only by that position, so no cell may be inserted before it.
            editView = (EditText) inflater.inflate(R.layout.detailedittext, null);
            editView.setLayoutParams(layprMATCHand1);
            editView.setWidth(150);
            editView.setId(i);
            editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editView.setOnFocusChangeListener(new RecountAmountFocusListener(editView));
            tr.addView(editView);
            DefaultEsoData data = new DefaultEsoData();
            data.setName(""+i);
            data.setVisibled(true);
            data.setEnabled(true);
            
            // A stored "mnozs"+i value prefills the field; without one the field is empty and the
            // registered item gets no value.
            if (dt.getItem("mnozs"+i)!=null) {
                editView.setText((String) dt.getObjValue("mnozs"+i));
                data.setObjValue(dt.getObjValue("mnozs"+i));
            }
            dt.setItem(data);
            
            // Child 2 is the BB quantity with id i+1000, prefilled from "mnozsAlt"+i; the listener
            // treats position 2 as this field.
            editView = (EditText) inflater.inflate(R.layout.detailedittext, null);
            editView.setLayoutParams(layprMATCHand1);
            editView.setWidth(150);
            editView.setId(i+1000);
            editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            editView.setOnFocusChangeListener(new RecountAmountFocusListener(editView));
            tr.addView(editView);
            data = new DefaultEsoData();
            data.setName(""+(i+1000));
            data.setVisibled(true);
            data.setEnabled(true);
            if (dt.getItem("mnozsAlt"+i)!=null) {
                editView.setText((String) dt.getObjValue("mnozsAlt"+i));
                data.setObjValue(dt.getObjValue("mnozsAlt"+i));
            }
            dt.setItem(data);
            
            // Price field with id i+2000 starts at the item's cena; it has no focus listener, so
            // editing it triggers no recount.
            editView = (EditText) inflater.inflate(R.layout.detailedittext, null);
            editView.setLayoutParams(layprMATCHand1);
            editView.setWidth(150);
            editView.setId(i+2000);
            editView.setText(cena);
            editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            tr.addView(editView);            
            data = new DefaultEsoData();
            data.setName(""+(i+2000));
            dt.setItem(data);
            data.setVisibled(true);
            data.setEnabled(true);
            data.setObjValue(cena);
            
            // Unit cell with id i+3000, inflated from the edit-text layout but used as a TextView
            // and registered as disabled with the mj text as its value.
            textView = (TextView) inflater.inflate(R.layout.detailedittext, null);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layprMATCHand1);
            textView.setId(i+3000);
            textView.setText(mj);
            textView.setTextColor(dView.getResources().getColor(R.color.tableText));
            textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
            tr.addView(textView);
            
            data = new DefaultEsoData();
            data.setName(""+(i+3000));
            data.setEnabled(false);
            data.setVisibled(true);
            data.setObjValue(textView.getText().toString());
            dt.setItem(data);
            // The row is already in the table, yet the four cells below are still appended to it,
            // putting hod and datum between spacers under the objKpo_posOdb and objKpo_dt header
            // columns.
            itemsTableField.addView(tr);
            textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
            textView.setText("     ");
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(dView.getResources().getColor(R.color.tableText));
            textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
            textView.setTextAppearance(dView, R.style.boldText);
            textView.setLayoutParams(layprMATCHand1);
            tr.addView(textView);
            textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
            textView.setGravity(Gravity.RIGHT);
            textView.setLayoutParams(layprMATCHand1);
            textView.setId(i+3000);
            textView.setText(hod);
            textView.setTextColor(dView.getResources().getColor(R.color.tableText));
            textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
            tr.addView(textView);
            textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
            textView.setText("     ");
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(dView.getResources().getColor(R.color.tableText));
            textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
            textView.setTextAppearance(dView, R.style.boldText);
            textView.setLayoutParams(layprMATCHand1);
            tr.addView(textView);
            textView = (TextView) inflater.inflate(R.layout.detailtextview, null);
            textView.setGravity(Gravity.RIGHT);
            textView.setLayoutParams(layprMATCHand1);
            textView.setId(i+3000);
            textView.setText(datum);
            textView.setTextColor(dView.getResources().getColor(R.color.tableText));
            textView.setTextAppearance(dView, android.R.attr.textAppearanceLarge);
            tr.addView(textView);
        }
        
        // Runs only after every title and item field has been registered in dt, and before the
        // table is attached to ll.
        dView.setValuesFromDt(dt);
        ll.addView(itemsTableField);
    }
    
    /**
     * A null or empty input counts as zero and a decimal comma is accepted, so "1,5" becomes 1.5.
     * Any other non-numeric text, such as a lone ".", gives null.
     */
    private BigDecimal stringToBigDecimal(String pvalue) {
        BigDecimal result = null;
        String sVal = pvalue;
        if (sVal==null || "".equals(sVal)) {
            sVal="0";
        }
        String value = sVal.replace(',', '.');
        try {
            result = new BigDecimal(value);
        } catch (NumberFormatException e) {
            // neplatne cislo
        }
        return result;
    }
    
    /**
     * It fires on both gaining and losing focus, and it
     * acts on the view it was built with, not on v.
     */
    private class RecountAmountFocusListener implements View.OnFocusChangeListener 
    {
        
        /**
         * The quantity field this listener was created for; its position in its parent TableRow
         * decides which recount runs.
         */
        private View view;
        
        private RecountAmountFocusListener(View pview) 
        {
            view = pview;
        }
        
        @Override 
        public void onFocusChange(View v, boolean hasFocus) 
        {
            // The field must sit directly in a TableRow. Position 1 recounts BB from KS, position
            // 2 recounts KS from BB, and any other position does nothing.
            TableRow tr = (TableRow) view.getParent();
            Integer order = tr.indexOfChild(view);
            if (order==1) {
                TextView tv = (TextView) tr.getChildAt(order+1);  // textView s bb
                if (tv!=null) {                    
                    // mnoz is null for non-numeric text, while an empty field counts as zero
                    // through stringToBigDecimal.
                    BigDecimal mnoz = stringToBigDecimal(((TextView) view).getText().toString());
                    Integer mn2 = 0;
                    String tex = ((TextView) tr.getChildAt(0)).getText().toString();
                    try {
                        // The EAN is the second line of the row's first cell; text without a
                        // newline throws ArrayIndexOutOfBoundsException, which is caught below,
                        // and mn2 stays 0.
                        String ean = tex.split("\n")[1];

                        // Only the first matching row's MN2 is read.
                        SQL sql = new SQL("select MN2 from CRM_KPROD where ean = ?");
                        sql.setString(ean);
                        Cursor c = sql.executeSql();
                        // An EAN with no CRM_KPROD row leaves mn2 at 0.
                        if (c.moveToFirst()) {
                            mn2 = c.getInt(0);
                        }
                        c.close();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // polozka bez ean
                    }
                    BigDecimal bb = null;
                    if (mnoz!=null) {
                        // With KS "24" and MN2 12, bb is MathUtil.divideConsiderNulls(24, 12);
                        // when isZeroOrNull(mn2) holds, the division is skipped and bb is
                        // Util.ZERO_BIG_DECIMAL. Non-numeric KS text clears the BB field instead.
                        bb = MathUtil.isZeroOrNull(mn2) ? Util.ZERO_BIG_DECIMAL : MathUtil.divideConsiderNulls(mnoz, new BigDecimal(mn2));
                        tv.setText(bb.toString());
                    } else {
                        tv.setText(null);
                    }
                }
            } else if (order==2) {
                TextView tv = (TextView) tr.getChildAt(order-1);  // textView s mnozstvom KS
                // KS is filled only when its text is exactly "0", "0.0" or "", so a KS the user
                // already entered, such as "5", is never overwritten.
                if (tv.getText().toString().equals("0") || tv.getText().toString().equals("0.0") || tv.getText().toString().equals(""))
                {   
                    // A non-numeric (null) or zero BB value leaves KS untouched.
                    BigDecimal mnozAlt = stringToBigDecimal(((TextView) view).getText().toString());
                    if (mnozAlt != null && !mnozAlt.equals(new BigDecimal(0))) 
                    {
                        Integer mn2 = 0;
                        String tex = ((TextView) tr.getChildAt(0)).getText().toString();
                        try {
                            String ean = tex.split("\n")[1];

                            SQL sql = new SQL("select MN2 from CRM_KPROD where ean = ?");
                            sql.setString(ean);
                            Cursor c = sql.executeSql();
                            if (c.moveToFirst()) {
                                mn2 = c.getInt(0);
                            }
                            c.close();
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // polozka bez ean
                        }
                        // intValue drops the fraction, so BB "2,5" with MN2 12 becomes 2.5, then
                        // 2, and KS gets the text of multiplyConsiderNulls(12, 2); without an EAN
                        // or a CRM_KPROD row, mn2 is 0.
                        tv.setText(MathUtil.multiplyConsiderNulls(mn2, Integer.valueOf(mnozAlt.intValue())).toString());
                    }
                }
            }
        }
    }

    @Override
    public boolean isDTRequired() 
    {
        return false;
    }

    @Override
    public Exception getException() 
    {
        return null;
    }

}
