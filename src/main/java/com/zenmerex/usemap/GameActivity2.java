/*
 * Shows a list of other apps whose install earns a reward, fetched as JSON from a server, and lets
 * the user open each one in the store or claim its reward. onCreate opens the database, reads the
 * stored user ID and starts GetADIDTask, which saves the advertising ID and then runs
 * DownloadTask. DownloadTask builds the CustomAdapter, attaches it and sets PageLoad to 1. After
 * that, onResume and the reward dialogs call reloadList, which empties the six parallel lists and
 * refills the same adapter through DownloadTask2. Tapping a row branches on its status string: it
 * either opens the store page or sends a claim through HTTPURL and then shows a success or error
 * dialog.
 */
package com.zenmerex.usemap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.yelp.android.webimageview.ImageLoader;
import com.yelp.android.webimageview.WebImageView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity2 extends Activity {
	ListView list;
	private CustomAdapter mAdapter;
	JSONObject json = null;
	String ID;
	String adid;
	
	SQLite sqlite;
	SQLiteDatabase db;

	/**
	 * Six parallel lists with one entry per row, so index i in every list describes the same app.
	 * Every add and remove must touch all six to keep them aligned, and the adapter takes its row
	 * count from mData_Icon.
	 */
	private ArrayList<String> mData_Icon = new ArrayList<String>();
	private ArrayList<String> mData_Title = new ArrayList<String>();
	private ArrayList<String> mData_ResultText = new ArrayList<String>();
	private ArrayList<String> mData_Point = new ArrayList<String>();
	private ArrayList<String> mData_Package = new ArrayList<String>();
	private ArrayList<String> mData_Status = new ArrayList<String>();
	
	/**
	 * Becomes 1 only in DownloadTask, after the adapter has been built and attached to a non-empty
	 * list. onResume checks it so that reloadList, which calls mAdapter.getCount(), does not run
	 * while mAdapter is still null.
	 */
	int PageLoad = 0;
	
	/**
	 * Keeps a row's child views in the row's tag so getView can skip findViewById when a recycled
	 * row comes back.
	 */
	static class ViewHolder {
		WebImageView img_icon;
		TextView text_title;
		TextView text_result;
		TextView text_point;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.pointgamelist);
		ImageLoader.initialize(this.getApplicationContext(), null);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		sqlite = new SQLite(GameActivity2.this);
	    
		// If getWritableDatabase throws SQLiteException, the activity falls back to a read-only
		// handle and db is still set for onDestroy.
		try{
		db = sqlite.getWritableDatabase();
		}catch (SQLiteException e) {
		db = sqlite.getReadableDatabase();
		} 
		
		// An empty string when nothing was stored, and it goes into every request URL unchanged.
		ID = GetGData();
		
		list = (ListView) findViewById(R.id.pointGameList);
		    
		// Starts the load chain. The list is first requested only from GetADIDTask.onPostExecute,
		// after the advertising ID lookup finishes or fails.
		new GetADIDTask().execute(" ");
		   
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	 
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
		    		// Status strings come from the download tasks: "0" not installed, "1"
		    		// installed and not yet rewarded, "2" already rewarded. Any other value does
		    		// nothing.
		    		if(mData_Status.get(position).equals("0"))
		    		{
		    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mData_Package.get(position)));
						startActivity(intent);
		    		}
		    		else if(mData_Status.get(position).equals("1"))
		    		{		    			
		    			SharedPreferences device_pref = getSharedPreferences("c_Device", Activity.MODE_PRIVATE);  
		    			String DeviceID = device_pref.getString("Device", null);    	
		    			String ADID = device_pref.getString("ADID", null);
		    			
		    			String AuthKey = Common.md5(ID+"YOUR_SALT");
		    			// The server answers a claim in plain text; "1" or "2" counts as granted
		    			// and anything else as refused.
		    			String URL = "http://gamelist.example/GetList.php?Type=SetPoint&ID=bok&MyPackage="+"com.zenmerex.usemap"+"&User="+ID+"&Package="+mData_Package.get(position)+"&JSON=OFF";
				
		    			HTTPURL sd = new HTTPURL();
		    			sd.setDataDownloadListener(new HTTPURL.URL_Result() {
	    				@Override
	    				public void dataDownloadedSuccessfully(String data) {
	    					if(data.equals("1") || data.equals("2"))
	    					{
	    						showPointPopup();
	    					}
	    					else
	    					{
	    						showPointPopupError();
	    					}
	    				}
			
	    				@Override
	    				public void dataDownloadFailed() {
	    				}
		    			});
		    			sd.execute(URL);            
		    		}
		    		else if(mData_Status.get(position).equals("2"))
		    		{
		    			// Already-rewarded apps also open their store page instead of claiming
		    			// again.
		    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mData_Package.get(position)));
						startActivity(intent);
		    		}	  
				}
		    });
	}
	  
	public String GetGData()
	{
		SharedPreferences pref = getApplicationContext().getSharedPreferences("c_GID", Activity.MODE_PRIVATE);			
		String G_ID = pref.getString("c_GID", "");
		return G_ID;
	}
	
	/**
	 * This dialog cannot be cancelled, so the only way out is the button, which reports the grant
	 * and reloads the list.
	 */
	public void showPointPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
        builder.setTitle("루비 500개 지급 완료");
        builder.setMessage("루비가 지급되었습니다.");
        builder.setCancelable(false);
 
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String AuthKey = Common.md5(ID+"YOUR_SALT");
    			// A second request reports the grant, keyed with Common.md5 of the user ID plus a
    			// salt; its answer is ignored.
    			String URL = "http://203.0.113.27/Server/MolaGame.php?Type=SetPoint3&ID="+ID+"&Key="+AuthKey;
			
    			HTTPURL sd = new HTTPURL();
    			sd.setDataDownloadListener(new HTTPURL.URL_Result() {
				@Override
				public void dataDownloadedSuccessfully(String data) {
				}
		
				@Override
				public void dataDownloadFailed() {
				}
    			});
    			sd.execute(URL);                       
    			
				dialog.dismiss();  
				// Reloads so the claimed row picks up its new Result from the server.
				reloadList();
            }
        });
        
        builder.show();
	}
	
	/**
	 * Unlike the success dialog this one can be cancelled, and in that case reloadList is not
	 * called.
	 */
	public void showPointPopupError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 
        builder.setTitle("지급 실패");
        builder.setMessage("지급 실패 - 이미 지급받으셨습니다.");
 
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();  
				reloadList();
            }
        });
        
        builder.show();
	}
	
	public void reloadList()
	{
		// The count is read once, and removing index 0 that many times empties each list; for
		// example, 5 rows means five removals per list.
		int Num = mAdapter.getCount();
		
		for(int i=0;i<Num;i++)
		{
			mData_Icon.remove(0);
		    mData_Title.remove(0);
		    mData_ResultText.remove(0);
		    mData_Point.remove(0);
		    mData_Package.remove(0);
		    mData_Status.remove(0);
		}
		
		// Notifies right away so the ListView shows an empty list rather than stale rows while the
		// download runs.
		mAdapter.notifyDataSetChanged();
		
		
		SharedPreferences device_pref = getSharedPreferences("c_Device", Activity.MODE_PRIVATE);  
		String DeviceID = device_pref.getString("Device", null);   
		
		String URL = "http://gamelist.example/GetList.php?Type=GetList_V2&ID=bok&User="+ID+"&MyPackage="+"com.zenmerex.usemap";
		// Uses the same request as the first load, but DownloadTask2 appends to the existing
		// adapter instead of creating a new one.
		new DownloadTask2().execute(URL);
	}
	
	/**
	 * The refill path used by reloadList. It parses the same JSON as DownloadTask but adds rows to
	 * the existing mAdapter and leaves PageLoad and the ListView's adapter alone.
	 */
	private class DownloadTask2 extends AsyncTask<String, Integer, String> {
		String data = null;

		@Override
		protected String doInBackground(String... sUrl) {
			try{
		   	   data = Common.downloadUrl(sUrl[0]);
		   	}catch(Exception e){
		   		Log.d("Background Task",e.toString());
		   	}
			// Null when the download threw, and onPostExecute then adds nothing.
			return data;
		}

		@Override
		protected void onPostExecute(String result) {  
			
			if(result != null){
				if(result.length() > 0)
				{
					try{
						json = new JSONObject(result);         
		           
						JSONArray jArr = json.getJSONArray("list");           
						int jArrCount = jArr.length();
		            
						for(int i=0;i<jArrCount;i++)
						{     
							Log.d("1","appname : "+jArr.getJSONObject(i).getString("AppName"));
							Log.d("1","Package : "+jArr.getJSONObject(i).getString("Package"));
							Log.d("1","Icon : "+jArr.getJSONObject(i).getString("Icon"));
							Log.d("1","Featured : "+jArr.getJSONObject(i).getString("Featured"));
							Log.d("1","Result : "+jArr.getJSONObject(i).getString("Result"));
			            
							// Each addItem call fires notifyDataSetChanged, but this runs on the
							// UI thread, so the list is laid out only after onPostExecute returns.
							mAdapter.addItem_Icon(jArr.getJSONObject(i).getString("Icon"));
							mAdapter.addItem_Title(jArr.getJSONObject(i).getString("AppName"));
							mAdapter.addItem_ResultText(jArr.getJSONObject(i).getString("Result"));
							// The reward label is fixed text for every row and is not read from
							// the JSON.
							mAdapter.addItem_Point("루비 500개");
							mAdapter.addItem_Package(jArr.getJSONObject(i).getString("Package"));
							// 0: not installed, 1: installed, 2: already rewarded
							int status;
							try{
								// getApplicationInfo throws NameNotFoundException when the package
								// is not on the device, and that is how installed is told apart
								// from not installed.
								getPackageManager().getApplicationInfo(jArr.getJSONObject(i).getString("Package"), 0);
								status = 1;
							}
							catch(PackageManager.NameNotFoundException e)
							{
								Log.d("1","Not Install");
								status = 0;
							}
							
							// A server Result of "0" overrides the install check; for example, an
							// installed app (1) with Result "0" ends up as 2.
							if(jArr.getJSONObject(i).getString("Result").equals("0"))
							{
								status = 2;
							}
							mAdapter.addItem_Status("" + status);
						}
					}
					catch(JSONException e) 
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * First load: builds a fresh CustomAdapter, fills it, attaches it to the ListView, then sets
	 * PageLoad so later resumes reload.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		String data = null;

		@Override
		protected String doInBackground(String... sUrl) {
			try{
		   	   data = Common.downloadUrl(sUrl[0]);
		   	}catch(Exception e){
		   		Log.d("Background Task",e.toString());
		   	}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {  

			// The adapter is created even for a null or empty result, but it is attached to the
			// list only when the body is non-empty.
			mAdapter = new CustomAdapter();
			
			if(result != null){
				if(result.length() > 0)
				{
					try{
						json = new JSONObject(result);         
		           
						JSONArray jArr = json.getJSONArray("list");           
						int jArrCount = jArr.length();
		            
						for(int i=0;i<jArrCount;i++)
						{     
							Log.d("1","appname : "+jArr.getJSONObject(i).getString("AppName"));
							Log.d("1","Package : "+jArr.getJSONObject(i).getString("Package"));
							Log.d("1","Icon : "+jArr.getJSONObject(i).getString("Icon"));
							Log.d("1","Featured : "+jArr.getJSONObject(i).getString("Featured"));
							Log.d("1","Result : "+jArr.getJSONObject(i).getString("Result"));
			            
							mAdapter.addItem_Icon(jArr.getJSONObject(i).getString("Icon"));
							mAdapter.addItem_Title(jArr.getJSONObject(i).getString("AppName"));
							mAdapter.addItem_ResultText(jArr.getJSONObject(i).getString("Result"));
							mAdapter.addItem_Point("루비 500개");
							mAdapter.addItem_Package(jArr.getJSONObject(i).getString("Package"));
							// 0: not installed, 1: installed, 2: already rewarded
							int status;
							try{
								getPackageManager().getApplicationInfo(jArr.getJSONObject(i).getString("Package"), 0);
								status = 1;
							}
							catch(PackageManager.NameNotFoundException e)
							{
								Log.d("1","Not Install");
								status = 0;
							}
							
							if(jArr.getJSONObject(i).getString("Result").equals("0"))
							{
								status = 2;
							}
							mAdapter.addItem_Status("" + status);
						}
					}
					catch(JSONException e) 
					{
						e.printStackTrace();
					}
					
					// Attached even if parsing stopped at a JSONException, so rows added before
					// the error still show.
					list.setAdapter(mAdapter);	
					
					PageLoad = 1;
				}
			}
		}
	}
	
	/**
	 * Has no storage of its own and reads and writes the activity's six lists by position. Each
	 * addItem appends to one list and notifies observers.
	 */
	private class CustomAdapter extends BaseAdapter {
		    
		private LayoutInflater mInflater;
	    
		public CustomAdapter() {
		    mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
    
		public void addItem_Icon(final String data) {  
			mData_Icon.add(data);
			notifyDataSetChanged();
	    }   
		
		public void addItem_Title(final String data) {  
			mData_Title.add(data);
			notifyDataSetChanged();
	    }   
		
		public void addItem_ResultText(final String data) {  
			mData_ResultText.add(data);
			notifyDataSetChanged();
	    }   
		
		public void addItem_Point(final String data) {  
			mData_Point.add(data);
			notifyDataSetChanged();
	    }   
		
		public void addItem_Package(final String data) {  
			mData_Package.add(data);
			notifyDataSetChanged();
	    }   
		
		public void addItem_Status(final String data) {  
			mData_Status.add(data);
			notifyDataSetChanged();
	    }   
	    
		public void addItem_Keyword(final String data) {
			
			notifyDataSetChanged();
	    }
		
		public void addSeparatorItem(String string) {   
	    }
    
		@Override
	    public int getCount() {  
			// The row count follows the icon list, so the other five lists must be at least as
			// long for getView not to go out of range.
			return mData_Icon.size();
	    }
	    
		@Override
	    public Object getItem(int position) {   
			return mData_Icon.get(position);
	    } 
	    
		@Override
	    public long getItemId(int position) {         
			return position;
	    }
	    
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	   	   
	       ViewHolder holder;
	       if(convertView == null)
	       {
	       	   holder = new ViewHolder();
	       	   convertView = mInflater.inflate(R.layout.pointitem, null);
	       	   holder.text_title = (TextView) convertView.findViewById(R.id.longtext1);
	       	   holder.text_result = (TextView) convertView.findViewById(R.id.longtext2);
	       	   holder.text_point = (TextView) convertView.findViewById(R.id.text_point);
	       	   holder.img_icon = (WebImageView) convertView.findViewById(R.id.best_img);
	       	   convertView.setTag(holder);
	       }
	       else
	       {
	       	   holder = (ViewHolder)convertView.getTag();
	       }
	       
	       holder.text_title.setText(mData_Title.get(position));	
	       // Result picks the subtitle. "1" shows a tap-to-claim prompt if the status is installed
	       // and an install prompt otherwise, "0" shows a completed message, and any other text is
	       // rendered as HTML from the server.
	       if(mData_ResultText.get(position).equals("1"))
	       {
	    	   if(mData_Status.get(position).equals("1"))
	    	   {
	    		   holder.text_result.setText("설치완료 - 이 탭을 누르면 루비 500개가 지급이 완료됩니다.");
	    	   }
	    	   else
	    	   {
	    		   holder.text_result.setText("설치를 하시면 루비 500개가 지급됩니다.(참여가능)");
	    	   }
	       }
	       else if(mData_ResultText.get(position).equals("0"))
	       {
	    	   holder.text_result.setText("참여 완료");
	       }
	       else
	       {
	    	   holder.text_result.setText(Html.fromHtml(mData_ResultText.get(position)));	 
	       }
	       
	       holder.text_point.setText(Html.fromHtml(mData_Point.get(position)));	 	       
	       holder.img_icon.setImageUrl(mData_Icon.get(position));
	      
	       return convertView;
	    }
	}
	 
	@Override
	protected void onResume(){
		Log.d("1","onResume");
		super.onResume();
		
		// Reloads on every return after the first load. For example, coming back from the store
		// after an install, the row's status turns to installed.
		if(PageLoad == 1)
			reloadList();
	}
	 
	@Override
	protected void onDestroy() {    
	    super.onDestroy();
	    db.close();
		  
	}
	    
	/**
	 * Keeps navigation inside the WebView by loading the URL itself and returning true, which
	 * marks the load as handled.
	 */
	class WebClient extends WebViewClient {
	    
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
	    }
	}
	    
	/**
	 * Fetches the advertising ID off the UI thread, as AdvertisingIdClient requires, and saves it
	 * under ADID in c_Device. Any failure is only logged.
	 */
	private class GetADIDTask extends AsyncTask<String, Integer, String> {
		String data = null;

		@Override
		protected String doInBackground(String... sUrl) {
			AdvertisingIdClient.Info adInfo = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity2.this);
				adid = adInfo.getId();
				SharedPreferences device_pref = getSharedPreferences("c_Device", Activity.MODE_PRIVATE);  
				SharedPreferences.Editor editor = device_pref.edit();  
				editor.putString("ADID", adid);			
				editor.commit(); 				
				
			} catch (IllegalStateException e) {
				Log.d("1","adid 1 "+e.getMessage());
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				Log.d("1","adid 2");
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("1","adid 3");
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				Log.d("1","adid 4");
				e.printStackTrace();
			}
			// data is never assigned here, so the result is null, and onPostExecute does not use
			// it.
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			SharedPreferences device_pref = getSharedPreferences("c_Device", Activity.MODE_PRIVATE);  
			String DeviceID = device_pref.getString("Device", null);   
			
			String URL = "http://gamelist.example/GetList.php?Type=GetList_V2&ID=bok&User="+ID+"&MyPackage="+"com.zenmerex.usemap";
			new DownloadTask().execute(URL);
		}
	}
}
