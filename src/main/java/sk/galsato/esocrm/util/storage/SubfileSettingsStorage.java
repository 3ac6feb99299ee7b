/*
 * Keeps settings items in an in-memory map keyed by id and persists them to a plain text file
 * named path+id. open loads the file into the map, or starts empty when it cannot be read;
 * mutating calls update only the map and set the changed flag, and flush rewrites the whole file
 * when that flag is set. close flushes, empties the map and marks the storage closed. Most
 * operations require open to have been called first and throw StorageException otherwise.
 */
package sk.galsato.esocrm.util.storage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sk.galsato.esocrm.util.Util;

public class SubfileSettingsStorage implements Storage {
	private static final int BUFFER_SIZE = 1024;
	public static final String COLUMN_WIDTH = "COLUMN_WIDTH";
	
	/** Flag indicates of an items has been changed since it was loaded. */
	private boolean changed;
	
	/**
	 * Written on flush as a "#" comment header at the top of the file when not null.
	 */
	private String description;

	/**
	 *  A map of items which stored in the file, keyed by item id.
	 */
	private Map items;
	
	/** flag indicates if storage is open or not */
	private boolean open;

	private String id;

	private String path;
	
	public SubfileSettingsStorage(String id, String path) {
		super();
		
		this.id = id;
		this.path = path;
	}
	
	private void checkId(String id) throws StorageException {
		if (id == null) {
			throw new StorageException("Id is null");
		}
	}
	
	private void checkOpen() throws StorageException {
		if (isOpen() == false) {
			throw new StorageException("Storage not open");
		}
	}

	public void clear() throws StorageException {
		checkOpen();

		items.clear();
		changed = true;
	}

	/**
	 * Does nothing when already closed; otherwise changes are written before the map is emptied,
	 * so a failing flush throws and leaves the storage open with its data.
	 */
	public void close() throws StorageException {
		if (isOpen() == false) {
			return;
		}

		flush();
		
		items.clear();

		open = false;
	}
	
	/**
	 * Answers from the map only; the deleted flag is not consulted and the open state is not
	 * checked.
	 */
	public boolean contains(String id, boolean deleted) {
		return items.containsKey(id);
	}


	public void delete(String id) throws StorageException {
		checkOpen();
		checkId(id);

		items.remove(id);
		changed = true;
	}
	
	/**
	 * Each id goes through delete(String), so the open and null-id checks apply per entry and a
	 * failure stops partway with earlier ids already removed.
	 */
	public void delete(List ids) throws StorageException {
      if (ids == null) {
         throw new StorageException("Items is null");
      }
      
      for (int i = 0, size = ids.size(); i < size; i++) {
         delete((String)ids.get(i));
      }
      this.changed = true;
   }


	/**
	 * Keys are collected first and removed in a second pass, since removing from the map while
	 * iterating its key set would fail. Matching is a plain startsWith, so "a.b" also matches
	 * "a.bc".
	 */
	public void deleteStartingWith(String id) throws StorageException {
		checkOpen();
		checkId(id);

		ArrayList tmp = new ArrayList();
		
		for (Iterator i = items.keySet().iterator(); i.hasNext(); ) {
			String key = (String)i.next();
			
			if (key.startsWith(id)) {
				tmp.add(key);
			}
		}
		
		// since items can be been stored only unique,
		// we can just use key to delete item from items
		
		for (int i = 0, size = tmp.size(); i < size; i++) {
			delete((String)tmp.get(i));
		}
		
		changed = true;
	}
	
	 /**
	  * Skips all file work when nothing changed since the last load or flush. Otherwise the
	  * current file is renamed to path+id+".old" and a new file is written with every item in the
	  * map, not only changed ones; the flag is cleared only after success.
	  */
	 public void flush() throws StorageException {
		if (this.changed == false) {
			return;
		}

		File oldFile = new File(path+id);
		if (oldFile.exists()) {		
			oldFile.renameTo(new File(path+id+".old"));
		}

		// create storage file
		BufferedWriter fileWriter = null;
		try {
			// open a file, write buffered
			fileWriter = new BufferedWriter(new FileWriter(path+id), BUFFER_SIZE);
			
			// write header
			if (description != null)
			{
				fileWriter.write("#\n# ");
				fileWriter.write(description);
				fileWriter.write("\n#\n");
			}

			// write changed items into a file
			saveStorableItemsMap(fileWriter, items);
			
			// close output file
			fileWriter.close();
		} catch (Exception ioe) {
			// Any failure, including a RuntimeException from saveStorableItemsMap, closes the
			// writer quietly and becomes a StorageException with changed still set, so a later
			// flush writes again.
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception ex) {
					// ignore any exception
				}
			}
			throw new StorageException("Close failed");
		}

		// reset changed flag
		this.changed = false;
	}




    public boolean isOpen() throws StorageException {
		return open;
	}
	
   /**
    * A second open without close is rejected. A file that cannot be read, such as a missing one,
    * gives an empty map rather than an error; a read failure is logged and rethrown with the
    * storage still closed.
    */
   public void open() throws StorageException {
   	if (isOpen() == true) {
   		throw new StorageException("Already open");
   	}
   	
		File storeFile = new File(path+id);
		
		if (storeFile.canRead()) {
			this.items = new HashMap();
			// open a file, read buffered
			BufferedReader fileReader = null;
			try {
				// open input buffered stream
				fileReader = new BufferedReader(new FileReader(storeFile), BUFFER_SIZE);
				
				// read all lines from a file
				loadStorableItemsMap(fileReader,items);
				fileReader.close();
			} catch (Exception ex) {
				Util.logException(this, ex);
				if (fileReader != null) {
					try {
						fileReader.close();
					} catch (Exception ioe) {
						// ignore all exceptions
					}
				}
				throw new StorageException("Open failed"+ex);
			}
		} else {
			this.items = new HashMap();
		}

		open = true;
   }

	/**
	 * Returns a copy, so changing the result does not alter the map until it is stored again.
	 */
	public StorableItem restore(String id) throws StorageException {
		checkOpen();
		checkId(id);

		StorableItem res = (StorableItem)items.get(id);

		return (res != null) ? new StorableItem(res) : null;		
    }
   
	
	/**
	 * Keeps one entry per id in request order, with null for absent ids;
	 * StoragePrefixHelper.restore(List) depends on this alignment.
	 */
	public List restore(List ids) throws StorageException {
		List result;

		if (items == null) {
			throw new StorageException("Items is null");
		}
		
		result = new ArrayList();
		
		for (int i = 0, size = ids.size(); i < size; i++) {
			result.add(restore((String)ids.get(i)));
      }
         
		return result;
	}
   

	public Storable restore(Storable storable) throws StorageException {
		storable.restore(this);

		return storable;
	}

	/**
	 * Unlike restore(String), returns the map's own instances rather than copies, in no defined
	 * order.
	 */
	public List restoreStartingWith(String id) throws StorageException {
		checkOpen();
		checkId(id);

		List result = new ArrayList();
		
		for (Iterator i = items.keySet().iterator(); i.hasNext(); ) {
			String key = (String)i.next();
			
			if (key.startsWith(id)) {
				result.add(items.get(key));
			}
		}
		
		return result;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void store(String id, String value) throws StorageException {
		checkOpen();
		
		if (id == null) {
			throw new StorageException("ItemId is null");
		}
		
		StorableItem item = new StorableItem(id, value);
		
		String itemId = item.getId();

		// since items can contain just unique objects, 
		// we can use itemId as key
		
		items.put(itemId, item);
		
		changed = true;
	}

	/**
	 * Each element must be a StorableItem; a null element makes store(StorableItem) throw, leaving
	 * earlier elements stored.
	 */
	public void store(List items) throws StorageException {
		if (items == null) {
			throw new StorageException("Items is null");
		}
		
		for (int i = 0; i < items.size(); i++) {
			this.store((StorableItem)items.get(i));
		}
		
		changed = true;
	}

	public void store(Storable storable) throws StorageException {
		storable.store(this);
	}

	/**
	 * Stores a copy, so later changes to the caller's item do not reach the map; an existing item
	 * with the same id is replaced.
	 */
	public void store(StorableItem item) throws StorageException {
		checkOpen();
		
		if (item == null) {
			throw new StorageException("Item is null");
		}

		if (item.getId() == null) {
			throw new StorageException("Id is null");
		}

		StorableItem clonedItem = new StorableItem(item);

		String itemId = clonedItem.getId();

		// since items can contain just unique objects, 
		// we can use itemId as key

		StorableItem oldItem = (StorableItem)items.put(itemId, clonedItem);

      changed = true;
	}

	/**
	 * Writes one line per item as the id, a colon, then the values joined by commas: id "w" with
	 * values "10" and "20" gives "w:10,20", and an item with no values gives "w:". The writer is
	 * closed here.
	 */
	private void saveStorableItemsMap(BufferedWriter fileWriter,Map items)
	{
		String rowStr;
		StorableItem item;
		
 		try
 		{
			for (Iterator it=items.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry = (Map.Entry) it.next();
				rowStr = (String) entry.getKey() + ":";
				item = (StorableItem) entry.getValue();
				for (int i=0; i<item.getValuesCount(); i++) {				
					if (i > 0) {
						rowStr += ",";
					}
					rowStr += item.getValue(i);
				}
				fileWriter.write(rowStr);
				fileWriter.newLine();
			}
			
			fileWriter.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		
	}
	
	private void loadStorableItemsMap(BufferedReader fileReader, Map items)
	{
		StorableItem item;
		String rowStr;
		
		ArrayList valuesList;
		try
		{
			// Header lines starting with "#" are skipped. Reading stops at the first empty line or
			// the first other line without a colon, and every line after that is ignored.
			while (((rowStr = fileReader.readLine()) != null) && !"".equals(rowStr) &&
				(rowStr.indexOf(":")>=0 || rowStr.startsWith("#")))
			{
				if (rowStr.startsWith("#")) {
					continue;
				}
				// Text after the first colon is split on commas, so "w:10,20" gives values "10"
				// and "20", while "w:" reads back as one empty-string value; the id is the text
				// before that colon.
				valuesList = new ArrayList(Arrays.asList((rowStr.substring(rowStr.indexOf(":")+1)).split(",")));
				item = new StorableItem(rowStr.substring(0, rowStr.indexOf(":")),valuesList);
				items.put(rowStr.substring(0, rowStr.indexOf(":")),item);
			}
		}
		catch (IOException e)
		{
			// A read error is printed and swallowed, so open proceeds with whatever lines were
			// read before it.
			e.printStackTrace();
		}
	}

	public String toString() {
	   return "FileStorage "+path+id;
	}
}
