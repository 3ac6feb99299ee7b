/*
 * Detail for stret_ records. onInit queues GENERATE_STRET. onSubmit runs the base save first; if
 * the detail was opened for "$insert" and the save completed, afterInsert replaces the refresh
 * handlers. The new handlers select the new row, switch to the "ulohy" tab, then close and
 * refresh.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.detail.handlers.AddSubfileHandlersDTH;
import sk.galsato.esocrm.detail.handlers.CloseAndRefreshDTH;
import sk.galsato.esocrm.detail.handlers.DTHandlers;
import sk.galsato.esocrm.detail.handlers.RefreshDTH;
import sk.galsato.esocrm.subfile.handlers.ChangeTabSH;
import sk.galsato.esocrm.subfile.handlers.SetRowSelectedSH;
import sk.galsato.esocrm.util.DBException;

//******************************
/**
 * Stretnutia - detail
 */
public class Detstret extends Detail
//******************************
{
   //**********************************************************************************************
   @Override public DataTransfer onInit(String actionId, DataTransfer dt) throws DBException
   //**********************************************************************************************
   {
      dt.addDTHandler(DTHandlers.GENERATE_STRET);

      return super.onInit(actionId, dt);
   }

   //**********************************************************************************************
   @Override public DataTransfer onSubmit(String actionId, DataTransfer dt) throws DBException
   //**********************************************************************************************
   {
      // The base save runs first, so afterInsert sees the DataTransfer it returns, including
      // dt.getId().
      dt = super.onSubmit(actionId, dt);

      // The check uses the action the detail was opened with, not the current actionId. Any
      // completed submit on a detail opened for insert therefore takes the afterInsert path.
      if ("$insert" .equals(dt.getInitActionId()))
      {
         // An incomplete submit returns the base result unchanged.
         if (dt.isCompleted())
         {
            return afterInsert(dt);
         }
      }

      return dt;
   }

   //*****************************************************
   protected DataTransfer afterInsert(DataTransfer dt)
   //*****************************************************
   {
      // Both refresh handlers are removed so that the row selection and tab change are queued
      // before the single CLOSE_AND_REFRESH.
      dt.removeDTHandler(RefreshDTH.class);
      dt.removeDTHandler(CloseAndRefreshDTH.class);

      dt.addDTHandler(new AddSubfileHandlersDTH(new SetRowSelectedSH(dt.getId())));
      dt.addDTHandler(new AddSubfileHandlersDTH(new ChangeTabSH("ulohy")));
      dt.addDTHandler(DTHandlers.CLOSE_AND_REFRESH);

      return dt;
   }

   //***************************
   @Override protected String getFieldPrefix()
   //***************************
   {
      return "stret_";
   }
   //*********************
}
//*********************
