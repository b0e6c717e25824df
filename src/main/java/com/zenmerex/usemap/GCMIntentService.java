/*
 * Handles push messages from GCM. Each message copies its data1 and data2 extras into Common's
 * shared fields. When data1 is longer than one character, the device vibrates and posts a
 * notification that opens AppActivity. Registration stores the push id in the c_Device preferences
 * under Device, where GameActivity later reads it. It also sends the id to a server in a
 * background task, together with the Android id, the c_GID and REF preferences, and
 * Common.m_Country. Errors and unregistration are only logged.
 */
package com.zenmerex.usemap;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String tag = "GCMIntentService";
    private static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
 
    /**
     * The platform creates services through a no-argument constructor, so this one passes the
     * fixed sender id to the base class.
     */
    public GCMIntentService() {
        this(PROJECT_ID);
    }
 
    public GCMIntentService(String projectId) {
        super(projectId);
    }
    
    @Override
    protected void onMessage(Context context, Intent intent) {
    	
    	Bundle bData;
    	bData= intent.getExtras();
    	String sVal="";
    	// Every extra is visited, but only the keys data1 and data2 are kept; any other key is
    	// read and ignored.
    	for(String key: bData.keySet())
    	{
    		String value=bData.get(key).toString();
    		if(key.equals("data1")) {
    			Common.c_NotiMessage=value;
    			sVal=value;
    		}
    		if(key.equals("data2")) Common.c_NotiMessage2=value;
    	}
    	
    	// If data1 is missing, sVal stays empty. If data1 has a single character, sVal has length
    	// 1. Either way no alert is raised, though the Common fields keep what was copied above.
    	if(sVal.length()<=1) return;
   	
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
    	String topclass=am.getRunningTasks(10).get(0).topActivity.getClassName();
	    	
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		    // In this pattern the first 150 ms is off, then 400 ms on, then 150 ms off; -1 plays
		    // it once without repeating.
		    vibrator.vibrate(new long[] { 150, 400, 150 }, -1);
	    	
			new Thread(new Runnable() {
				public void run() {
				handler.sendEmptyMessage(0);
				}
			}).start();
	    	
		    @SuppressWarnings("deprecation")
			Notification notification = new Notification(R.drawable.icon,
		    		Common.c_NotiMessage, System.currentTimeMillis());
	
		    // Set the default notification options
		    notification.defaults |= Notification.DEFAULT_SOUND;
		    
		    // Posting again under the same id while the notification is still shown updates it
		    // without another sound.
		    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		    
		    // The notification is removed when the user taps it.
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
			Intent notificationIntent = new Intent(this, AppActivity.class);
			// If AppActivity is already in the task, the activities above it are closed instead of
			// stacking a new copy.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent i = PendingIntent.getActivity(this, 0,  notificationIntent, 0);
			

			NotificationManager notificationManager = (NotificationManager)
		    this.getSystemService(Context.NOTIFICATION_SERVICE);		
			notification.contentIntent = i;
			// Because the id is always 0, each new message replaces the previous notification
			// rather than adding one.
			notificationManager.notify(0, notification);
    	    
    }
 
    @Override
    protected void onError(Context context, String errorId) {
        Log.d("1", "onError. errorId : " + errorId);
    }
 
    @Override
    protected void onRegistered(Context context, String regId) {
    	register(context, regId);
    }

    /** Registers the push id with the server and keeps it as pref c_Device/Device. */
    static void register(Context context, String regId) {
    	
    	String androidId =Settings.Secure.getString(
    		    context.getContentResolver(),
    		    Settings.Secure.ANDROID_ID
    		);
    	
		SharedPreferences rprefs = context.getSharedPreferences("REF", Context.MODE_PRIVATE);
		// An empty string is sent when no REF value has been stored.
		String mref= rprefs.getString("REF", "");
    	
		//URL 구성
		String address = "http://203.0.113.10/BokChi/Version_Field.php?Game=usemap&Device="+regId+"&UID="+context.getSharedPreferences("c_GID", Context.MODE_PRIVATE).getString("c_GID", "")+"&ANDROID="+androidId+"&Country="+Common.m_Country+"&Ref="+mref;
		new VersionTask().execute(address);
        
		
        Log.d("1", "onRegistered. regId : " + regId);
        
        SharedPreferences c_Device = context.getSharedPreferences("c_Device", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor_Device = c_Device.edit();
		// commit writes synchronously, so the push id is in place before GameActivity builds its
		// list and point requests from this key.
		editor_Device.putString("Device", regId);
		editor_Device.commit();
    }
 
    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.d("1", "onUnregistered. regId : " + regId);
    }
 
    public void showToastForAlarm(final Context context) {
    }
    
	private Handler handler = new Handler() {		
        @Override
        public void handleMessage(Message msg) {
        }
    };
    
    /**
     * doInBackground returns null when Common.downloadUrl throws, because data keeps its initial
     * null.
     */
    private static class VersionTask extends AsyncTask<String, Integer, String> {
    	String data=null;
        @Override
        protected String doInBackground(String... urls) {
      	  
                try{
                      data = Common.downloadUrl(urls[0]);
                 }catch(Exception e){
                      Log.d("Background Task",e.toString());
                 }
                return data;
        }
        @Override
        protected void onPostExecute(String result) {
                 if(result!=null&&result.length()>0){
                 }
        }
    }
}
