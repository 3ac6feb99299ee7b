/*
 * Wraps one of the three Storage level codes in an object, with one shared constant per level and
 * tests for which level it holds.
 */
package sk.galsato.esocrm.util.storage;

import java.io.Serializable;

public class StorageLevel implements Serializable {
   public static final StorageLevel FOR_USER = new StorageLevel(Storage.STORAGE_LEVEL_USER);
   public static final StorageLevel FOR_GROUP = new StorageLevel(Storage.STORAGE_LEVEL_GROUP);
   public static final StorageLevel FOR_ALL = new StorageLevel(Storage.STORAGE_LEVEL_ALL);
   
   private int _level;
   
   /**
    * The constructor is private, so FOR_USER, FOR_GROUP and FOR_ALL are the only instances;
    * checkValid rejects any other code with IllegalArgumentException.
    */
   private StorageLevel(int level) {
      checkValid(level);
      
      _level = level;
   }
   
   private static void checkValid(int level) {
      if (level == Storage.STORAGE_LEVEL_USER || level == Storage.STORAGE_LEVEL_GROUP ||
            level == Storage.STORAGE_LEVEL_ALL) {
         return;
      }
      
      throw new IllegalArgumentException("Invalid storage level: " +level);
   }
   
   public boolean isForAll() {
      return _level == Storage.STORAGE_LEVEL_ALL;
   }
   
   public boolean isForGroup() {
      return _level == Storage.STORAGE_LEVEL_GROUP;
   }
   
   public boolean isForUser() {
      return _level == Storage.STORAGE_LEVEL_USER;
   }
}
