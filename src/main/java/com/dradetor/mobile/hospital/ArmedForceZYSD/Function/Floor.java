/*
 * Lists floor pictures whose file names come from the comma-separated memo "floor" in the shared
 * application object. Each row looks for a cached copy under doctor/ in the app's files directory.
 * A file that is present is decoded and scaled to the list's width. A missing one is downloaded on
 * a worker thread and re-encoded to that path, and the list is then redrawn so the row reads the
 * cached copy. Exits set gotoNextPage true and return 1001. onPause stops logging and closes
 * shared state only while the flag is false.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Floor extends CommonFunctionCallBackActivity {
	private Context context;
	private  ApplicationShare share;
	private ListView base;	
	private  HashMap<String, ArrayList<String>> list;	
	private ProgressDialog statusShower;
	private int clinicID;
	private String picturekey;
	// names whose download is under way
	private final HashSet<String> downloading = new HashSet<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonview);				
		share = (ApplicationShare)this.getApplication();		
		share.setGotoNextPage(false);
		context = this;				
		base = findViewById(R.id.base);		
		// The list is built synchronously, so this dialog is dismissed again at the end of
		// onCreate. Cancelling it instead returns to the menu through cancel.
		statusShower = ProgressDialog.show(this, "", "樓層資訊載入中...", true,true,new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {                
                cancel(true);
            }
        });
		statusShower.setCanceledOnTouchOutside(false);						
		String floor = share.getMemoList.getMemo("floor");
		// Each entry becomes one row and is used both as the cached file name and as the last part
		// of the download URL.
		String[] fileNames = floor.split(",");		
		MyCustomAdapter adapter = new MyCustomAdapter(context, R.layout.imageitem, fileNames);		
		base.setAdapter(adapter);
		if (statusShower.isShowing()){
			statusShower.dismiss();
		}
		
	}
	public class MyCustomAdapter extends ArrayAdapter<String>{
		String[] list;
		public MyCustomAdapter(Context context, int textViewResourceId,String[] fileNames){			
			super(context, textViewResourceId, fileNames);
			list = fileNames;
		}
		public View getView(final int position, View convertView, ViewGroup parent){
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call and convertView is not used, so no picture
			// carries over from another row.
			View row = inflater.inflate(R.layout.imageitem, parent,false);
			final ImageView picture = row.findViewById(R.id.imageMemo);
			final String dbFileName = context.getFilesDir()+"/doctor/"+list[position];
			final File newFile=new File(dbFileName);
			// With no cached copy, the file is fetched and written on a separate thread, once at a
			// time; when it is saved, the rows are built again and read it from the cache.
			if(!newFile.exists()){
				if(downloading.add(list[position])) new Thread(new Runnable(){
					public void run(){
						Log.d("alex","DOWNLOAD FILE");
						downloadFile("https://files.example/team/AFZY/floor/"+list[position], picture , null, dbFileName);
						runOnUiThread(new Runnable(){
							public void run(){
								// The set is only touched on the UI thread: added to in getView
								// and removed from here through runOnUiThread. If the file still
								// does not exist, the row stays empty, and a later redraw starts a
								// new attempt.
								downloading.remove(list[position]);
								if(newFile.exists()) notifyDataSetChanged();
							}
						});
					}
				}).start();
			}else{				
				Bitmap bitmap=decodeFile(dbFileName);
				// A file that does not decode leaves the row without a picture.
				if(bitmap == null) return row;
				// The width is the list width minus 20, and the height keeps the aspect ratio. A
				// list 1000 wide and a 490×700 bitmap give a rate of 980 / 490 = 2.0 and a height
				// of 1400.
				float factor = base.getWidth() -20;
				float rate = factor / bitmap.getWidth();
				float height =  (bitmap.getHeight()*rate);
				picture.getLayoutParams().height = (int)height;
				picture.getLayoutParams().width = base.getWidth() - 20;
				picture.setImageBitmap(bitmap);
			}						
			return row;
		}
	}
	@Override
	protected void onResume() {	
		share.cf.nslog("on resume");			
		super.onResume();
		if (share.isContinue() == false) {			
			share.restart();
		}
	}
	@Override
	protected void onStart(){
		super.onStart();		
		// Logging starts on every onStart and stops in onPause only when the screen is left
		// without a planned move.
		share.cf.startLog("YOUR_API_KEY");		
	}
    @Override
	protected void onPause() {		
		super.onPause();
		share.cf.nslog("pause");				
		if (share.isGotoNextPage() == false) {
			share.cf.stopLog();
			share.close();
		}
	}
    public void returnToMenu(View view) {	    	
		backToMenu();		
	}  
    private void backToMenu() {
		share.setGotoNextPage(true);
		// Every exit through backToMenu, including cancel and the back key, ends with result 1001.
		setResult(1001);
		finish();
	}  
    protected void cancel(boolean selection) {
    	statusShower.dismiss();
    	backToMenu();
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

    @Override
	protected void onUserLeaveHint() {		
		super.onUserLeaveHint();		
		if (share.isGotoNextPage() == false) {
			share.setContinue(false);		
			share.removeHandle();
			setResult(1002);				
			finish();			
			share.cf.nslog("onUserLeaveHint");
		}
	}
    
    
    /**
     * Reads the whole response into memory, decodes it, and re-encodes it to fileName. The
     * download ends quietly on an IOException; a file that could not be written whole is deleted.
     */
    public void downloadFile(String fileUrl, ImageView imageView, FrameLayout frame, String fileName) {                           	   
    	try {			
    		URL myFileUrl = new URL(fileUrl);            		
    		HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
    		conn.setDoInput(true);
    		conn.connect();           	
    		byte[] bytes;
    		// The stream is closed before disconnect runs, and disconnect runs even when reading
    		// throws.
    		try (InputStream is = conn.getInputStream()) {
    			bytes=getBytes(is);
    		} finally {
    			conn.disconnect();
    		}
    		// If the bytes do not decode, bitmap is null and compress throws inside the inner try,
    		// so the file just created is deleted.
    		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				File newFile=new File(fileName);
				try (FileOutputStream fileout = new FileOutputStream(newFile))
				{ 
					// The format follows the name. Any name containing "jpg" anywhere is saved as
					// JPEG at quality 90, and every other name as PNG, where the quality value has
					// no effect.
					if (fileName.indexOf("jpg")>-1){
	    				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileout);	
	    			}else{
	    				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileout);	    				
	    			} 					
					fileout.flush();
				} 
				catch (Exception e) { 
					newFile.delete();
					e.printStackTrace(); 
				}									
    	} catch (IOException e) {
			e.printStackTrace();
		}   
    }
	private byte[] getBytes(InputStream is) throws IOException {
        
        int len;
        // The body is read in 1024-byte chunks until read returns -1, and all of it is held in
        // memory before decoding.
        int size = 1024;
        byte[] buf;
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf=new byte[size];
        while ((len = is.read(buf, 0, size)) != -1)
          bos.write(buf, 0, len);
        return bos.toByteArray();
     
    }
	public Bitmap decodeFile(String fileName) {
    	Bitmap bmp;
    	BitmapFactory.Options op = new BitmapFactory.Options();
    	op.inPurgeable = true;
    	try {
    		// The field is looked up by reflection. Where it does not exist, the exception is
    		// printed and decoding proceeds with inPurgeable alone.
    		Field inNativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
    		inNativeAllocField.setBoolean(op, true);
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (SecurityException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	} catch (NoSuchFieldException e) {
    		e.printStackTrace();
    	}
    	// A null name gives null, which getView treats as a row without a picture.
    	if(fileName!=null) bmp = BitmapFactory.decodeFile(fileName,op);
    	else bmp = null;  	
    	return bmp;
    }	   
}
