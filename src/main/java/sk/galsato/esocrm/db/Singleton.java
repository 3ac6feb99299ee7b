/*
 * Static holder for one DBAccess: the first getInstance call stores its argument, later calls keep
 * that value, and getDBAccess returns it, null before any call.
 */
package sk.galsato.esocrm.db;

public class Singleton {

   private static Singleton instance;
   private static DBAccess dbAccess;

   private Singleton(DBAccess dbAccess) {
      Singleton.dbAccess = dbAccess;
   }

   public static Singleton getInstance(DBAccess dbAccess) {
      if (Singleton.instance == null) {
         Singleton.instance = new Singleton(dbAccess);
      }
      return Singleton.instance;
   }
   
   public static DBAccess getDBAccess() {
      return Singleton.dbAccess;
   }
}
