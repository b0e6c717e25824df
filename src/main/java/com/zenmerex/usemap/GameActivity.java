/*
 * Shows a list of other apps that reward points, and lets the user claim a reward. onCreate reads
 * the user ID from the local SQLite store, then GetADIDTask looks up the advertising id off the
 * main thread. When that finishes it starts DownloadTask, which parses the list into a new
 * CustomAdapter and sets PageLoad to 1. Tapping a row opens a store page or sends a SetPoint
 * request, whose confirmation popup reloads the list. Coming back to the activity after the first
 * load also reloads it, through reloadList and DownloadTask2.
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
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.yelp.android.webimageview.ImageLoader;
import com.yelp.android.webimageview.WebImageView;

import java.io.IOException;
import java.util.ArrayList;

public class GameActivity extends Activity {

	ListView list;
	
	private CustomAdapter mAdapter;
	
	/**
	 * These seven lists are parallel: index i in each one describes the same row. getCount uses
	 * only mData_Icon, while getView and the click handler read every list at that index.
	 */
	private ArrayList<String> mData_Icon=new ArrayList<String>();
	private ArrayList<String> mData_Title=new ArrayList<String>();
	private ArrayList<String> mData_ResultText=new ArrayList<String>();
	private ArrayList<String> mData_Point=new ArrayList<String>();
	private ArrayList<String> mData_Package=new ArrayList<String>();
	private ArrayList<String> mData_Status=new ArrayList<String>();
	private ArrayList<String> mData_Keyword=new ArrayList<String>();
	
	SQLite sqlite;
	SQLiteDatabase db;
	String ID;
	String adid;
	/**
	 * PageLoad is set to 1 only after the first list has been attached. This keeps onResume from
	 * calling reloadList, which uses mAdapter, before the adapter exists.
	 */
	int PageLoad=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pointgamelist);
		ImageLoader.initialize(getApplicationContext(), null);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		sqlite = new SQLite(GameActivity.this);
		try {
			// If the writable database cannot be opened, the readable one is used so the ID query
			// below still runs.
			db = sqlite.getWritableDatabase();
		}catch(SQLiteException ex) {
			db = sqlite.getReadableDatabase();
		}
		
		// This ID goes into every server URL and is the input to the SetPoint key hash.
		ID=sqlite.SelectStringQuery(db,"select ID from GameData");
		
		list=(ListView)findViewById(R.id.pointGameList);
	
		// The list download is started from this task's onPostExecute, so the advertising id
		// lookup always runs before the first list request.
		new GetADIDTask().execute(" ");
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Status values are worked out in the download tasks: "0" means not installed, "1"
				// means installed, and "2" means the server marked the offer END.
				if(mData_Status.get(position).equals("0"))//타 게임 설치전
				{
					// A keyword of "x" opens the package's store page directly; any other keyword
					// opens a store search for that keyword.
					if(mData_Keyword.get(position).equals("x"))
					{
					
						Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mData_Package.get(position)));
						startActivity(marketLaunch);
					}else{

						Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q="+mData_Keyword.get(position)));
						startActivity(marketLaunch);
					}
				}else if(mData_Status.get(position).equals("1")) //타게임 설치 완료
				{
					
					SharedPreferences device=getSharedPreferences("c_Device", Context.MODE_PRIVATE);
					String deviceId = device.getString("Device", null);
					
					// The key is an MD5 hash of the ID joined with a fixed salt string, and it is
					// sent along with the ID.
					String key=Common.md5(ID+"KEY_SALT");
					
					
					// This is the ADID that GetADIDTask stored. If the lookup failed it is null,
					// and string concatenation then puts the text "null" in the URL.
					String adid = device.getString("ADID", null);
					
					String address="http://203.0.113.20/Server/MolaGame.php?Type=SetPoint&ID="+ID+"&Device="+deviceId+"&Key="+key+"&Package="+mData_Package.get(position)+"&ADID="+adid;
					
					HTTPURL Dtask = new HTTPURL();
					Dtask.setDataDownloadListener(new HTTPURL.URL_Result() {							
						@Override
						public void dataDownloadedSuccessfully(String data) {
							// The popup appears only on success; on failure nothing is shown.
							showPointPopup();
			    		}
						
						@Override
						public void dataDownloadFailed() {
							}
					});
					Dtask.execute(address);
					
				}else if(mData_Status.get(position).equals("2")) //타겜임무완료
				{
					
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mData_Package.get(position)));
					startActivity(marketLaunch);
					
				}
			}
		});
		
	}
	public void showPointPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  
		builder.setTitle("파란물약 10개 지급 완료");
		builder.setMessage("포인트가 지급되었습니다.");
		
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton) {
		    		dialog.dismiss();
		    		
					
					// The list is reloaded after the popup is dismissed so the row shows the
					// status the server returns after the reward.
					reloadList();
		    	}
		    });
		
		builder.show();
	}
	
	public void reloadList()
	{
		
		// The count is read once before the loop because getCount shrinks as mData_Icon empties.
		// With 3 rows, three removals at index 0 empty all seven lists.
		int c=mAdapter.getCount();
		for(int i=0;i<c;i++){
		mData_Icon.remove(0);
		mData_Title.remove(0);
		mData_ResultText.remove(0);
		mData_Point.remove(0);
		mData_Package.remove(0);
		mData_Status.remove(0);
		mData_Keyword.remove(0);
		} 
	
		// The view drops its old rows now, before the asynchronous download refills the same
		// lists.
		mAdapter.notifyDataSetChanged();
		
		String device=getSharedPreferences("c_Device", Context.MODE_PRIVATE).getString("Device", null);
		String url="http://203.0.113.20/Server/MolaGame.php?Type=GetList&ID="+ID+"&Device="+device+"&ADID="+adid;
		new DownloadTask2().execute(url);
		
	}


	class WebClient extends WebViewClient{

		public boolean shouldOverrideUrlLoading(WebView view, String url){
			view.loadUrl(url);
			return true;
		}
	}
	

	@Override
	protected void onResume() {
		Log.d("1","onResume");
		super.onResume();
		
		// No reload happens before the first successful load, as PageLoad is still 0 then.
		if(PageLoad==1) reloadList();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database opened in onCreate is closed here.
		db.close();
	}



	/**
	 * Runs the first list load. A null or empty response shows a toast, and in that case no
	 * adapter is attached and PageLoad stays 0.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		   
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
		    	
		    	mAdapter = new CustomAdapter();
		           if(result!=null&&result.length()>0){
		              
		        	  	Log.d("1",result);
		              
		              String[] rows=result.split("#");
		              for(int i=0;i<rows.length;i++)
		              {
		            	  String[] fields=rows[i].split("@");
		            	  // Rows with fewer than six fields are skipped whole, so that all seven
		            	  // lists grow together.
		            	  if(fields.length<6) continue;
		            	  
		            	  Log.d("1","sub0="+fields[0]);
		            	  
		            	  try{ 
		            		  	mAdapter.addItem_Icon(fields[0]); 
		            		  }catch (Exception e) { e.printStackTrace(); }	      
					    	try{ 
		            		  	mAdapter.addItem_Title(fields[1]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	try{ 
		            		  	mAdapter.addItem_ResultText(fields[2]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	try{ 
		            		  	mAdapter.addItem_Point(fields[3]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	try{ 
		            		  	mAdapter.addItem_Package(fields[4]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	
		            		mAdapter.addItem_Keyword(fields[5]); 
		            		
		            		
		            		
		            		int status=0;
		            		try{
		            			// getApplicationInfo throws NameNotFoundException for a package
		            			// that is not installed, which leaves status at 0.
		            			getPackageManager().getApplicationInfo(fields[4], 0);//패키지명 검사
		            			status=1;
		            		} catch (PackageManager.NameNotFoundException e){
		            			Log.d("1","Not Install");
		            		} 
		            		
		            		// END takes priority over installation: an installed package whose
		            		// result text is END ends up with status 2.
		            		if(fields[2].equals("END")){//종료된 
		            			status=2;
		            		}
		            		
		            		
		            		mAdapter.addItem_Status(""+status); 
		              }
		              
		             list.setAdapter(mAdapter);
		             
		             PageLoad=1;
		            }else{
		                Toast.makeText(getApplicationContext(),"데이타를 가져오지 못하였습니다.\n네트워크 상태 등을 확인해 주세요.", Toast.LENGTH_SHORT).show();
		             }
		        }
	}
	
	
	/**
	 * Parses a reload the same way as DownloadTask, but appends to the existing mAdapter after
	 * reloadList has emptied the lists. It never calls setAdapter because the adapter is already
	 * attached: reloads only happen after DownloadTask has succeeded.
	 */
	private class DownloadTask2 extends AsyncTask<String, Integer, String> {
		   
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
		              
		        	  	Log.d("1",result);
		              
		              String[] rows=result.split("#");
		              for(int i=0;i<rows.length;i++)
		              {
		            	  String[] fields=rows[i].split("@");
		            	  if(fields.length<6) continue;
		            	  
		            	  try{ 
		            		  	mAdapter.addItem_Icon(fields[0]); 
		            		  }catch (Exception e) { e.printStackTrace(); }	      
					    	try{ 
		            		  	mAdapter.addItem_Title(fields[1]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	try{ 
		            		  	mAdapter.addItem_ResultText(fields[2]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	try{ 
		            		  	mAdapter.addItem_Point(fields[3]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	try{ 
		            		  	mAdapter.addItem_Package(fields[4]); 
		            		  }catch (Exception e) { e.printStackTrace(); }
					    	
		            		mAdapter.addItem_Keyword(fields[5]); 
		            		
		            		
		            		
		            		int status=0;
		            		try{
		            			getPackageManager().getApplicationInfo(fields[4], 0);//패키지명 검사
		            			status=1;
		            		} catch (PackageManager.NameNotFoundException e){
		            			Log.d("1","Not Install");
		            		} 
		            		
		            		if(fields[2].equals("END")){//종료된 
		            			status=2;
		            		}
		            		
		            		
		            		mAdapter.addItem_Status(""+status); 
		              }
		              
		            }else{
		                Toast.makeText(getApplicationContext(),"데이타를 가져오지 못하였습니다.\n네트워크 상태 등을 확인해 주세요.", Toast.LENGTH_SHORT).show();
		             }
		        }
	}

	
	private class CustomAdapter extends BaseAdapter 
	{
	    private LayoutInflater mInflater;

	    public CustomAdapter() {
	        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    }

	    /**
	     * Each add calls notifyDataSetChanged, so the list view refreshes as the rows fill in.
	     */
	    public void addItem_Icon(final String item) {
	    	mData_Icon.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void addItem_Title(final String item) {
	    	mData_Title.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void addItem_ResultText(final String item) {
	    	mData_ResultText.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void addItem_Point(final String item) {
	    	mData_Point.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void addItem_Package(final String item) {
	    	mData_Package.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void addItem_Status(final String item) {
	    	mData_Status.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void addItem_Keyword(final String item) {
	    	mData_Keyword.add(item);
	        notifyDataSetChanged();
	    }
	    public void addSeparatorItem(final String item) {
	    }

	    @Override
	    public int getCount() {
	        // The row count is the length of mData_Icon alone.
	        return mData_Icon.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return  mData_Icon.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The position itself serves as the row id.
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // A new row view is inflated only when no recycled view is given. Recycled views bring
	        // their ViewHolder in the tag, which saves repeating the findViewById lookups.
	        if (convertView == null) {
	        	holder = new ViewHolder();
	            convertView = mInflater.inflate(R.layout.pointitem, null);
	            holder.text_title = (TextView)convertView.findViewById(R.id.longtext1);
	            holder.text_result = (TextView)convertView.findViewById(R.id.longtext2);
		        holder.text_point = (TextView)convertView.findViewById(R.id.text_point);
		        holder.img_icon = (WebImageView) convertView.findViewById(R.id.best_img);
		        
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	        holder.text_title.setText(mData_Title.get(position));
	        
	        
	        // The value NONE shows one of two fixed messages chosen by whether status is "1". END
	        // shows a completion message. Any other value is shown as HTML.
	        if(mData_ResultText.get(position).equals("NONE"))
	    	{
	        	if(mData_Status.get(position).equals("1")){
	        		holder.text_result.setText("설치완료 - 이 탭을 누르면 파란물약 10개가 지급이 완료됩니다.");
	        	}else{
	        		holder.text_result.setText("설치를 하시면 파란물약 10개가 지급됩니다.(참여가능)");
	        	}
	    	}else if(mData_ResultText.get(position).equals("END"))
	    	{
	    		holder.text_result.setText("참여 완료");
	        }else{
	        	holder.text_result.setText(Html.fromHtml(mData_ResultText.get(position)));
	        }
	        holder.text_point.setText(Html.fromHtml(mData_Point.get(position)));

	        // The icon name from field 0 becomes a .png file name under the server's image path.
	        holder.img_icon.setImageUrl("http://203.0.113.20/Server/image/"+mData_Icon.get(position)+".png");
	        return convertView;
	    }

	}
	
	static class ViewHolder{
		
	    TextView text_title;
	    TextView text_result;
	    TextView text_point;
	    WebImageView img_icon;
	}
	

	private class GetADIDTask extends AsyncTask<String, Integer, String> {
		   
		String data=null;
		@Override
		protected String doInBackground(String... params) {

			try {
				AdvertisingIdClient.Info adInfo;

				// getAdvertisingIdInfo blocks while it queries Play services, which is why it runs
				// in doInBackground.
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.this);
				adid = adInfo.getId();
				SharedPreferences device=getSharedPreferences("c_Device", Context.MODE_PRIVATE);SharedPreferences.Editor e = device.edit();
				// The ADID is saved under c_Device so the click handler can read it later for
				// SetPoint requests.
				e.putString("ADID",adid ); e.commit();
				
	            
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

			return data;
		} 
		   
	  @Override
	    protected void onPostExecute(String result) {
			
			
			  // The list download starts whether or not the ADID lookup succeeded; if it failed,
			  // adid is still null here.
			  String device=getSharedPreferences("c_Device", Context.MODE_PRIVATE).getString("Device", null);
			  String url="http://203.0.113.20/Server/MolaGame.php?Type=GetList&ID="+ID+"&Device="+device+"&ADID="+adid;
			  new DownloadTask().execute(url);
	  }
	}
}
