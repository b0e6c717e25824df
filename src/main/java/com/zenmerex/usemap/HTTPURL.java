/*
 * Downloads one URL off the UI thread through Common.downloadUrl and reports on the UI thread to
 * the listener set by setDataDownloadListener. The listener must be set before execute, because
 * onPostExecute calls it without a null check.
 */
package com.zenmerex.usemap;

import android.os.AsyncTask;

public class HTTPURL extends AsyncTask<String, Integer, String> {
	
	String data = null;
	URL_Result dataDownloadListener;

	public void setDataDownloadListener(URL_Result dataDownloadListener) {
	      this.dataDownloadListener = dataDownloadListener;
	}

	public interface URL_Result {
		public abstract void dataDownloadedSuccessfully(String data);
		public abstract void dataDownloadFailed();
	}
	    
	@Override
	protected String doInBackground(String... sUrl) {
	    
		try {
		    data = Common.downloadUrl(sUrl[0]);
		} catch (Exception e) {
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {   
		// An empty body still counts as success; only a thrown exception, which leaves data null,
		// selects the failure callback.
		if (result != null) {	            
			dataDownloadListener.dataDownloadedSuccessfully(result);
	    } else {
	    	dataDownloadListener.dataDownloadFailed();
	    }
	}  
}
