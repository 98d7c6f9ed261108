/*
 * Draws the same three-tab picture pages as About on the same layout, and switches pages and
 * builds the list the same way. It has none of About's lifecycle handling. returnToMenu only
 * finishes. The shared gotoNextPage flag is set false in onCreate and is never set true in this
 * class.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AboutV2 extends CommonFunctionCallBackActivity {
	
	final Context context = this;
	private ListView base;
	private final ArrayList<HashMap<String, Object>> mList
			= new ArrayList<HashMap<String,Object>>();
	private int picWidth;
	private ApplicationShare share;
	private HashMap<String, ArrayList<String>> aboutDataByIndex;
	private int nowShowIndex;
	private int[] allItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		share = (ApplicationShare)this.getApplication();
		share.setGotoNextPage(false);
		picWidth = context.getResources().getDrawable(R.mipmap.about000101).getIntrinsicWidth();
		
		base = findViewById(R.id.base);
		aboutDataByIndex = new HashMap<String, ArrayList<String>>();
	
		nowShowIndex=1;
		allItems = new int[]{R.id.about01,R.id.about02,R.id.about03};
		ImageButton imageButton;
		for(int i=0;i<allItems.length;i++){
			imageButton = findViewById(allItems[i]);
			imageButton.setOnClickListener(showPage);
			if(i==(nowShowIndex-1)){
				imageButton.setSelected(true);				
			}
		}
		showData(nowShowIndex);
		
	}
	private final View.OnClickListener showPage = new View.OnClickListener() {
		public void onClick(View view) {
			int nextIndex = Integer.parseInt( view.getTag().toString() );			
			// Only a switch to a different page clears the old tab and rebuilds the list. Pages
			// count from 1, so the old tab is allItems[nowShowIndex - 1].
			if (nowShowIndex != nextIndex){
				ImageButton lastButton = findViewById(allItems[(nowShowIndex-1)]);
				lastButton.setSelected(false);
				nowShowIndex = Integer.parseInt( view.getTag().toString() );
				view.setSelected(true);
				showData(nowShowIndex);
			}			
		}
	};
	// the back button of the about layout it shares with About
	public void returnToMenu(View view) {
		finish();
	}

	public void showData(int nowId){
		// Entry n is the picture count of page n: 3, 2 and 1 for pages 1 to 3. Ids 0 and 4 give
		// none, and larger ids overrun the array.
		int[] records = new int[] {0,3,2,1,0};
		mList.clear();
		for(int i=0;i< records[nowId];i++){
			// %02d pads both the page and the picture number to two digits, so page 1 runs from
			// about000101 to about000103 and page 3 has only about000301.
			String filename = String.format("about00%02d%02d", nowId,(i+1));
			share.cf.nslog(filename);
			int nPicID = getResources().getIdentifier(filename, "mipmap", getPackageName());			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pic", nPicID);			
			mList.add(map);			
		}
		SimpleAdapter adapter = new SimpleAdapter(
		    	this,
		    	mList,
		    	R.layout.commonimageitem,
		    	new String[] {"pic"},	    			    	
		    	new int[] {R.id.imageMemo});					    	
		
		// A new adapter replaces the old one on every page switch, so nothing from the previous
		// page's list remains.
		base.setAdapter(adapter);		    
		base.setTextFilterEnabled(true);		
	}
}
