/*
 * Extends Detobjp for "rekp" records. It adds an image gallery handler, releases it on close, and
 * supplies this layout's view ids and field prefix. onInit creates the gallery handler and keeps
 * it. close queues that same handler again with its caches marked for release. For the TAURIS
 * variant, batch (sarza) and expiry (dtexp) become required after the base check passes.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.Variants;
import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.handlers.ImageGalleryDTH;
import sk.galsato.esocrm.util.DBException;
import sk.galsato.esocrm.util.RequiredException;

//******************************
public class Detrekp extends Detobjp
 //******************************
{

   /**
    * Stays null until onInit runs, so a close before init adds no gallery handler.
    */
   private ImageGalleryDTH imgDth;

   //************************************************************************************************
   @Override public DataTransfer onInit(String actionId, DataTransfer dt) throws DBException
   //************************************************************************************************
   {
      // Each onInit creates a new handler and replaces the stored one.
      dt.addDTHandler(imgDth = new ImageGalleryDTH("rekp"));

      return super.onInit(actionId, dt);
   }

   //************************************************************************************************
   @Override protected DataTransfer close(DataTransfer dt) throws DBException
   //************************************************************************************************
   {
      // The handler already used in onInit is queued again, this time flagged to release its
      // caches, before the base close.
      if (imgDth != null)
      {
         imgDth.setReleaseCashes(true);
         dt.addDTHandler(imgDth);
      }
      return super.close(dt);
   }

   //******************************************************************************************************************
   @Override protected DataTransfer checkSarzaExpiracia(DataTransfer dt) throws DBException
   //******************************************************************************************************************
   {
      // The base check runs first, so its exceptions come before the variant checks.
      final DataTransfer ddt = super.checkSarzaExpiracia(dt);

      if (Variants.isVariant(context, "TAURIS"))
      {
         // sarza is checked before dtexp, so when both are missing the RequiredException names
         // sarza.
         if (ddt.getObjValue(getFieldPrefix() + "sarza") == null)
         {
            throw new RequiredException((String) null, getFieldPrefix() + "sarza");
         }
         if (ddt.getObjValue(getFieldPrefix() + "dtexp") == null)
         {
            throw new RequiredException((String) null, getFieldPrefix() + "dtexp");
         }
      }

      return ddt;
   }

   //***************************
   @Override protected String getFieldPrefix()
   //***************************
   {
      return "rekp_";
   }

   //***************************
   @Override protected int getRidCenmj()
   //***************************
   {
      // These view ids let the inherited quantity and price logic work on this layout's rekp_
      // fields.
      return R.id.rekp_cenmj;
   }

   //***************************
   @Override protected int getRidMnozs()
   //***************************
   {
      return R.id.rekp_mnozs;
   }

   //***************************
   @Override protected int getRidMnozsBal()
   //***************************
   {
      return R.id.rekp_mnozsBal;
   }

   //***************************
   @Override protected void setInitFocus()
   //***************************
   {
   }
   //*********************
}
//*********************
