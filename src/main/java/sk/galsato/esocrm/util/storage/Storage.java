package sk.galsato.esocrm.util.storage;

import java.util.List;

/**
 * Keyed store of StorableItems; every operation except close expects open() to have been called
 * first.
 */
public interface Storage {
	
   public static final String DATE_PATTERN  = "dd.MM.yyyy";
   /**
    * The constants STANDART and DATE_PATTERN are declared here but are not used by the classes
    * shown.
    */
   public static final String STANDART      = "$standart";
   
   /**
	 *  Storage level - level for a single user.
	 */
    
    public static final int STORAGE_LEVEL_USER = 0;
	
	/**
	 * Storage level - level for a group of users, between the user level and the all-users level.
	 */
	public static final int STORAGE_LEVEL_GROUP = 1;

	/**
	 *  Storage level - level for all users - enduser.
	 */
	public static final int STORAGE_LEVEL_ALL = 2;
	
	
   /**
    * Deletes all items.
    *
    * @exception StorageException If storage is not open or an error occured.
    */
	public void clear() throws StorageException;

   /**
    * Closes this storage. If it was already closed, does not perform any
    * action.
    *
    * @exception StorageException Thrown when an error occured.
    */
	public void close() throws StorageException;
   
   /**
    *  Checks if this storage contains an item specified by id.
    *
    *  @param id Id to be checked.
    *  @return Returns <code>true</code> if the storage contains an item
    *          with specified id, <code>false</code> otherwise.
    *  @exception StorageException If storage is not open or an error occured.
    */
	public boolean contains(String id, boolean deleted) throws StorageException;
   
   /**
    * Deletes an item specified by id.
    *
    * @param id Item id to be deleted.
    *
    * @exception StorageException If storage is not open or an error occured.
    */
   public void delete(String id) throws StorageException;

   /**
    * Deletes every id in the list, one at a time.
    */
   public void delete(List ids) throws StorageException;
   
   /**
    * Deletes every item whose id begins with the given text, so the text acts as a prefix.
    */
   public void deleteStartingWith(String id) throws StorageException;
   
   public void flush() throws StorageException;
	
    /**
	 *  Open this storage. Before using a storage it must be open.
	 */

    public void open() throws StorageException;

	public StorableItem restore(String id) throws StorageException;
   
   /**
    * Returns one entry per requested id, in the same order; an id that has no item gives null at
    * its position.
    */
   public List restore(List ids) throws StorageException;
   
	public Storable restore(Storable storable) throws StorageException;

	public List restoreStartingWith(String id) throws StorageException;
	
	public void store(String id, String value) throws StorageException;

    public void store(List items) throws StorageException;
   
	public void store(Storable storable) throws StorageException;

	public void store(StorableItem item) throws StorageException;
}
