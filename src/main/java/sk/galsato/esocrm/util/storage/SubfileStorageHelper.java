/*
 * Builds StoragePrefixHelper instances whose prefix is a category name joined to a subfile's id;
 * the subfile's predecessor id, when present, supplies the old prefix so entries saved for the
 * predecessor are still found.
 */
package sk.galsato.esocrm.util.storage;

import sk.galsato.esocrm.subfile.SubfileInfo;
import sk.galsato.esocrm.util.StringUtil;

public class SubfileStorageHelper {
	/**
	 * Describes one category: the leading name, an optional trailing segment, and whether the
	 * subfile id is upper-cased.
	 */
	private static class StoragePrefixInfo {
		String _prefix;
		String _suffix;
		boolean _subfileIdToUpperCase;
		
		public StoragePrefixInfo(String prefix, boolean subfileIdToUpperCase) {
			this(prefix, "", subfileIdToUpperCase);
		}
		
		public StoragePrefixInfo(String prefix, String suffix, boolean subfileIdToUpperCase) {
			_prefix = prefix;
			_suffix = suffix;
			_subfileIdToUpperCase = subfileIdToUpperCase;
		}
		
		public String getSubfileIdPrefix() {
			return _prefix;
		}
		
		public String getSubfileIdSufix() {
			return _suffix;
		}
		
		public boolean isSubfileIdToUpperCase() {
			return _subfileIdToUpperCase;
		}
	}
	
	/**
	 * Settings upper-case the subfile id, while filters and sublists keep it as given.
	 */
	private static final StoragePrefixInfo SETTINGS_PREFIX_INFO = 
		new StoragePrefixInfo("subfileSettings", true);
	
	private static final StoragePrefixInfo FILTERS_PREFIX_INFO = 
		new StoragePrefixInfo("subfileFilters", false);
	 
   private static final StoragePrefixInfo SUBLISTS_PREFIX_INFO =
      new StoragePrefixInfo("sublists", false);
   
   private static final StoragePrefixInfo PRINT_SETTINGS_PREFIX_INFO = 
		new StoragePrefixInfo("subfileSettings", "printSettings", true);

	public static StoragePrefixHelper getSettingsStorageHelper(Storage storage,
			SubfileInfo subfileInfo) {
		return getStorage(storage, subfileInfo, SETTINGS_PREFIX_INFO);
	}
	
	public static StoragePrefixHelper getFiltersStorageHelper(Storage storage, SubfileInfo subfileInfo) {
		return getStorage(storage, subfileInfo, FILTERS_PREFIX_INFO);
	}
	
	public static StoragePrefixHelper getSublistsStorageHelper(Storage storage, SubfileInfo subfileInfo) {
      return getStorage(storage, subfileInfo, SUBLISTS_PREFIX_INFO);
   }

   /**
    * The old prefix follows the same category rules as the new one, so only the id part differs.
    */
   private static StoragePrefixHelper getStorage(Storage storage, SubfileInfo subfileInfo, StoragePrefixInfo pInfo) {
		String prefix = getCompletePrefix(subfileInfo.getId(), pInfo);

      StoragePrefixHelper helper = new StoragePrefixHelper(storage, prefix);
      String predecessorId = subfileInfo.getPredecessorId();
      if (predecessorId != null) {
         String oldPrefix = getCompletePrefix(predecessorId, pInfo); 
         helper.setOldPrefix(oldPrefix);
      }
      return helper;
   }

   /**
    * For settings and id "abc" this gives "subfileSettings.ABC"; filters keep case, giving
    * "subfileFilters.abc"; a non-empty suffix adds one more segment, as in
    * "subfileSettings.ABC.printSettings".
    */
   private static String getCompletePrefix(String id, StoragePrefixInfo pInfo) {
		StringBuffer prefix = new StringBuffer();
		prefix.append(pInfo.getSubfileIdPrefix());
      prefix.append(".");
		prefix.append(pInfo.isSubfileIdToUpperCase() ? id.toUpperCase() : id);
		if (!StringUtil.isNullOrEmpty(pInfo.getSubfileIdSufix())) {
		   prefix.append(".");
		   prefix.append(pInfo.getSubfileIdSufix());
		}
   
		return prefix.toString();
	}
}
