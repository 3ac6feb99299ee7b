/*
 * Detail for ulohy_ records. onInit queues GENERATE_ULOHY, takes ici and idstret from preferences
 * when both exist, and fills defaults in prepareDetail before the base init. These defaults are
 * the current user as assigner, today as dtzad, and the CRM_KPO id and name for the ici. onSubmit
 * normalises idkpo to a Long and handles refresh or riesneev actions by only showing or hiding a
 * fetch button. Otherwise it requires ici and idkoszad and sets to_sync to "Y" on insert or when
 * wasChanged finds a difference. It then saves through the base class.
 */
package sk.galsato.esocrm.detail.impl;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.ImageButton;

import java.util.Date;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.DateTimeUtil;
import sk.galsato.esocrm.util.PreferenceUtil;
import sk.galsato.esocrm.util.Util;

//******************************
public class Detulohy extends Detail
 //******************************
{
   /**
    * Mirrors whether the riesneev field equals "Y". It is set only on the refresh path of
    * onSubmit.
    */
   boolean riesneev = false;

   //**********************************************************************************************
   @Override public DataTransfer onInit(String id, DataTransfer dt) throws DBException
   //**********************************************************************************************
   {
      dt.addDTHandler(DTHandlers.GENERATE_ULOHY);

      try
      {
         Long idStret;
         // Both values must be non-null to be copied. Any exception while reading preferences is
         // swallowed, and init goes on without them.
         String ici = PreferenceUtil.getString("ulohyIci", context);
         idStret = PreferenceUtil.getLong("ulohyIdStret", context);
         if (ici != null && idStret != null)
         {
            dt.setObjValue(getFieldPrefix() + "ici", ici);
            dt.setObjValue(getFieldPrefix() + "idstret", idStret);
         }
      }
      catch (Exception e) {}

      // Runs after the preference values are set, so an ici taken from preferences can drive the
      // CRM_KPO lookup.
      prepareDetail(dt);
      return super.onInit(id, dt);
   }

   //**********************************************************************************************
   @Override public DataTransfer onSubmit(String actionId, DataTransfer dt) throws DBException
   //**********************************************************************************************
   {

      // A String idkpo has all whitespace removed and is parsed, so "12 345" becomes 12345. Text
      // that is not numeric throws NumberFormatException.
      if (dt.getObjValue(getFieldPrefix() + "idkpo") instanceof String)
      {
         dt.setObjValue(getFieldPrefix() + "idkpo", new Long(dt.getStringValue(getFieldPrefix() + "idkpo").replaceAll("\\s+", "")));
      }

      // A refresh, or a change of the riesneev field, only toggles the fetch button. Nothing is
      // saved and no handler is added.
      if ("$refresh" .equals(actionId) || (getFieldPrefix() + "riesneev").equals(actionId))
      {
         riesneev = "Y" .equals(dt.getObjValue(getFieldPrefix() + "riesneev"));
         setVisibilityFetch(riesneev);
      }
      else
      {
         if ("$insert" .equals(actionId) || "$update" .equals(actionId))
         {
            checkRequired(dt, getFieldPrefix() + "ici");
            checkRequired(dt, getFieldPrefix() + "idkoszad");

            // Inserts are always flagged for sync. Updates are flagged only when the stored row
            // differs from dt.
            if ("$insert".equals(actionId) || wasChanged(dt))
            {
               dt.setObjValue("to_sync", "Y");
            }
         }

         // GENERATE_ULOHY is queued again after the base submit.
         dt = super.onSubmit(actionId, dt);

         dt.addDTHandler(DTHandlers.GENERATE_ULOHY);
      }

      return dt;
   }

   //**********************************************************************************************
   private void setVisibilityFetch(boolean visibility)
   //**********************************************************************************************
   {
      // "Y" hides the button with INVISIBLE, which keeps its layout space. Any other value shows
      // it.
      final ImageButton b = (ImageButton)context.findViewById(R.id.fetch_kosnazRies);

      if (visibility)
      {
         b.setVisibility(View.INVISIBLE);
      }
      else
      {
         b.setVisibility(View.VISIBLE);
      }
   }

   //**********************************************************************************************
   private void prepareDetail(DataTransfer dt)
   //**********************************************************************************************
   {
      String sql;
      Cursor cursor;
      String ici;

      // dtzad is set to the current time before the base onInit runs.
      dt.setObjValue(getFieldPrefix() + "dtzad", new Date());
      // Reads the logged-in user's CRM_KOS row. idkoszad is stored as a String, and zadprz and
      // zadmno come from PRZ and MNO.
      sql = "SELECT PRZ, MNO FROM CRM_KOS WHERE _ID = " + session.getUser().recordId;
      cursor = storage.executeQuery(sql);
      if (cursor.moveToFirst())
      {
         dt.setObjValue(getFieldPrefix() + "idkoszad", session.getUser().recordId + "");
         dt.setObjValue(getFieldPrefix() + "zadprz", cursor.getString(0));
         dt.setObjValue(getFieldPrefix() + "zadmno", cursor.getString(1));
      }

      ici = dt.getStringValue(getFieldPrefix() + "ici");
      // The lookup runs only when ici is set and idkpo or naz is missing. The id is stored as an
      // int from getInt, and onSubmit later turns a String id into a Long.
      if (ici != null && (dt.getObjValue(getFieldPrefix() + "idkpo") == null || dt.getObjValue(getFieldPrefix() + "naz") == null))
      {
         sql = "SELECT _ID, NAZ FROM CRM_KPO WHERE ICI = " + DatabaseUtils.sqlEscapeString(ici);
         cursor = storage.executeQuery(sql);

         if (cursor.moveToFirst())
         {
            dt.setObjValue(getFieldPrefix() + "idkpo", cursor.getInt(0));
            dt.setObjValue(getFieldPrefix() + "naz", cursor.getString(1));
         }
      }
   }

   //**********************************************************************************************
   private boolean wasChanged(DataTransfer dt)
   //**********************************************************************************************
   {
      String sql;
      Cursor cursor;

      // The columns are listed in the order the comparisons below read them by index, 0 through
      // 17. Changing this list means renumbering those indexes.
      sql = "SELECT IDSTRET, IDKOSZAD, ZADPRZ, ZADMNO, ZADNEEV, "
            + "IDKPOZAD, IDKOSRIES, RIESPRZ, RIESMNO, RIESNEEV, IDKPORIES, "
            + "STS, TYP, IDKPO, DTZAD, DTPOZ, DTUKON, POPIS  "
            + "FROM CRM_ULOHY WHERE _ID = " + dt.getId();
      cursor = storage.executeQuery(sql);
      // a missing stored row counts as a change
      if (!cursor.moveToFirst()
         ||  !Util.isEqualLong(cursor.getLong(0) , dt.getLongValue(getFieldPrefix() + "idstret"))
         ||  !Util.isEqualLong(cursor.getLong(1) , dt.getLongValue(getFieldPrefix() + "idkoszad"))
         ||  !Util.isEqual(cursor.getString(2) , dt.getObjValue(getFieldPrefix() + "zadprz"))
         ||  !Util.isEqual(cursor.getString(3) , dt.getObjValue(getFieldPrefix() + "zadmno"))
         ||  !Util.isEqual(cursor.getString(4) , dt.getObjValue(getFieldPrefix() + "zadneev"))
         ||  !Util.isEqualLong(cursor.getLong(5) , dt.getLongValue(getFieldPrefix() + "idkpozad"))
         ||  !Util.isEqualLong(cursor.getLong(6) , dt.getLongValue(getFieldPrefix() + "idkosries"))
         ||  !Util.isEqual(cursor.getString(7) , dt.getObjValue(getFieldPrefix() + "riesprz"))
         ||  !Util.isEqual(cursor.getString(8) , dt.getObjValue(getFieldPrefix() + "riesmno"))
         ||  !Util.isEqual(cursor.getString(9) , dt.getObjValue(getFieldPrefix() + "riesneev"))
         ||  !Util.isEqualLong(cursor.getLong(10) , dt.getLongValue(getFieldPrefix() + "idkpories"))
         ||  !Util.isEqual(cursor.getString(11) , dt.getObjValue(getFieldPrefix() + "sts"))
         ||  !Util.isEqual(cursor.getString(12) , dt.getObjValue(getFieldPrefix() + "typ"))
         ||  !Util.isEqual(cursor.getString(13) , dt.getLongValue(getFieldPrefix() + "idkpo"))
         ||  !Util.isEqual(DateTimeUtil.getDateFromString(cursor.getString(14)) , dt.getObjValue(getFieldPrefix() + "dtzad"))
         ||  !Util.isEqual(DateTimeUtil.getDateFromString(cursor.getString(15)) , dt.getObjValue(getFieldPrefix() + "dtpoz"))
         ||  !Util.isEqual(DateTimeUtil.getDateFromString(cursor.getString(16)) , dt.getObjValue(getFieldPrefix() + "dtukon"))
         ||  !Util.isEqual(cursor.getString(17) , dt.getObjValue(getFieldPrefix() + "popis")))
         return true;

      return false;
   }

   //*************************
   @Override protected String getFieldPrefix()
   //*************************
   {
      // Every field key used in this detail starts with this prefix, e.g. ulohy_ici.
      return "ulohy_";
   }

   //*********************
}
//*********************
