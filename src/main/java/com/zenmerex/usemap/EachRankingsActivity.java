/*
 * Shows a ranking list for the D_Num passed in the intent. onCreate starts a DownloadTask that
 * fetches a delimited text reply. onPostExecute splits the reply into rows and fields and appends
 * each field to one of nine parallel string lists through CustomAdapter. It then attaches the
 * adapter to the ListView. getView reads those lists at the same index to fill a row, so the lists
 * must stay the same length. A SQLite database is opened in onCreate and closed in onDestroy, and
 * an abstract endless-scroll listener tracks paging.
 */
package com.zenmerex.usemap;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.TimerTask;

public class EachRankingsActivity extends Activity {

	SQLiteDatabase db;

	SQLite sqlite;
	String MyServer;

	TextView myrank, mynick, myweight, mychange, mygroup, addgroups, each_title;

	Button bt_belong, bt_community, bt_free, bt_group, bt_school, bt_total;

	LinearLayout linear, button_1p, button_2p;

	ImageView img_1p, img_2p;

	TextView text_1p, text_2p;

	public CustomDialog mCustomDialog;

	
	ListView list;

	private CustomAdapter mAdapter;

	private TimerTask second;

	/**
	 * Parallel columns of the reply: index n in each list belongs to the same row. mData1 also
	 * decides the adapter's count and the profile image name.
	 */
	private ArrayList<String> mData1 = new ArrayList<String>();
	private ArrayList<String> mData2 = new ArrayList<String>();
	private ArrayList<String> mData3 = new ArrayList<String>();
	private ArrayList<String> mData4 = new ArrayList<String>();
	private ArrayList<String> mData5 = new ArrayList<String>();
	private ArrayList<String> mData6 = new ArrayList<String>();
	private ArrayList<String> mData7 = new ArrayList<String>();
	private ArrayList<String> mData8 = new ArrayList<String>();
	private ArrayList<String> mData9 = new ArrayList<String>();
	private ArrayList<String> mData10 = new ArrayList<String>();
	
	/**
	 * Requests another page when the user scrolls near the end. loading blocks repeat requests
	 * until totalItemCount grows past previousTotalItemCount. Subclasses supply onLoadMore.
	 */
	public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	    private int visibleThreshold = 10;       // 화면에 남은 아이템 갯수의 기준값
	    /**
	     * Starts at -1 so the first growth in item count raises it to 0, the first page, when the
	     * default constructor is used.
	     */
	    private int currentPage = -1;
	    private int previousTotalItemCount = 0;
	    private boolean loading = true;
	    private int startingPageIndex = 0;

	    public EndlessScrollListener() {
	    }
	    public EndlessScrollListener(int visibleThreshold) {
	        this.visibleThreshold = visibleThreshold;
	    }
	    public EndlessScrollListener(int visibleThreshold, int startPage) {
	        this.visibleThreshold = visibleThreshold;
	        this.startingPageIndex = startPage;
	        this.currentPage = startPage;
	    }

	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        // A smaller total means the data was replaced, so the page counter restarts; loading
	        // is only re-armed when the list was emptied to zero.
	        if (totalItemCount < previousTotalItemCount) {
	            this.currentPage = this.startingPageIndex;
	            this.previousTotalItemCount = totalItemCount;
	            if (totalItemCount == 0) { this.loading = true; }
	        }
	        // Load새로운 데이터 할 때 다시 데이터를 요구하지 않도록 만드는 부분.
	        if (loading && (totalItemCount > previousTotalItemCount)) {
	            loading = false;
	            previousTotalItemCount = totalItemCount;
	            currentPage++;
	        }

	        // Example: total 20, visible 8, first 3 gives 12 <= 13, so onLoadMore(1, 20) runs
	        // once; later scrolls with total still 20 do nothing until new items arrive.
	        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
	            onLoadMore(currentPage + 1, totalItemCount);
	           loading = true;
	        }
	    }

	    public abstract void onLoadMore(int page, int totalItemsCount);

	    @Override
	    public void onScrollStateChanged(AbsListView arg0, int arg1) {
	        // Don't take any action on changed
	    }
	}

	int c_Height, c_Width;
	float density;
	int deviceWidth;

	DisplayMetrics displayMetrics;

	LinearLayout tt_Rank,ttt_Rank;
	
	int G_Num = 0;

	boolean lastItemVisibleFlag = false;

	int Page = 0;

	int PassPage = 0;

	int WriterCata = 0;	
	
	String i_Type;

	private String[] mStrings = { "A", "B" };

	int load = 0;

	boolean menuClick = false, intent_click = false;

	String reloadType = "Best";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eachrankingslist);

		String i_eackgroups = getIntent().getStringExtra(
				"eackgroups");

		String i_DNum = getIntent().getStringExtra(
				"D_Num");
		
		
		myrank = (TextView) findViewById(R.id.myrank);
		mynick = (TextView) findViewById(R.id.mynick);
		myweight = (TextView) findViewById(R.id.myweight);
		mychange = (TextView) findViewById(R.id.mychange);
		mygroup = (TextView) findViewById(R.id.mygroup);
		addgroups = (TextView) findViewById(R.id.addgroups);
		
		each_title = (TextView) findViewById(R.id.each_title);
		
		// The reply for this D_Num feeds the list; no paging parameter is sent, so one download
		// fills the whole list.
		String url = "http://203.0.113.10/BokChi/GetList.php?Type=eackgroups"
				+ "&D_Num=" + i_DNum;
		// The task is started before list is assigned below. This works because onPostExecute runs
		// on the main thread only after onCreate has returned.
		new DownloadTask().execute(url);

		sqlite = new SQLite(EachRankingsActivity.this);
		try {
			// Falls back to a read-only handle if a writable one cannot be opened; either way db
			// is closed in onDestroy.
			db = sqlite.getWritableDatabase();
		} catch (SQLiteException ex) {

			db = sqlite.getReadableDatabase();
		}

		list = null;
		mAdapter = null;

		// Empties the columns so a recreated activity does not show rows from an earlier instance.
		mData1.clear();
		mData2.clear();
		mData3.clear();
		mData4.clear();
		mData5.clear();
		mData6.clear();
		mData7.clear();
		mData8.clear();
		mData9.clear();
		
		list = (ListView) findViewById(R.id.nearList2);

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the handle opened in onCreate; db is non-null here because onCreate always
		// assigns it.
		db.close();
	}

	public void ReLoadList() { }
	
	/**
	 * Caches a row's views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {

		TextView text_Rank;
		TextView text_Nick;
		TextView text_Weight;
		TextView text_TT;
		TextView text_Groups;
		TextView text_CommentMent;
		TextView text_LikeMent;

		TextView text_mynick;
		TextView text_Rank1, text_S_Weight, text_S_Participants, text_G_Num;

		TextView text_Groups1;
		TextView text_Address;

		LinearLayout tttt_Rank;
		LinearLayout ttttt_Rank;

		TextView text_RankMent;

		WebImageView new_profile;
		WebImageView new_photo;

		ImageView i_secret;

	}

	/**
	 * Adapter over the parallel column lists. Each addItem call appends to one column and notifies
	 * the list; before setAdapter is called the notification reaches no observer.
	 */
	private class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CustomAdapter() {

			 try {
				mInflater = (LayoutInflater)EachRankingsActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} catch (Exception ex) {
		          ex.printStackTrace();
			}

		}

		public void addItem1(String i) {
			mData1.add(i);
			notifyDataSetChanged();
		}

		public void addItem2(String i) {
			mData2.add(i);
			notifyDataSetChanged();
		}

		public void addItem3(String i) {
			mData3.add(i);
			notifyDataSetChanged();
		}

		public void addItem4(String i) {
			mData4.add(i);
			notifyDataSetChanged();
		}

		public void addItem5(String i) {
			mData5.add(i);
			notifyDataSetChanged();
		}

		public void addItem6(String i) {
			mData6.add(i);
			notifyDataSetChanged();
		}

		public void addItem7(String i) {
			mData7.add(i);
			notifyDataSetChanged();
		}

		public void addItem8(String i) {
			mData8.add(i);
			notifyDataSetChanged();
		}

		public void addItem9(String i) {
			mData9.add(i);
			notifyDataSetChanged();
		}
		
		public void addSeparatorItem(String item) {
		}

		@Override
		public int getCount() {
			// Row count follows mData1 alone; getView then indexes mData6, mData7 and mData9 at
			// the same position, which holds because onPostExecute appends to all nine columns for
			// every accepted row.
			return mData1.size();

		}

		@Override
		public Object getItem(int position) {
			return mData1.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A recycled view already carries its ViewHolder, so inflation and lookups happen only
			// for new rows.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.eachrankingslist_item,
						null);

				holder.ttttt_Rank = (LinearLayout) convertView
						.findViewById(R.id.ttttt_Rank);

				holder.text_Rank = (TextView) convertView
						.findViewById(R.id.t_Rank);

				holder.text_Groups = (TextView) convertView
						.findViewById(R.id.t_Groups);

				holder.text_Nick = (TextView) convertView
						.findViewById(R.id.t_Nick);

				holder.text_Weight = (TextView) convertView
						.findViewById(R.id.t_Weight);

				holder.new_profile = (WebImageView) convertView
						.findViewById(R.id.new_profile);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Set on every bind because recycled rows keep whatever visibility they had before.
			holder.ttttt_Rank.setVisibility(View.VISIBLE);

			// Rank is the list position, not a server value, so the order of the reply decides the
			// ranking; position 0 shows "1".
			int rank = position + 1;

			holder.text_Rank.setText(rank + "");
			
			// The top three ranks each get their own color and every other rank is black; the
			// color must be reset in the else branch because views are recycled.
			if(rank == 1){
				holder.text_Rank.setTextColor(Color.parseColor("#DAA520"));
			}
			else if(rank == 2){
				holder.text_Rank.setTextColor(Color.parseColor("#C0C0C0"));
			}
			else if(rank == 3){
				holder.text_Rank.setTextColor(Color.parseColor("#cd7f32"));
			}else{
				holder.text_Rank.setTextColor(Color.parseColor("#000000"));
			}

			holder.text_Nick.setText(mData7.get(position));

			// The ninth field is shown with a "g" suffix.
			holder.text_Weight.setText(mData9.get(position)+"g");

			holder.text_Groups.setText(mData6.get(position));
			
			// The profile image is fetched by URL built from the first field plus ".png".
			holder.new_profile.setImageUrl("http://203.0.113.10/BokChi/Profile/"+mData1.get(position)+".png");
			
			return convertView;

		}

	}

	private class DownloadTask extends AsyncTask<String, Integer, String> {
		String data = null;

		@Override
		protected String doInBackground(String... url) {

			try {
				// On any download failure data stays null and null is passed to onPostExecute.
				data = Common.downloadUrl(url[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}

			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("1", "result==" + result);

			// Reused if it already exists, so a second run of the task appends rows after the
			// existing ones.
			if (mAdapter == null) {
				mAdapter = new CustomAdapter();
			}

			// The reply is split into rows on "▒" and each row into fields on "▣"; a row with fewer
			// than nine fields is skipped. An empty reply splits to one empty string, so the list
			// gets no adapter.
			String[] rows = result.split("▒");

			if (rows[0] != null && rows[0].length() > 0) {

				for (int i = 0; i < rows.length; i++) {

							String[] fields = rows[i].split("▣");
							// Fields beyond the ninth are ignored.
							if (fields.length < 9) continue;

								 mAdapter.addItem1(fields[0]);
								 mAdapter.addItem2(fields[1]);
								 mAdapter.addItem3(fields[2]);
								 mAdapter.addItem4(fields[3]);
								 mAdapter.addItem5(fields[4]);
								 mAdapter.addItem6(fields[5]);
								 mAdapter.addItem7(fields[6]);
								 mAdapter.addItem8(fields[7]);
								 mAdapter.addItem9(fields[8]);
								 
								 // Runs for every accepted row, so the title ends up with the
								 // sixth field of the last accepted row.
								 each_title.setText(fields[5]+" 순위");
				}

				// Attached only when the reply is non-empty; a reply whose rows all have too few
				// fields still attaches an empty adapter.
				list.setAdapter(mAdapter);

			}
		}
	}

}
