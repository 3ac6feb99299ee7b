/*
 * Callback that DiscardDataTask invokes on the UI thread when it finishes.
 */
package sk.galsato.esocrm.asynctask;

public interface DiscardDataCallbackListner {
    public void onPostExecute();
}
