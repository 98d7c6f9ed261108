/*
 * Builds each doctor row for the team list: photo, title, name, one expandable text section and
 * three toggle buttons. Photos are read from files/doctor/<pictureID>.jpg in app storage. A
 * missing file shows a placeholder while a background thread downloads and saves the photo, then
 * posts it to the UI thread through the parent activity. Section state lives in the TeamItem
 * flags: a button click rewrites them and asks the parent, via callBackFunction(1003), to refresh,
 * and getView then draws the memo from them.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.TeamItem;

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

public class TeamListAdapter extends ArrayAdapter<TeamItem> 
{
    /**
     * The same list handed to ArrayAdapter; getView and the click listeners read items from it by
     * position.
     */
    private ArrayList<TeamItem> objects;
    private Context context;
    private int width;
    private int height;
    private int titleWidth;
    private int memoWidth;
    /**
     * Receives refresh requests and runs photo updates on the UI thread; stays null until
     * setParentFuction is called.
     */
    private CommonFunctionCallBackActivity parentFuction;
    /**
     * Sizes come from the intrinsic sizes of bitmap resources. memoWidth is the placeholder width
     * plus the team01 width plus 3. For example, 120 + 400 + 3 = 523 px.
     */
    public TeamListAdapter(Context context, int textViewResourceId, ArrayList<TeamItem> objects) 
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        Drawable drawable=context.getResources().getDrawable(R.mipmap.lived00);
        this.height = drawable.getIntrinsicHeight();
        this.width = drawable.getIntrinsicWidth();
        drawable=context.getResources().getDrawable(R.mipmap.team01);
        this.memoWidth = this.width + drawable.getIntrinsicWidth()+3 ;
        this.objects = objects;
        // titleWidth caps the title line at the width of the live02 image.
        drawable=context.getResources().getDrawable(R.mipmap.live02);
        this.titleWidth = drawable.getIntrinsicWidth();
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View v = convertView;
        // A recycled row is reused as is; every view below is reset for the new item, so nothing
        // from the previous doctor stays on screen.
        if (v == null) 
        {
            LayoutInflater inflater;
            inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.teamitem, null);

        }

        final TeamItem item = objects.get(position);
        if (item != null) 
        {
            final ImageView picture = v.findViewById(R.id.picture);
            
                // The photo box is forced to the placeholder's size, so each row's box matches it
                // whatever size the photo itself has.
                picture.getLayoutParams().height = height;
                picture.getLayoutParams().width = width;

                String path=context.getFilesDir()+"/doctor/"+item.getPictureID()+".jpg";
                File  file = new File(path);
                // The row may be recycled for another doctor before a download ends: the photo
                // is set only while the row still shows this path.
                picture.setTag(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // Missing file: the placeholder shows now and a new thread fetches the photo; each
                // getView of a row whose photo is not yet saved starts its own download thread.
                if(!file.exists())
                {
                    picture.setImageResource(R.mipmap.lived00);
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            Log.d("dev", "DOWNLOAD FILE");
                            // The saved file name matches the path built above, so the next
                            // getView finds the saved copy and the tag check in downloadFile
                            // compares equal strings.
                            downloadFile("https://photos.example/doctor/" + item.getPictureID()
                                    + ".jpg", picture, null, item.getPictureID() + ".jpg");
                        }

                    });
                    t.start();
                }
                else
                {
                    // decodeFile returns null for a file it cannot read, which leaves the view
                    // without an image.
                    picture.setImageBitmap(decodeFile(path));
                }
     
            
            TextView title = v.findViewById(R.id.title);
            title.setText(item.getTitle());
            title.setMaxWidth(titleWidth);
            TextView name = v.findViewById(R.id.name);
            name.setText(item.getDocName());
           
            TextView memo = v.findViewById(R.id.memo);
            memo.setWidth(memoWidth);
            String memoText;
            // The memo starts hidden and empty; only a set flag whose text is non-empty after
            // cleanup makes it visible.
            memo.setVisibility(View.GONE);
            memo.setText("");
            if(item.isEducationShown())
            {
               // '#' marks line breaks and the word null is removed: "MD#null" becomes "MD\n" and
               // shows, while "null" alone becomes "" and the memo stays hidden.
               memoText = item.getEducation().replaceAll("#","\n").replaceAll("null","");
               if(memoText.length() > 0)
               {
                   memo.setText(memoText);
                   memo.setVisibility(View.VISIBLE);
               }
            }
            // The click handler keeps at most one flag set, so only one of these three blocks
            // fills the memo; if several were set, the last one would win.
            if(item.isExperienceShown())
            {
                memoText = item.getExperience().replaceAll("#","\n").replaceAll("null","");
                if(memoText.length() > 0)
                {
                    memo.setText(memoText);
                    memo.setVisibility(View.VISIBLE);
                }
            }
            if(item.isSpecialityShown())
            {
                memoText = item.getSpeciality().replaceAll("#","\n").replaceAll("null","");
                if(memoText.length() > 0)
                {
                    memo.setText(memoText);
                    memo.setVisibility(View.VISIBLE);
                }
            }
            if(!item.isEducationShown() && !item.isExperienceShown() && !item.isSpecialityShown())
                memo.setVisibility(View.GONE);

            // The buttons are found by the string tags "331", "332" and "333", which map to
            // education, experience and speciality in that order.
            for(int i=0;i<3;i++)
            {
                int tagNumber = 331+i;

                // The teamitem layout must tag three ImageButtons with exactly these strings; a
                // missing tag returns null here and setSelected then throws.
                ImageButton toggleButton = v.findViewWithTag(String.valueOf(tagNumber));
                // The selected state mirrors the item's flag, so the pressed look follows the item
                // through row recycling.
                if(tagNumber == 331)
                {
                    toggleButton.setSelected(item.isEducationShown());
                }
                if(tagNumber == 332)
                {
                    toggleButton.setSelected(item.isExperienceShown());
                }
                if(tagNumber == 333)
                {
                    toggleButton.setSelected(item.isSpecialityShown());
                }
                // A new listener replaces the old one on every getView, so the captured position
                // always belongs to the row's current item.
                toggleButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The tag is read from the clicked view, not from the loop variable; any
                        // tag other than 331 or 332 falls to the speciality branch.
                        int clickedTag = Integer.parseInt(v.getTag().toString());
                        TeamItem clickedItem = objects.get(position);
                        if(clickedTag == 331)
                        {
                            // Clicking the open section closes all three; clicking another opens
                            // only that one. For example, with education open, clicking experience
                            // leaves only experience set.
                            if(clickedItem.isEducationShown())
                            {
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }
                            else
                            {
                                clickedItem.setEducationShown(true);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }
                            
                        }
                        else if(clickedTag == 332)
                        {
                            if(clickedItem.isExperienceShown())
                            {
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }
                            else
                            {
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(true);
                                clickedItem.setSpecialityShown(false);
                            }
                        }
                        else
                        {
                            if(clickedItem.isSpecialityShown())
                            {
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(false);
                            }
                            else
                            {
                                clickedItem.setEducationShown(false);
                                clickedItem.setExperienceShown(false);
                                clickedItem.setSpecialityShown(true);
                            }
                        }
                       
                        // The adapter only changes flags; in Team, code 1003 calls
                        // notifyDataSetChanged, which redraws the row with the new memo and button
                        // states.
                        parentFuction.callBackFunction(1003);
                        
                    }
                });
            }
        }
        return v;
    }
    public void setParentFuction(CommonFunctionCallBackActivity parent)
    {
        this.parentFuction = parent;
    }
    public void resetButton()
    {
    }
    /**
     * Runs on a worker thread. It fetches the whole image, decodes it, saves it as a quality-90
     * JPEG under files/doctor/<fileName> and posts the bitmap to the UI thread. Network or write
     * failures are only printed and leave the placeholder in place.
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
            // try-with-resources closes the stream and the finally disconnects even when reading
            // fails, before the IOException reaches the outer catch.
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
                    // ImageView changes must happen on the UI thread, so the update is posted
                    // through the parent activity.
                    parentFuction.runOnUiThread(new Runnable() {
                        public void run() {
                            if (filePath.equals(imageView.getTag()))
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
     * Reads the stream to its end in 1024-byte chunks and returns every byte; an empty body gives
     * a zero-length array, which decodeByteArray turns into null.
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
     * Decodes a saved photo for display; a null path returns null, and so does a file
     * BitmapFactory cannot read.
     */
    public Bitmap decodeFile(String path)
      {//you can provide file path here
          if (path == null) {
              return null;
          }
          BitmapFactory.Options options = new BitmapFactory.Options();
          // inNativeAlloc is set by reflection; if the field is missing or inaccessible, the
          // exception is ignored and decoding goes on with inPurgeable alone.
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
