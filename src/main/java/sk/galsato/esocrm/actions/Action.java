/*
 * Command contract: each implementation runs one action from a string argument.
 */
package sk.galsato.esocrm.actions;

public interface Action {

    public void execute(String args);

}
