package sk.galsato.esocrm.sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import sk.galsato.esocrm.R;
import sk.galsato.esocrm.SyncActivity;
import sk.galsato.esocrm.logging.Log;
import sk.galsato.esocrm.sync.dataobjects.SyncDO;
import sk.galsato.esocrm.sync.impl.AbstractSyncModule;
import sk.galsato.esocrm.sync.impl.ProcessException;
import sk.galsato.esocrm.sync.impl.SyncRequestData;
import sk.galsato.esocrm.util.ui.MessageDialog;
import sk.galsato.esocrm.util.ui.MessageParams;
import sk.galsato.esocrm.util.ui.NotifyData;

/**
 * Synchronization thread that just doing synchronization on all modules that are
 * selected as to be synchronized
 */
public class SyncThread extends AsyncTask<Void,Void,Void> {

	/** Synchronization manager that will be responsible for synchronization */
	private SyncManager syncManager;
	
	/** Error or message handler that will handle messages for this thread */
	private SyncThreadMessageHandler messageHandler;
	
	/**
	 * Hlavní konstruktor
	 * 
	 * @param syncManager Instance správce synchronizace
	 */
	public SyncThread(SyncManager syncManager) {
		// The handler is created here rather than in doInBackground so that it binds to the looper
		// of the thread constructing the task; handleMessage then runs on that thread, which lets
		// it show dialogs.
		this.syncManager=syncManager;
		messageHandler=new SyncThreadMessageHandler();
	}
	
	/**
	 * Klonuje InputStream z "odpovedi" zo serverovej strany.
	 * Cely stream sa vycita do pomocneho pola bytov a z neho
	 * sa vytvori novy InputStream.
	 * 
	 * @param isResp InputStream objekt, ktory chci vycitat
	 * @return - vrati klonovany IS objekt
	 * @throws IOException
	 */
	private InputStream cloneInputStreamFromServer(InputStream isResp) throws IOException {
		
		// Reads until read() returns -1 in chunks of up to 1024 bytes. A 2500-byte body takes
		// three reads of 1024, 1024 and 452 bytes. The whole body is held in memory twice, once in
		// baos and once in the returned copy.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
        byte[] buffer = new byte[1024]; 
        int length = 0; 
        while ( (length = isResp.read( buffer )) > -1 ) { 
            baos.write( buffer, 0, length ); 
        } 
        baos.flush(); 
        
        //premenna len pre kontrolu xml streamu
        String xmlCheck = new String(baos.toByteArray());
        
        return new ByteArrayInputStream(baos.toByteArray());
	}
	
	/**
	 * Check whether server is online. If we are not in the same network
	 * or server is really not online, we are informed about this situation
	 * 
	 * @param serverURI - servers URI to be checked
	 * @return true if server can be contacted
	 */
	private boolean isServerOnline(URI serverURI) {
		//do not try to call to server if no URI was setup
		//server is then always offline
		if (serverURI==null) return false;
			
		boolean running=false;
		
		HttpPost postCheck = new HttpPost(serverURI);
		// The header value CHECK marks this as a reachability probe. Any HTTP response counts as
		// online, whatever its status code.
		postCheck.addHeader("moduleId","CHECK");
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		
		//Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		
		//Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout
		//for waiting for data
		HttpConnectionParams.setSoTimeout(httpParameters, 3000);
		
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		try {
			// Only a thrown exception means offline; the response itself is not inspected.
			client.execute(postCheck);
			running=true;
			
		} catch (ClientProtocolException e) {
			Log.exception(this,e);

		} catch (IOException e) {
			Log.exception(this,e);
		}
		return running;
	}
	
	/**
	 * @see android.os.AsyncTask#doInBackground()
	 * 
	 * Do synchronization of all selected modules
	 */
	@Override
	protected Void doInBackground(Void...params) {
		
		URI serverURL;
		boolean canSync=true;

		serverURL=syncManager.getSyncURL();
		
		if (serverURL==null) {
			Message msg=messageHandler.createMessage(R.string.err_nourl);
			
			messageHandler.sendMessage(msg);
			
			canSync=false;
		}
		else if (!isServerOnline(serverURL)) {
			// The URL is passed as a MessageFormat argument to fill the placeholder in
			// err_offline.
			Message msg=messageHandler.createMessage(R.string.err_offline,serverURL.toString());
			
			messageHandler.sendMessage(msg);
			
			canSync=false;
		}
		
		HttpEntity entity;
		boolean abortSync=false;
		
		HttpPost post = null;
                
		// When canSync is false, no module is contacted and no module status is written. Only the
		// pause and the final notifications run.
		if (canSync) {
		
			HttpResponse response;
			boolean sync_error=false;
			InputStream is = null;
			post = new HttpPost(serverURL);
			// get client to communicate with server
			DefaultHttpClient client = new DefaultHttpClient();
			
			// try to call server for all selected modules synchronization
			for (SyncModule moduleSync : syncManager.getModulesMarkedForSync()) {
				//if there was error during synchronization or it was canceled
				//then we dont execute next modules for synchronization
				if (sync_error || abortSync) break;
                // Offset -1 is set for every AbstractSyncModule before its requests are built for
                // this run.
                if(moduleSync instanceof AbstractSyncModule){
                    ((AbstractSyncModule) moduleSync).setRowOffSetToSync(-1);
                }
				syncManager.notify(new NotifyData("setMessage",
							null ));
				
				// One HttpPost is reused for all modules, so the previous moduleId header has to
				// be removed; otherwise the request would carry several moduleId values.
				post.removeHeaders("moduleId");		
				post.addHeader("moduleId",moduleSync.getModuleId());
				
				SyncRequestData req=moduleSync.getSyncRequestData();
					
				// Each module may split its sync into several XML requests, which are sent in
				// order over the same client.
				for (int i = 0; i < req.getCount(); i++) {
					is=null;
					try {
						String xml=req.getXmlRequest(i);
						post.setEntity(new ByteArrayEntity(xml.getBytes()));						
						response = client.execute(post);
						entity = response.getEntity();
						is = cloneInputStreamFromServer(entity.getContent());
						moduleSync.processResponse(is);
						
						//paging: request further data until the module has processed all records
						if(moduleSync.getNumberOfRowsToSync() != null){
							// Paging loop: keep requesting pages until the module reports -1 as
							// its processed record count. A cancel is checked only after each full
							// page batch.
							while (moduleSync.getProcessedRecordCount() != -1) {
								// The module builds a fresh request for the next page. It is held
								// apart from req, so the outer loop keeps going over the original
								// requests.
								SyncRequestData pageReq=moduleSync.getSyncRequestData();
								for (int j = 0; j < pageReq.getCount(); j++) {
									is = null;
									try {
										String pageXml=pageReq.getXmlRequest(j);
										post.setEntity(new ByteArrayEntity(pageXml.getBytes()));						
										response = client.execute(post);
										entity = response.getEntity();
										is = cloneInputStreamFromServer(entity.getContent());
										moduleSync.processResponse(is);
									}
									finally {
										if(is != null){
											try {
												is.close();//je potrebne bezpecne zatvarat IS
											}
											catch (IOException closeException) {
											}
										}
									}
								}
								// check whether synchronization was canceled
								if (isCancelled()){
									abortSync=true;
									break;
								}
							}
						}
						
						// check whether synchronization was canceled
						if (isCancelled()){
							abortSync=true;
							break;
						}
					}
					catch (ClientProtocolException clientException) {
						Log.exception(this,clientException);
						messageHandler.sendMessage(messageHandler.createExceptionMessage(R.string.err_sync,clientException));
						// Setting sync_error stops this module's remaining requests and, through
						// the check at the top of the loop, all later modules.
						sync_error=true;
						break;
					}
					catch (IOException ioException) {
						Log.exception(this,ioException);
						messageHandler.sendMessage(messageHandler.createExceptionMessage(R.string.err_sync,ioException));
						sync_error=true;
						break;
					}
					catch (ProcessException processException) {
						Log.exception(this,processException);
						// The server-side error text from the ProcessException is shown, instead
						// of the exception itself.
						messageHandler.sendMessage(messageHandler.createMessage(R.string.sync_detailed_error,processException.getErrorDO().errorMsg));
						sync_error=true;
						break;
					}
					catch (Exception e) {
						Log.exception(this,e);
						messageHandler.sendMessage(messageHandler.createExceptionMessage(R.string.err_sync,e));
						sync_error=true;
						break;
					}
					finally {
						// This runs after every request, including a cancel break. Each module's
						// status is therefore overwritten once per request, and the last one wins:
						// OK, ERROR or CANCEL.
						if(is != null){
							try {
								is.close();//je potrebne bezpecne zatvarat IS
							}
							catch (IOException closeException) {
							}
                        }
						
						//store result of synchronization for this module
						if (!abortSync)
						{					
							if (sync_error) syncManager.setLastSyncForModule(moduleSync, SyncDO.STATUS.ERROR);
							else syncManager.setLastSyncForModule(moduleSync,SyncDO.STATUS.OK);
						}
						else {
							//set cancel status for this module
							syncManager.setLastSyncForModule(moduleSync, SyncDO.STATUS.CANCEL);
						}
					}
				}
			}
		}
		else {
			// Short pause so the user can see the error before the dialog closes.
			sleep(1000);
		}
		
		//show message about finished synchronization
		syncManager.notify(new NotifyData("setMessage",
				new MessageParams(R.string.sync_done)));
		
		// Keeps the "done" message visible briefly before the progress dialog is closed.
		sleep(500);
		
                SyncActivity.processCRMZla(syncManager);
                
		//this will close sync progress dialog 
		syncManager.notify(new NotifyData("close"));
		//clear list of modules for synchronization
		syncManager.clearModulesForSync();

		// Releases the reused POST's connection once all modules are finished.
		if (post!=null) post.abort();
		return null;
	}
	
	/**
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 * 
	 * Update date and time for last synchronization on main screen
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		//display dates of last synchronization on main activity
		if (syncManager.getContext() instanceof SyncActivity) {
			((SyncActivity)syncManager.getContext()).displayLastSyncDate();
		}
	}
	
	/**
	 * Call sleep without throwing exception
	 * 
	 * @param milis - Time to sleep in milliseconds
	 */
	private void sleep(long milis) {
		try {
			// An interrupt only ends the sleep early; it is not propagated.
			Thread.sleep(milis);
		}
		catch (InterruptedException e) {
		}		
	}
	
	/**
	 * Message handler for this thread prepared to display messages
	 * from background thread to user
	 */
	private class SyncThreadMessageHandler extends Handler {
		/**
		 * Create exception message from given resource
		 * 
		 * @param resource - Resource with message
		 * @param exception - Exception that will be displayed in message
		 * @return Message object prepared for sending
		 */
		public Message createExceptionMessage(int resource,Exception exception) {
			Message message=obtainMessage();
			
			message.arg1=resource;
			message.obj=exception;
			
			return message;
		}
		
		/**
		 * Create a message from given resource and parameters
		 * 
		 * @param resource - Resource with message
		 * @param params - Parameters that will be included in message
		 * @return Message object prepared for sending
		 */
		public Message createMessage(int resource,Object...params) {
			Message message=obtainMessage();
			
			String strMessage=syncManager.getContext().getString(resource);
			
			// params is null only when null is passed explicitly; a call with no arguments gives
			// an empty array, which still goes through MessageFormat.
			if (params!=null) strMessage=MessageFormat.format(strMessage,params);
			
			message.obj=strMessage;
			
			return message;
		}
		
		/**
		 * Handle message to display
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Exception messages carry the resource id in arg1; plain messages carry an already
			// formatted String in obj.
			if (msg.obj instanceof Exception) {
				MessageDialog.show(syncManager.getContext(),msg.arg1,(Exception)msg.obj);
			}
			else MessageDialog.show(syncManager.getContext(),(String)msg.obj,MessageDialog.MessageDialogType.ERROR);
		}
	}
}
