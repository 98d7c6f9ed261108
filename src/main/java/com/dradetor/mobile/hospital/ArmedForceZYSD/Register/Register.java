/*
 * Shows the clinic rooms for one department, with each room's doctor, time and number, plus a
 * footer row of notice text. onCreate reads the department from the "type" extra, passes this
 * activity to share.getRegisterTable.changeParent and builds the list. callBackFunction(10042)
 * rebuilds it from the table's current data. The adapter wraps an empty String array one longer
 * than the chosen registrations, so it only supplies a row count, and getView reads allDocList by
 * position. Doctor photos use the same files/doctor cache and background download as the team
 * list. Lifecycle handling matches the team screen, and logging stops when a pause closes the
 * session.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.RegisterItem;
import com.dradetor.mobile.library.data.UserDefaultDeptItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Register extends CommonFunctionCallBackActivity
{

    private ApplicationShare share;
    private ListView base;
    private ArrayList<RegisterItem>allDocList = new ArrayList<RegisterItem>();
    private Context context;
    private int width;
    private int height;
    private int titleWidth;
    /**
     * Row count for the adapter: the registrations plus one footer row. getView uses totalCount -
     * 1 to spot the footer.
     */
    private int totalCount = 0;
    private String targetDeptName;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerlist);
        share = (ApplicationShare)getApplication();
        share.setGotoNextPage(false);
        share.getRegisterTable.changeParent(this);
        Intent intent = getIntent();
        targetDeptName = intent.getStringExtra("type");
        base = findViewById(R.id.base);
        context = this;
        // The photo box size and the title width come from the intrinsic sizes of the lived00 and
        // live02 images, as in TeamListAdapter.
        Drawable drawable=context.getResources().getDrawable(R.mipmap.lived00);
        this.height = drawable.getIntrinsicHeight();
        this.width = drawable.getIntrinsicWidth();
        drawable=context.getResources().getDrawable(R.mipmap.live02);
        this.titleWidth = drawable.getIntrinsicWidth();
        showRegister();

    }

    @Override
    protected void onResume()
    {
        share.cf.nslog("on resume");

        super.onResume();
        if(!share.isContinue())
            share.restart();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Logging starts on every onStart; onPause stops it only on the pauses that also close the
        // shared session.
        share.cf.startLog("YOUR_API_KEY") ;

    }


    @Override
    protected void onPause()
    {
        super.onPause();
        share.cf.nslog("pause");


        if(!share.isGotoNextPage())
        {
             share.cf.stopLog() ;
            share.close();
        }
    }
    public void returnToMenu(View view)
    {
        backToMenu();
    }

    private void backToMenu()
    {
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:
            share.setGotoNextPage(true);
            backToMenu();
            // the key has been handled; pass a different code on to the default handling
            keyCode = KeyEvent.KEYCODE_0;
            break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if(!share.isGotoNextPage())
        {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }
   
    @Override
    public void callBackFunction(int bindingID) 
    {
        super.callBackFunction(bindingID);
        // 10042 is the only code handled here; it rebuilds the list from the register table's
        // current data.
        if(bindingID == 10042)
        {
            share.cf.nslog("Get data at register");
            showRegister();
        }
    }
    private void showRegister()
    {
        if(allDocList == null)
            return;
        // The list and the adapter are replaced inside runOnUiThread, so showRegister touches the
        // ListView on the UI thread wherever it is called from.
        this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(targetDeptName.equals("我的科別"))
                {
                    // A new list: after a fallback below, allDocList is the table's own list.
                    allDocList = new ArrayList<RegisterItem>();
                    ArrayList<RegisterItem> totalDocList = share.getRegisterTable.getRegisterByDept().get("所有科別");
                    // Keeps a registration when its department name contains any of the user's
                    // department names as a substring. break stops at the first match, so each
                    // registration is added once. For example, user department "Surgery" keeps a
                    // row whose department is "Chest Surgery".
                    for(RegisterItem register:totalDocList)
                    {
                        for(UserDefaultDeptItem dept : share.getUserDeptList())
                        {
                           if(register.getDeptName().indexOf(dept.getName()) > -1)
                           {
                               allDocList.add(register);
                               break;
                           }
                        }
                    }
                    // With no match, a long toast is shown and the full "所有科別" list is used
                    // instead.
                    if(allDocList.size() == 0)
                    {
                        Toast.makeText(context,"目前沒有您所設定的科別，因此顯示所有目前正在看診中的診間看診資訊。",Toast.LENGTH_LONG).show();
                        allDocList = share.getRegisterTable.getRegisterByDept().get("所有科別");
                    }
                }
                else
                {
                    // Any other department is looked up by name in the table's map.
                    allDocList = share.getRegisterTable.getRegisterByDept().get(targetDeptName);
                }
                // For example, 4 registrations give totalCount 5: positions 0 to 3 are doctor rows
                // and position 4 is the footer.
                totalCount = allDocList.size()+1 ;
                share.cf.nslog(targetDeptName + " " + allDocList.size());

                // A fresh adapter is built on each call; its null strings are never read, since
                // getView takes its data from allDocList.
                base.setAdapter(new MyCustomAdapter(context, R.layout.registerlistitem, new String[totalCount]));
            }
        });
      

    }
    public class MyCustomAdapter extends ArrayAdapter<String> 
    {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) 
        {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            
            // Rows are inflated anew on every call and never recycled, so a finished download only
            // updates the row it was started for.
            View row = getLayoutInflater().inflate(R.layout.registerlistitem, parent, false);
            // The last position is the footer: part1 is hidden and part2 shows a memo text set to
            // the width of the live01 image.
            if(position == totalCount - 1)
            {
                LinearLayout part1 = row.findViewById(R.id.part1);
                part1.setVisibility(View.GONE);
                part1 = row.findViewById(R.id.part2);
                part1.setVisibility(View.VISIBLE);
               
                Drawable footerBackground=context.getResources().getDrawable(R.mipmap.live01);
                TextView info = row.findViewById(R.id.part2Text);
                info.setVisibility(View.VISIBLE);
                info.setWidth(footerBackground.getIntrinsicWidth());
                // The memo key is "registerOn" when there are registrations and "registerOff" when
                // the list is empty, in which case the footer is the only row.
                if(allDocList.size() > 0)
                {
                    info.setText(share.getMemoList.getMemo("registerOn"));
                }
                else
                {
                    info.setText(share.getMemoList.getMemo("registerOff"));
                }
                share.cf.nslog("Get it");
            }
            else
            {
                RegisterItem item = allDocList.get(position);
                ImageView picture = row.findViewById(R.id.picture);
                TextView roomName = row.findViewById(R.id.roomName);
                TextView titleName = row.findViewById(R.id.titleName);
                TextView dayTime = row.findViewById(R.id.dayTime);
                TextView doctorName = row.findViewById(R.id.doctorName);
                TextView registerNo = row.findViewById(R.id.registerNo);
                roomName.setText(item.getProgressItem().getRoomName());
            
                // "藥局" rows get fixed labels, a fixed icon and the live06 number background; no
                // photo is loaded for them.
                if(item.getDeptName().equals("藥局"))
                {
                    titleName.setText("藥師");
                    doctorName.setText("值班藥師");
                    picture.setImageResource(R.mipmap.livemedicine);
                    registerNo.setBackgroundResource(R.mipmap.live06);
                }
                else
                {
                    titleName.setText(item.getTitle());
                    // Longer titles get smaller text: 9 or more characters give 12sp, 8 give 14sp,
                    // 7 or fewer give 16sp. For example, a 6-character title falls to the third
                    // branch and gets 16sp.
                    if(item.getTitle().length() >= 9)
                    {
                        titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                    }
                    else if(item.getTitle().length() > 7)
                    {
                        titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    }
                    else if(item.getTitle().length() > 5)
                    {
                        titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    }
                    else
                    {
                        titleName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    }
                    titleName.setMaxWidth(titleWidth);
                    if(item.getDoctor() != null)
                        doctorName.setText(item.getDoctor());
                    else
                        doctorName.setText("");
                    // Doctor ID "9999" skips both the photo box sizing and the photo loading, so
                    // the picture keeps whatever the layout gives it.
                    if(!item.getDoctorIDString().equals("9999"))
                    {
                        picture.getLayoutParams().height = height;
                        picture.getLayoutParams().width = width;
    
                        String path=context.getFilesDir()+"/doctor/"+item.getDoctorIDString()+".jpg";
                        File  file = new File(path);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    
                        // The same cache rule as TeamListAdapter: a missing file shows the
                        // placeholder and starts a download thread for this row.
                        if(!file.exists())
                        {
                            picture.setImageResource(R.mipmap.lived00);
                            Thread t = new Thread(new Runnable() {
                                public void run() {
                                    Log.d("dev", "DOWNLOAD FILE");
                                    // The file name matches the path built above, so the next
                                    // getView reads the saved copy instead of downloading again.
                                    downloadFile("https://photos.example/doctor/" + item.getDoctorIDString()
                                            + ".jpg", picture, null, item.getDoctorIDString() + ".jpg");
                                }
    
                            });
                            t.start();
                        }
                        else
                        {
                            picture.setImageBitmap(decodeFile(path));
                        }
                    }
                    registerNo.setBackgroundResource(R.mipmap.live05);
                }
                dayTime.setText(item.getTimeString());
                registerNo.setText(String.valueOf(item.getNo()));
            }
            return row;
        }


       

    }
    /**
     * The same steps as TeamListAdapter.downloadFile, but the bitmap is posted through this
     * activity and set without a tag check. Each thread's ImageView belongs to one freshly
     * inflated row only.
     */
    public void downloadFile(String url, final ImageView imageView, final FrameLayout frame, String fileName)
    {

        URL downloadUrl = null;
        try
        {
            downloadUrl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();

        }

        try
        {
            HttpURLConnection httpConn = (HttpURLConnection)downloadUrl.openConnection();
            httpConn.setDoInput(true);
            httpConn.connect();
            byte[] bytes;
            // The stream is closed and the connection dropped even when reading throws; the
            // IOException then lands in the outer catch.
            try (InputStream is = httpConn.getInputStream())
            {
                bytes = getBytes(is);
            }
            finally
            {
                httpConn.disconnect();
            }
            // decodeByteArray returns null for bytes it cannot decode. compress then throws, the
            // catch below takes it and deletes the file, so nothing is saved.
            final Bitmap bmImg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);


                String filePath=context.getFilesDir()+"/doctor/"+fileName;
                File file = new File(filePath);
                try (FileOutputStream fileOutputStream =new FileOutputStream(file))
                {
                    bmImg.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.flush();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bmImg);
                        }
                    });
                }
                catch(Exception e){file.delete();e.printStackTrace();}


        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Collects the whole stream in 1024-byte chunks until read returns -1; an empty body yields a
     * zero-length array, which the decode step turns into null.
     */
    private byte[] getBytes(InputStream is) throws IOException 
    {
        int len;
        int size = 1024;
        byte[] buf;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        while ((len = is.read(buf, 0, size)) != -1)
        {
            bos.write(buf, 0, len);
            bos.flush();
        }

        return bos.toByteArray();
    }
  /**
   * The same decoding as TeamListAdapter.decodeFile: a null path returns null, inNativeAlloc is
   * set by reflection where the field exists, and an unreadable file returns null.
   */
  public Bitmap decodeFile(String path)
    {//you can provide file path here
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        try
        {
        Field inNativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
        inNativeAllocField.setBoolean(options, true);
        }
        catch(IllegalArgumentException e) {}
        catch(SecurityException e) {}
        catch (IllegalAccessException e) {}
        catch (NoSuchFieldException e) {}

        return BitmapFactory.decodeFile(path, options);
    }
    
}
