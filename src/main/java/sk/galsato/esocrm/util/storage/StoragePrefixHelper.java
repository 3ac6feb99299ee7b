/*
 * Gives a Storage view scoped to one dotted id prefix, so callers use short ids while the storage
 * sees prefix.id keys. Writes go under the current prefix; reads fall back to an optional old
 * prefix when nothing is found under the current one, and items found there come back renamed to
 * current-prefix ids. Deletes act on both prefixes. Both prefixes are kept without a trailing dot,
 * and the helper joins them to ids with a single dot. The helper never opens the storage itself,
 * so it must be open before any call that reaches it.
 */
package sk.galsato.esocrm.util.storage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import sk.galsato.esocrm.exp.ExpUtil;
import sk.galsato.esocrm.exp.Expression;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.util.StringUtil;

public class StoragePrefixHelper {
	private Storage _storage;
	private String _prefix;
	private String _oldPrefix;
   
   public StoragePrefixHelper(Storage storage, String prefix, String oldPrefix) {
      _storage = storage;
      _prefix = adjustPrefix(prefix);
      _oldPrefix = adjustPrefix(oldPrefix);
   }

   /**
    * Strips one trailing dot, so "a.b." and "a.b" both become "a.b"; null passes through
    * unchanged.
    */
   private String adjustPrefix(String prefix) {
      if (prefix != null && prefix.endsWith(".")) {
         prefix = prefix.substring(0, prefix.length()-1);
      }
      
      return prefix;
   }

   public StoragePrefixHelper(Storage storage, String prefix) {
      this(storage, prefix, null);
   }
   
   /**
    * Removes every key under "prefix." and then the bare prefix key; matching on the dotted form
    * keeps a sibling such as "prefixX.y" from being deleted. The same is done for the old prefix
    * when one is set.
    */
   public void deleteAll() throws StorageException {
      _storage.deleteStartingWith(appendDot(_prefix));
      _storage.delete(_prefix);
      
      if (_oldPrefix != null) {
         _storage.deleteStartingWith(appendDot(_oldPrefix));
         _storage.delete(_oldPrefix);
      }
   }
   private String appendDot(String prefix) {
      return prefix + ".";
   }

   public void delete(String id) throws StorageException {
      _storage.delete(prefixId(id, _prefix));
      if (_oldPrefix != null) {
         _storage.delete(prefixId(id, _oldPrefix));
      }
   }
	
	/**
	 * Reads the item stored under the bare prefix, since an empty id maps to the prefix itself.
	 */
	public StorableItem restore() throws StorageException {
		return restore("");
	}

	/**
	 * Only a miss under the current prefix triggers a lookup under the old one, and a hit there is
	 * renamed to the current-prefix id; the renamed item is not written back.
	 */
	public StorableItem restore(String id) throws StorageException {
      String prefixedId = prefixId(id, _prefix);
      StorableItem result = _storage.restore(prefixedId);
      
      if (_oldPrefix != null && result == null) {
         String oldPrefixedId = prefixId(id, _oldPrefix);
         result = _storage.restore(oldPrefixedId);
         result = updateItemId(result, prefixedId);
      }
      
		return result;
	}

	/**
	 * Sets the id on the item itself and passes null through unchanged.
	 */
	private StorableItem updateItemId(StorableItem item, String id) {
	   if (item != null) {
	      item.setId(id);	      
	   }
	   return item;
   }

   /**
    * Relies on the storage returning one entry per requested id in the same order, with null for
    * misses, so index i links a result to its id. The old id is rebuilt by swapping the prefix:
    * "p.width" minus the length of p leaves ".width", giving "old.width".
    */
   public List restore(List ids) throws StorageException {
      List prefixedIds = prefixIds(ids, _prefix);
      List result = _storage.restore(prefixedIds);
      
      if (_oldPrefix != null) {
         for (int i = 0; i < result.size(); i++) {
            Object item = result.get(i);
            if (item == null) {
               String id = (String)prefixedIds.get(i);
               StorableItem oldItem = _storage.restore(_oldPrefix
                     + id.substring(_prefix.length()));
               if (oldItem != null) {
                  oldItem = updateItemId(oldItem, id);
                  result.set(i, oldItem);
               }
            }
         }
      }
      return result;
   }
	
	/**
	 * Gathers every item under "prefix." plus the root item under the bare prefix. The old prefix
	 * is consulted only when this yields nothing at all, so data under both prefixes is never
	 * merged; old items come back as renamed copies.
	 */
	public List restoreAll() throws StorageException {
      String pdp = appendDot(_prefix);
      Log.fine(this, "restoringAll using prefix=" + pdp);
      
		List result = _storage.restoreStartingWith(pdp);
		
		Log.fine(this, "restored list using prefix=" + result);
		
		StorableItem rootItem = _storage.restore(_prefix);
		if (rootItem != null) {
			if (result == null) {
				result = new ArrayList(1);
			}
			
			result.add(rootItem);
		}
		
		if (_oldPrefix != null &&  (result == null || result.isEmpty())) {
		   result = _storage.restoreStartingWith(appendDot(_oldPrefix));
		   rootItem = _storage.restore(_oldPrefix);
		   if (rootItem != null) {
		      if (result == null) {
		         result = new ArrayList(1);
		      }
		      result.add(rootItem);
		   }
		   if (result != null && result.size() > 0) {
		      result = updateItemsId(result);
		   }
		}
		
		return result;
	}
	
	/**
	 * Replaces the old-prefix head of each id with the current prefix, working on copies so the
	 * storage's instances keep their ids: with old "s.OLD" and current "s.NEW", "s.OLD.width"
	 * becomes "s.NEW.width". Null entries stay null.
	 */
	private List updateItemsId(List items) {
	   if (items != null) {
	      int oldPrefLen = _oldPrefix.length();
	      List updated = new ArrayList(items.size());
	      for (int i = 0; i < items.size(); i++) {
	         StorableItem item = (StorableItem)items.get(i);
	         if (item != null) {
	            String itemId = item.getId();
	            item = new StorableItem(item);
	            item.setId(_prefix + itemId.substring(oldPrefLen));
	         }
	         updated.add(item);
	      }
	      return updated;
      }
      return items;
   }

   /**
    * Stores a copy with a prefixed id, leaving the caller's item unchanged; a null item is
    * ignored.
    */
   public void store(StorableItem item) throws StorageException {
      if (item != null) {
         _storage.store(prefixId(item, _prefix));   
      }
   }
   
   public void store(String id, String value) throws StorageException {
      _storage.store(prefixId(id, _prefix), value);
   }
   
   public void store(List items) throws StorageException {
      _storage.store(prefixItemsIds(items, _prefix));
   }
   
   /**
    * With prefix "s.A", both "width" and ".width" give "s.A.width", while an id that
    * StringUtil.isNullOrEmpty accepts gives "s.A" itself.
    */
   private String prefixId(String id, String prefix) {
      if (StringUtil.isNullOrEmpty(id)) {
         return prefix;
      }
      
      return prefix + (id.startsWith(".") ? id : "." + id);
   }

   private StorableItem prefixId(StorableItem item, String prefix) {
      if (item != null) {
         StorableItem i = new StorableItem(item);
         i.setId(prefixId(item.getId(), prefix));
         return i;
      }
      return item;
   }

   private List prefixIds(List ids, String prefix) {
      if (ids != null) {
         List pIds = new ArrayList(ids.size());
         for (int i = 0; i < ids.size(); i++) {
            pIds.add(prefixId((String) ids.get(i), prefix));
         }
         return pIds;
      }
      return ids;
   }

   private List prefixItemsIds(List items, String prefix) {
      if (items != null) {
         List pItems = new ArrayList(items.size());
         for (int i = 0; i < items.size(); i++) {
            pItems.add(prefixId((StorableItem) items.get(i), prefix));
         }
         return pItems;
      }
      return items;
   }

   public void setOldPrefix(String oldPrefix) {
      _oldPrefix = adjustPrefix(oldPrefix);
   }

   public void setPrefix(String prefix) {
      _prefix = adjustPrefix(prefix);
   }
   
   public String getPrefix() {
      return _prefix;
   }
   public String getOldPrefix() {
      return _oldPrefix;
   }

   public void setStorage(Storage storage) {
      _storage = storage;
   }
   
   /**
    * Its empty id maps to the bare prefix when stored through this helper, so this item becomes
    * the prefix's root entry.
    */
   public StorableItem getRootStorableItem() {
      return new StorableItem("");
   }   
   
   private Expression restoreExpression(StorableItem item) 
      throws SAXException, ParserConfigurationException, IOException {
      return ExpUtil.restoreExpression(item, appendDot(_prefix));
   }

   /**
    * Converts each restored item with ExpUtil using the dotted prefix; an item that fails to
    * convert is logged and skipped, so the result can be shorter than the item list. Returns an
    * empty list rather than null.
    */
   public List restoreAllAsExpressions() throws StorageException {
      List list = restoreAll();
      if (list == null) {
         return new ArrayList();
      }
      
      int c = list.size();
      List expList = new ArrayList(c);
      for (int i = 0; i < c; i++) {
         StorableItem item = (StorableItem)list.get(i);
         try {
            Expression exp = restoreExpression(item);
            expList.add(exp);
         } catch (Exception e) {
            Log.exception(this, e);
         }
      }
      return expList;
   }
}
