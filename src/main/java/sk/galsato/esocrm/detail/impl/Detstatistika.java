/*
 * A detail screen with no behaviour of its own: onInit only delegates to Detail, so loading, the
 * field prefix and submitting all come from the base class.
 */
package sk.galsato.esocrm.detail.impl;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.detail.Detail;
import sk.galsato.esocrm.util.DBException;

//******************************
/**
 * Statistika <br>
 * 
 */
public class Detstatistika extends Detail
//******************************
{
  //**********************************************************************************************
  @Override public DataTransfer onInit(String actionId, DataTransfer dt) throws DBException
  //**********************************************************************************************
  {
    return super.onInit(actionId, dt);
  }

}
