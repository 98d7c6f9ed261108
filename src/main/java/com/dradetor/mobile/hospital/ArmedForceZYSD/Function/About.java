/*
 * Shows one of three picture pages in a list and keeps the list in step with three tabs whose view
 * tags hold the page number. onCreate wires every tab to showPage and draws page 1. A click on a
 * different tab moves the selection and calls showData, which rebuilds the whole list. The shared
 * application object holds a gotoNextPage flag: it is false while this screen is up, and the menu,
 * back-key, callback and result exits set it true first. onPause and onUserLeaveHint tear down
 * shared state only while it is still false.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class About extends CommonFunctionCallBackActivity {
	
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
		// The title feature has to be requested before setContentView, because Android rejects the
		// request once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		share = (ApplicationShare)this.getApplication();
		// From here on, leaving counts as unplanned, so onPause closes shared state unless an exit
		// path sets the flag first.
		share.setGotoNextPage(false);
		picWidth = context.getResources().getDrawable(R.mipmap.about000101).getIntrinsicWidth();
		
		base = findViewById(R.id.base);
		aboutDataByIndex = new HashMap<String, ArrayList<String>>();
	
		// Pages count from 1, so the tab for page n is allItems[n - 1].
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
			// The tag must parse to 1, 2 or 3, because it indexes allItems and the records table;
			// a non-numeric tag throws NumberFormatException. Clicking the page already shown does
			// nothing.
			int nextIndex = Integer.parseInt( view.getTag().toString() );			
			if (nowShowIndex != nextIndex){
				ImageButton lastButton = findViewById(allItems[(nowShowIndex-1)]);
				lastButton.setSelected(false);
				nowShowIndex = Integer.parseInt( view.getTag().toString() );
				view.setSelected(true);
				showData(nowShowIndex);
			}			
		}
	};
	protected void cancel(boolean selection) {
		returnSelectPage();
	}
	@Override
	protected void onResume() {	
		share.cf.nslog("on resume");			
		super.onResume();
		if (!share.isContinue()) {			
			share.restart();
		}
	}
	@Override
	protected void onPause() {		
		super.onPause();
		share.cf.nslog("pause");				
		if (share.isGotoNextPage() == false) {						
			share.close();
		}
	}
	public void returnToMenu(View view) {
		backToMenu();
	}	
	private void backToMenu() {
		share.setGotoNextPage(true);
	
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {		
    		share.setGotoNextPage(true);
    		backToMenu();
    		// pass a neutral key code on to the default handling
    		keyCode = KeyEvent.KEYCODE_0;
		}	
		return super.onKeyDown(keyCode, event);
	}
    @SuppressWarnings("deprecation")
	@Override
	protected void onUserLeaveHint() {		
		super.onUserLeaveHint();
		if (share.isGotoNextPage() == false) {
			// When the user leaves without a planned move, continuation is switched off and the
			// screen closes with result 1002.
			share.setContinue(false);
			share.removeHandle();
			setResult(1002);				
			finish();
			share.cf.nslog("onUserLeaveHint");
		}
	}    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// A child that ends with RESULT_OK or 1002 closes this screen too and passes 1002 on, so
		// the stack of screens unwinds.
		if ((resultCode == RESULT_OK) || (resultCode == 1002)) {
			share.setGotoNextPage(true);
			setResult(1002);
			finish();
		}		
	}
    @Override
	public void callBackFunctionReturn() {		
		super.callBackFunctionReturn();
		share.setGotoNextPage(true);
		backToMenu();
	}	
    
	public void returnSelectPage() {
		share.setGotoNextPage(true);
		setResult(1003);
		finish();
	}

	public void showData(int nowId){
		// records[n] is the picture count of page n. Pages 1 to 3 have 3, 2 and 1 pictures, ids 0
		// and 4 give an empty list, and larger ids overrun the array. Page 2 yields about000201
		// and about000202.
		int[] records = new int[] {0,3,2,1,0};
		mList.clear();
		for(int i=0;i< records[nowId];i++){
			String filename = String.format("about00%02d%02d", nowId,(i+1));
			share.cf.nslog(filename);
			// getIdentifier returns 0 when no mipmap of that name exists.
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
		
		base.setAdapter(adapter);		    
		base.setTextFilterEnabled(true);		
	}
}
