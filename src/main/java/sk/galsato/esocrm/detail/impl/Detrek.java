/*
 * Extends Detobj for "rek_" records and changes only the insert flow. When a new record is opened,
 * a default loktyd is filled in if idloktyd is empty. On insert submit, prek is set to "Y" before
 * the base save. afterInsert replaces the plain refresh handlers with ones that select the new
 * row, switch to the "rekp" tab, then close and refresh.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.handlers.AddSubfileHandlersDTH;
import sk.galsato.esocrm.detail.handlers.CloseAndRefreshDTH;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.detail.handlers.RefreshDTH;
import sk.galsato.esocrm.subfile.handlers.ChangeTabSH;
import sk.galsato.esocrm.subfile.handlers.SetRowSelectedSH;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.Util;

//******************************
public class Detrek extends Detobj
 //******************************
{

   //**********************************************************************************************
   @Override public DataTransfer onInit(String actionId, DataTransfer dt) throws DBException
   //**********************************************************************************************
   {

      // Only new records get the default. A preset idloktyd is left untouched.
      if ("$insert" .equals(actionId))
      {
         if (dt.getLongValue("idloktyd") == null)
         {
            // The helper's returned DataTransfer replaces dt, and that is what the base onInit
            // receives.
            dt = Util.setDefaultLoktydRek(dt, context, getFieldPrefix());
         }
      }

      return super.onInit(actionId, dt);
   }

   //**********************************************************************************************
   @Override public DataTransfer onSubmit(String actionId, DataTransfer dt) throws DBException
   //**********************************************************************************************
   {
      if ("$insert" .equals(actionId))
      {
         // Set before super.onSubmit so the base save includes prek.
         dt.setObjValue(getFieldPrefix() + "prek", "Y");
      }

      return super.onSubmit(actionId, dt);
   }


   //************************************************************************************************
   @Override protected DataTransfer afterInsert(String actionId, DataTransfer dt)
   //************************************************************************************************
   {
      // Both refresh handlers are removed so that the subfile handlers added below run before the
      // single CLOSE_AND_REFRESH.
      dt.removeDTHandler(RefreshDTH.class);
      dt.removeDTHandler(CloseAndRefreshDTH.class);

      dt.addDTHandler(new AddSubfileHandlersDTH(new SetRowSelectedSH(dt.getId())));
      dt.addDTHandler(new AddSubfileHandlersDTH(new ChangeTabSH("rekp")));
      dt.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);

      return dt;
   }

   //***************************
   @Override protected String getFieldPrefix()
   //***************************
   {
      // Field keys in dt for this detail start with this prefix, e.g. rek_prek.
      return "rek_";
   }


   //*********************
}
//*********************
