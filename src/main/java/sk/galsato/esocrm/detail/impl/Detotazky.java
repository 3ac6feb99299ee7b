/*
 * Loads the questions for one daily-route record and saves the answers entered for it. onInit
 * checks the CRM_DNES row and gets the partner code (ici) and date. It picks a CRM_SURVEYS row
 * that is valid on that date and linked to the ici through CRM_KPO. It then puts each question's
 * text, type and any stored answer into numbered items for the GENERATE_SURVEY handler. onSubmit
 * with "$actionAnketa" writes each numbered answer back to CRM_ANSWERS, recomputes the record's
 * STAV, and closes the detail.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.comps.DefaultEsoData;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.text.ExtendedDateFormat;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.DneskonUtil;
import sk.galsato.esocrm.util.StringUtil;

//******************************
public class Detotazky extends Detail
{
 //******************************

  Calendar cal;

//**********************************************************************************************
@Override public DataTransfer onInit(String id, DataTransfer dt) throws DBException
//**********************************************************************************************
{
String ici;
Date dtstret;
Calendar dtstret1;
String sql;
Cursor c1;
DefaultEsoData item = null;

  // Only two things from this row are used: whether it exists and whether ZAC (column 0) is blank.
  // KON is selected but never read here.
  sql = "SELECT ZAC, KON FROM CRM_DNES WHERE _ID=" + dt.getId();
  c1 = storage.executeQuery(sql);

  // If the cursor is empty, the else branch closes the detail with no message.
  c1.moveToFirst();
  if (c1.getCount() > 0)
  {
    // A blank ZAC ends in the visitNotStarted message and then CLOSE.
    if (!StringUtil.isNullOrBlank(c1.getString(0)))
    {
      // Both helpers take the same row id, parsed with Long.valueOf. So dt.getId() must be a
      // numeric String, or the cast or the parse throws.
      ici = DneskonUtil.getIciFromRow(Long.valueOf((String)dt.getId()));
      dtstret = DateTimeUtil.getDateFromString(DneskonUtil.getDatumFromRow(Long.valueOf((String)dt.getId())));

      // The values are stored under the "dnes_" prefix and then read back. From here on, ici and
      // dtstret1 are whatever dt holds for those keys.
      dt.setObjValue(getFieldPrefix() + "ici", ici);
      dt.setObjValue(getFieldPrefix() + "datum", dtstret);
      ici = (String)dt.getObjValue(getFieldPrefix() + "ici");
      dtstret1 = DateTimeUtil.getCalendar((Date)dt.getObjValue(getFieldPrefix() + "datum"));

      // A null ici closes the detail without showing a message.
      if (ici == null)
      {
        dt.addDTHandler(DTHandlers.CLOSE);
        return dt;
      }

      // A survey qualifies when a CRM_KPO row links it to this ici and PLOD <= date <= PLDO. Both
      // bounds are inclusive, and only the first row returned is used.
      String sql1 = "SELECT A._ID, A.NAZ "
                  + "FROM CRM_SURVEYS A "
                  + "INNER JOIN CRM_KPO B ON B.SURVEY_ID = A._ID AND B.ICI = " + sqlText(ici) + " "
                  + "WHERE A.PLOD<='" + DateTimeUtil.getCalendarToSQLString(dtstret1) + "' AND A.PLDO>='" + DateTimeUtil.getCalendarToSQLString(dtstret1) + "'";
      Cursor c2 = storage.executeQuery(sql1);

      // With no qualifying survey, the user sees noValidAnketa and the detail closes.
      if (c2.moveToFirst())
      {
        // "defAnk" carries the survey name (NAZ, column 1) for display.
        item = new DefaultEsoData();
        item.setName("defAnk");
        item.setObjValue(c2.getString(1));
        dt.setItem(item);

        // Questions are ordered by _ID, the same order spracujOtazky uses. This keeps the
        // numbering of loaded items in line with the numbering of saved answers.
        sql = "SELECT QUESTION, PTYP, _ID FROM CRM_QUESTIONS WHERE IDS=" + c2.getInt(0) + " ORDER BY _ID";
        c1 = storage.executeQuery(sql);

        c1.moveToFirst();
        // i is incremented before it is used, so numbering starts at 1. The first question gives
        // items ot1, typ1 and, if answered, odp1.
        int i = 0;
        while (i < c1.getCount())
        {
          i++;
          item = new DefaultEsoData();
          item.setName("ot" + i);
          item.setObjValue(c1.getString(0));
          dt.setItem(item);

          item = new DefaultEsoData();
          item.setName("typ" + i);
          item.setObjValue(c1.getString(1));
          dt.setItem(item);

          // A stored answer must match the question id, the ici and DTSTRET equal to the route
          // date. Only the first match is used, and no odp item is created when none exists.
          sql1 = "SELECT ANSWER FROM CRM_ANSWERS A JOIN CRM_QUESTIONS B ON B._ID= A.IDQ WHERE A.IDQ=" + c1.getInt(2) + " AND A.ICI=" + sqlText(ici) + " AND A.DTSTRET='" + DateTimeUtil.getCalendarToSQLString(dtstret1) + "'";
          Cursor c3 = storage.executeQuery(sql1);
          c3.moveToFirst();
          if (c3.getCount() > 0)
          {
            item = new DefaultEsoData();
            item.setName("odp" + i);
            item.setObjValue(c3.getString(0));
            dt.setItem(item);
          }
          c3.close();
          c1.moveToNext();
        }

        c1.close();
        // GENERATE_SURVEY is queued before the base onInit runs.
        dt.addDTHandler(DTHandlers.GENERATE_SURVEY);

        return super.onInit(id, dt);
      }

      dt.setObjValue("msg", this.getString(R.string.noValidAnketa));
      dt.addDTHandler(DTHandlers.SHOW_MESSAGE);
      dt.addDTHandler(DTHandlers.CLOSE);
      return dt;
    }
    else
    {
         dt.setObjValue("msg", this.getString(R.string.visitNotStarted));
         dt.addDTHandler(DTHandlers.SHOW_MESSAGE);
         dt.addDTHandler(DTHandlers.CLOSE);
         return dt;
    }
  }
  else
  {
     dt.addDTHandler(DTHandlers.CLOSE);
     return dt;
  }
}

//**********************************************************************************************
@Override protected DataTransfer refresh(DataTransfer dt) throws DBException
//**********************************************************************************************
{
  // The REFRESH handler is added after the base refresh has produced its DataTransfer.
  dt = super.refresh(dt);
  dt.addDTHandler(DTHandlers.REFRESH);
  return dt;
 }

//**********************************************************************************************
@Override public DataTransfer onSubmit(String actionId, DataTransfer dt) throws DBException
//**********************************************************************************************
{
   // Answers are written first, then the route state is recomputed, then CLOSE_AND_REFRESH is
   // queued. Any other action goes to the base class.
   if ("$actionAnketa" .equals(actionId))
   {
      this.spracujOtazky(dt);
      this.aktualizujStavDnesnejTrasy(dt);
      dt.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);
      return dt;
   }
   else
   {
      return super.onSubmit(actionId, dt);
   }
}

//**********************************************************************************************
private void spracujOtazky(DataTransfer dt)
//**********************************************************************************************
{
Cursor cursor;
String sql;
String sql1;
String ici;
Calendar cal;
String odpoved;
String value;

  // The record id here comes from dt.getSourceInfo(), not dt.getId(). The date comes from the
  // DATUM column, whereas onInit used DneskonUtil.
  sql  = "SELECT ICI, DATUM FROM CRM_DNES WHERE _ID=" + dt.getSourceInfo().getRecordId();
  cursor = storage.executeQuery(sql);
  if (cursor.getCount() > 0)
  {
     cursor.moveToFirst();
     ici = cursor.getString(0);
     // This local cal hides the field of the same name, so the field is left unchanged here.
     cal = DateTimeUtil.getCalendarFromSQLString(cursor.getString(1));

     // Uses the same survey filter as onInit and lists the questions of every qualifying survey,
     // ordered by _ID.
     sql = "SELECT A._ID, A.PTYP "
         + "FROM CRM_QUESTIONS A INNER JOIN CRM_SURVEYS B ON B._ID=A.IDS "
         + "     INNER JOIN CRM_KPO C ON C.SURVEY_ID = B._ID AND C.ICI = " + sqlText(ici) + " "
         + "WHERE B.PLOD<='" + DateTimeUtil.getCalendarToSQLString(cal) + "' AND B.PLDO>='" + DateTimeUtil.getCalendarToSQLString(cal) + "' "
         + "ORDER BY A._ID";

      Cursor c1 = storage.executeQuery(sql);
      int pocet = c1.getCount();

      if (pocet > 0)
      {
        c1.moveToFirst();
        // Counting starts at 1 as in onInit, so the item named "1" holds the answer to the first
        // question.
        int i = 0;
        while(i < pocet)
        {
            i++;

            // This query only decides between UPDATE and INSERT. Its selected value is not read.
            sql1 = "SELECT IDQ FROM CRM_ANSWERS A JOIN CRM_QUESTIONS B ON B._ID= A.IDQ WHERE A.IDQ=" + c1.getInt(0) + " AND A.ICI=" + sqlText(ici) + " AND A.DTSTRET='" + DateTimeUtil.getCalendarToSQLString(cal) + "'";
            Cursor c2 = storage.executeQuery(sql1);
            c2.moveToFirst();
            // A missing item, or one with a null value, is saved as an empty string.
            odpoved = "";
            // answers are stored in items named by the question's order number
            if (dt.getItem(i+"") != null)
            {
               value = (String)dt.getItem(i+"").getObjValue();
               if (value != null)
               {
                  odpoved = value;
               }
            }
            // For type "D", the text is parsed as dd.MM.yyyy and formatted again in the same
            // pattern.
            if ("D".equals(c1.getString(1)))
            {
               odpoved = DateTimeUtil.getCalendarToString(DateTimeUtil.getCalendar(new ExtendedDateFormat(new SimpleDateFormat("dd.MM.yyyy")).parse(odpoved, new ParsePosition(0))), "dd.MM.yyyy");
            }
            String operand;
            // odpoved can only become null through the date conversion above. In that case SQL
            // NULL is written.
            if (odpoved == null)
            {
               operand = "NULL";
            }
            else
            {
               // Single quotes are doubled for the SQL literal, so it's becomes 'it''s'.
               operand = ("'" + odpoved.replace("'", "''") + "'");
            }

            if (c2.getCount() > 0)
            {
              sql = "UPDATE CRM_ANSWERS SET ANSWER = " + operand + " WHERE IDQ=" + c1.getInt(0) + " AND ICI=" + sqlText(ici) + " AND DTSTRET='"+ DateTimeUtil.getCalendarToSQLString(cal) + "'" ;
              storage.executeUpdate(sql);
            }
            else
            {
              // DATUM is set to the current day by SQLite STRFTIME, while DTSTRET keeps the route
              // date that the lookup queries match on.
              sql = "INSERT INTO CRM_ANSWERS (IDQ,ICI,DATUM,DTSTRET,ANSWER) VALUES (" + c1.getInt(0) + ", " + sqlText(ici) + ", STRFTIME('%Y-%m-%d','now'),'" + DateTimeUtil.getCalendarToSQLString(cal)  + "', " + operand + ")" ;
              storage.executeUpdate(sql);
            }
            c2.close();
            c1.moveToNext();
        }
      }
      c1.close();
    }
  }

//**********************************************************************************************
private void aktualizujStavDnesnejTrasy(DataTransfer dt)
//**********************************************************************************************
{
Cursor cursor;
String sql;
String sql1;
String ici;
boolean vyzoOK;
boolean forOK;

  // Same lookup as in spracujOtazky, but here the result goes into the cal field.
  sql = "SELECT ICI, DATUM FROM CRM_DNES WHERE _ID=" + dt.getSourceInfo().getRecordId();
  cursor = storage.executeQuery(sql);
  if (cursor.getCount()>0)
  {
    cursor.moveToFirst();
    ici = cursor.getString(0);
    cal = DateTimeUtil.getCalendarFromSQLString(cursor.getString(1));
    cursor.close();

    // vyzoOK is true when CRM_OBJ has a row for this ici with DTVYS equal to the route date.
    sql1 = "SELECT _ID FROM CRM_OBJ WHERE ICI="+ sqlText(ici) + " AND DTVYS='" + DateTimeUtil.getCalendarToSQLString(cal) + "'";
    Cursor qc1 = storage.executeQuery(sql1);
    if (qc1.getCount() > 0)
      vyzoOK = true;
    else
      vyzoOK = false;
    qc1.close();

    // forOK applies the same test to CRM_FOR, comparing its DATUM column.
    sql1 = "SELECT _ID FROM CRM_FOR WHERE ICI="+ sqlText(ici) + " AND DATUM='" + DateTimeUtil.getCalendarToSQLString(cal) + "'";
    qc1 = storage.executeQuery(sql1);
    if (qc1.getCount() > 0)
      forOK = true;
    else
      forOK = false;
    qc1.close();

    // state 'V' only when both CRM_OBJ and CRM_FOR have a record, otherwise 'C'
    if (vyzoOK && forOK)
    {
      sql = "UPDATE CRM_DNES SET STAV='V' WHERE _ID=" + dt.getSourceInfo().getRecordId();
    }
    else
    {
      sql = "UPDATE CRM_DNES SET STAV='C' WHERE _ID=" + dt.getSourceInfo().getRecordId();
    }
    storage.executeUpdate(sql);
    qc1.close();
  }
}

//**********************************************************************************************
private static String sqlText(String value)
//**********************************************************************************************
{
  // String.valueOf turns a null into the text "null". sqlEscapeString then quotes it and doubles
  // any single quotes, so null becomes the literal 'null', not SQL NULL.
  return DatabaseUtils.sqlEscapeString(String.valueOf(value));
}

//**********************************************************************************************
@Override protected String getFieldPrefix()
//**********************************************************************************************
{
  // onInit stores ici and datum under this prefix, as dnes_ici and dnes_datum.
  return "dnes_";
}

//*****************
}
//*****************
