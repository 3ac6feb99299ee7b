/*
 * Contract for actions run on a detail view; getException reports a failure and isDTRequired tells
 * whether a data transfer is needed.
 */
package sk.galsato.esocrm.detail.handlers;

import java.io.Serializable;

import sk.galsato.esocrm.detail.DataTransfer;
import sk.galsato.esocrm.views.DetailView;

public interface DTHandler extends Serializable {
        
    public void handle(DataTransfer transfer, DetailView view);
    public Exception getException();
    public boolean isDTRequired();
        
}
