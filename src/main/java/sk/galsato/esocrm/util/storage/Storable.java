/*
 * Lets an object delete, restore or store itself through a given Storage.
 */
package sk.galsato.esocrm.util.storage;

public interface Storable {
	
	public void delete(Storage storage) throws StorageException;
	
	public void restore(Storage storage) throws StorageException;
	
	public void store(Storage storage) throws StorageException;

}
