package sk.galsato.esocrm.subfile;

import java.util.Set;

/**
 * Hooks a subfile calls at fixed points of its life cycle; each method marks the moment it is
 * invoked.
 */
public 
interface SubfileExtension {
    /**
     * Completes custom data prior to CR_OPEN_WRITE invocation.
     * @param customData custom data which should be completed
     */
     void completeCustomData(SubfileDataInfo customData);

    /**
     * Returns a set of IDs of columns that are mandatory (mandatory columns' values 
     * should be sent to server even if they haven't been changed).
     * @return set of required columns
     */
     Set<String> getRequiredColumns();

     /**
      * Initializes subfile extension just before passing control to a client
      */
     void init();

    /**
     * Invoked after detail open has completed, just before result subfile (or
     * choose subfile) open is invoked
     */
     void openResultsStart();

    /**
     * Reinitializes changed producers after status fetching.
     */
     void reinitProducers();
}
