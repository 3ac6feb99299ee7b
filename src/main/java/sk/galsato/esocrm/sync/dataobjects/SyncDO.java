/*
 * Records per-module sync state: the module name, the times of the last sync and of the last
 * successful sync, and a STATUS. Because status is an enum, BaseDO.handleElement returns false for
 * a status element and leaves it unset, so the setters are the way to fill it.
 */
package sk.galsato.esocrm.sync.dataobjects;

import android.content.Context;

import java.util.Calendar;

import sk.galsato.esocrm.R;

public class SyncDO extends BaseDO 
{
	private static final long serialVersionUID = 1759059652051154860L;

	/**
	 *  status of sync for module
	 *
	 */
	public enum STATUS { 
		OK ("O"),
		ERROR ("E"),
		CANCEL ("C");
		
		private String key;
		
		private STATUS (String key)
		{
			this.key = key;
		}
		
		public String getText()
		{
			return key;
		}
		
		/**
		 * Matches the one-letter key ignoring case, so "e" gives ERROR; null or an unknown key
		 * gives null.
		 */
		public static STATUS fromString (String text)
		{
			if (text != null)
			{
				for (STATUS status : STATUS.values())
				{
					if (text.equalsIgnoreCase(status.key))
					{
						return status;
					}
				}
			}
			
			return null;
		}
	};
	
	/**
	 * module name
	 */
	public String modul;
	
	/**
	 * last sync date
	 */
	public Calendar lastSync;
	
	/**
	 * date of last OK sync
	 */
	public Calendar lastSyncOk;
	
	/**
	 * status of last sync
	 */
	public STATUS status;

	
	
    public STATUS getStatus() 
	{
		return status;
	}
	
	public void setStatus(STATUS state)
	{
		this.status = state;
	}
	
	public String getModul ()
	{
		return modul;
	}

	public void setModul (String modulName)
	{
		this.modul = modulName;
	}

	public Calendar getLastSync ()
	{
		return lastSync;
	}

	public void setLastSync (Calendar lastSync)
	{
		this.lastSync = lastSync;
	}
	
    public Calendar getLastSyncOk ()
	{
		return lastSyncOk;
	}

	public void setLastSyncOk (Calendar lastSyncOk)
	{
		this.lastSyncOk = lastSyncOk;
	}

	/**
	 * Uses the status argument, not this object's field. Any value other than the three constants,
	 * including null, yields null.
	 */
	public String getStatusString (STATUS status, Context ctx)
    {
        return STATUS.OK.equals(status) ? ctx.getString(R.string.ok) : 
               STATUS.ERROR.equals(status) ? ctx.getString(R.string.error) : 
               STATUS.CANCEL.equals(status) ? ctx.getString(R.string.canceled) : null;
    }

	@Override
	public String getItemElement ()
	{
		// is not possible to return item name for SyncDO, because it is not input class!!
		return null;
	}

}
