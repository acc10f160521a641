/*
 * Shows a help page as an expandable list in which each entry's title is a group row and its HTML
 * contents are the single child row under it. onCreate builds empty title and contents lists,
 * hands those same list objects to the adapter, then starts one GET request. The success callback
 * appends to the lists and calls notifyDataSetChanged, so the adapter picks up the rows without
 * being rebuilt. A loading dialog is shown before the request and dismissed on success, failure or
 * destroy. A no-data label is shown whenever the title list is still empty after a response.
 */
package cn.zenbebex.android.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbebex.android.R;
import cn.zenbebex.android.http.HttpUtil;
import cn.zenbebex.android.http.URLManage;
import cn.zenbebex.android.util.DialogUtil;
import cn.zenbebex.android.util.L;
import cn.zenbebex.android.util.T;
import cn.zenbebex.android.view.HelpCenterView;
import cn.zenbebex.android.view.TitleView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenterActivity extends Activity {
	
	TitleView mTitle;
	private HelpCenterView hcv;
	private TextView tv_no_data;
	
	private HelpCenterAdapter mAdapter;
	/**
	 * Parallel lists: index i of mGroups and index i of mChilds always belong to the same entry,
	 * because both are appended together in one loop step; the adapter relies on this pairing.
	 */
	private List<String> mGroups;
	private List<String> mChilds;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		mTitle = (TitleView) findViewById(R.id.title);
		mTitle.setTitle(R.string.help_center);
		mTitle.setLeftButton("", new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {
				finish();
			}
		});
		
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		
		mGroups = new ArrayList<String>();
		mChilds = new ArrayList<String>();
		
		hcv = (HelpCenterView) findViewById(R.id.hcv);
		mAdapter = new HelpCenterAdapter(mGroups, mChilds);
		hcv.setAdapter(mAdapter);
		getData();
	}
	
	/**
	 * Keeps the dialog in mDialog so the callbacks and onDestroy can dismiss it; the request runs
	 * asynchronously and its result arrives in one of the two overrides below.
	 */
	void getData(){
		mDialog =  DialogUtil.getLoadingDialog(this);
	    mDialog.show();
		String url_help_center = URLManage.GetHelpCenter();
		
		HttpUtil.get(url_help_center, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				super.onFailure(statusCode, headers, responseBody, error);
				if(mDialog!=null)mDialog.dismiss();
				// A zero status code shows the http_failure message and any other code shows
				// server_failure.
				if(statusCode!=0){
					T.showShort(getApplicationContext(), R.string.server_failure);
				}else{
					T.showShort(getApplicationContext(), R.string.http_failure);
				}
			}

			@Override
			public void onSuccess(JSONObject json) {
				L.i("json", json.toString());
				if(mDialog!=null)mDialog.dismiss();
				// optInt returns 0 when the key is missing, so a reply without resultcode is
				// handled as a success.
				int resultcode = json.optInt("resultcode");
				 if(resultcode==0){
					JSONArray result = json.optJSONArray("data");
					// The null check in the loop condition makes a missing or non-array data field
					// add no rows instead of throwing.
					for(int i=0;result!=null && i<result.length();i++){
						JSONObject data = result.optJSONObject(i);
						mGroups.add(data.optString("title"));
						mChilds.add(data.optString("contents"));
					}
					mAdapter.notifyDataSetChanged();
				}else{
					T.showShort(getApplicationContext(), json.optString("msg"));
				}
				 
				// Runs for both success and error replies, so the label also appears when the
				// server returns an error before any rows were loaded.
				if(mGroups.size()==0){
					tv_no_data.setVisibility(View.VISIBLE);
				}else{
					tv_no_data.setVisibility(View.GONE);
				}
			}
		});
	}
	
    /**
     * Holds references to the activity's lists rather than copies, so appending to them and
     * calling notifyDataSetChanged is enough to refresh the view.
     */
    public class HelpCenterAdapter extends BaseExpandableListAdapter {
    	
    	private List<String> mGroups;
    	private List<String> mChilds;
    	
        public HelpCenterAdapter(List<String> mGroups, List<String> mChilds) {
            this.mGroups = mGroups;
            this.mChilds = mChilds;
        }

        public int getGroupCount() {
            return mGroups.size();
        }

        /**
         * Every group has exactly one child, its answer text, so childPosition is always 0 in the
         * methods below.
         */
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        public Object getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        /**
         * Indexes by groupPosition because each group has one answer at the same index in mChilds.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return mChilds.get(groupPosition);
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Returns the child position, which is 0 for every group; with hasStableIds false the list
         * does not rely on these ids.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        class ViewHolder{
        	ImageView groupImg;
        	TextView groupText;
        	
        	TextView childText;
        }
        
        /**
         * Reuses convertView through the ViewHolder stored as its tag, so findViewById runs only
         * when a row is first inflated.
         */
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
        	
        	View vi = convertView;
            ViewHolder holder;
            if (convertView == null) {
                vi = getLayoutInflater().inflate(R.layout.item_help_title, null, false);
                holder = new ViewHolder();
                holder.groupImg = (ImageView) vi.findViewById(R.id.iv_next);
                holder.groupText = (TextView) vi.findViewById(R.id.tv_title);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            
            if(isExpanded){
            	holder.groupText.setTextColor(ColorStateList.valueOf(Color.parseColor("#FFFF8A00")));
            	
            	// expanded groups show the arrow rotated downwards
            	Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.next);

            	Matrix matrix=new Matrix();
            			 matrix.postRotate((float)90);
            	// The matrix rotates the decoded arrow by 90 degrees into a new bitmap; the final
            	// true enables filtering while it is drawn.
            	Bitmap bMapRotate=Bitmap.createBitmap(mBitmap, 0, 0,mBitmap.getWidth(),mBitmap.getHeight(), matrix, true);
            	 
            	holder.groupImg.setImageBitmap(bMapRotate);
            }else{
            	holder.groupText.setTextColor(ColorStateList.valueOf(Color.parseColor("#555555")));
            	holder.groupImg.setImageResource(R.drawable.next);
            }
            
            holder.groupText.setText(mGroups.get(groupPosition));
            return vi;
        }

        /**
         * Uses a separate answer layout and fills only childText in the shared ViewHolder class;
         * group fields stay null for these rows.
         */
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	View vi = convertView;
            ViewHolder holder;
            if (convertView == null) {
                vi = getLayoutInflater().inflate(R.layout.item_help_anwser, null, false);
                holder = new ViewHolder();
                holder.childText = (TextView) vi.findViewById(R.id.tv_anwser);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            // The contents are parsed as HTML, so tags in the server text are rendered as
            // formatting rather than shown literally.
            holder.childText.setText(Html.fromHtml(mChilds.get(groupPosition)));
            return vi;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the loading dialog from outliving the activity when it is
		// destroyed while the request is still running.
		if(mDialog!=null)mDialog.dismiss();
		mDialog = null;
	}
}
