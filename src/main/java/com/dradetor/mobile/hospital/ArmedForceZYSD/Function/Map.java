/*
 * Shows a Google map with one marker and a list of images, and switches between the two with a
 * pair of tab buttons. The image names come from the comma-separated "map" memo held by the shared
 * ApplicationShare. Each row reads its image from the app's files/doctor folder; a missing image
 * is downloaded on a worker thread, saved there, and then the list is redrawn. The lifecycle
 * methods coordinate with other pages through ApplicationShare flags. gotoNextPage is cleared on
 * create and set before every deliberate exit, so onPause keeps the shared session open. Leaving
 * the app by other means closes the session and marks it for restart on resume.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackMapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * Holds the map handle, the image list and the shared application object for this page; mMap stays
 * null until onMapReady runs, and addMarker is only reached from there.
 */
public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private ListView base;
    private ProgressDialog statusShower;
    private ApplicationShare share;
    private Context context;
    // names whose download is under way
    private final HashSet<String> downloading = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it follows super.onCreate directly.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.map);

        share = (ApplicationShare) this.getApplication();

        // Cleared here so that a pause without a deliberate navigation closes the shared session
        // in onPause.
        share.setGotoNextPage(false);

        context = this;

        base = findViewById(R.id.base);

        ImageButton mapButton = findViewById(R.id.showMap);
        // Marks the map tab as the one selected when the page opens; changeButtonlistener moves
        // the selection later.
        mapButton.setSelected(true);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, once the map is loaded; nothing else touches mMap before
        // that.
        mapFragment.getMapAsync(this);


        // Cancelling this dialog runs cancel, which dismisses it and returns to the menu with
        // result 1001.
        statusShower = ProgressDialog.show(Map.this, "", "樓層資訊載入中...", true, true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });

        statusShower.setCanceledOnTouchOutside(false);


        // Each comma-separated entry becomes one row and names one image file; for example
        // "a.png,b.jpg" gives two rows, and an empty memo gives a single row with an empty name.
        String[] items = share.getMemoList.getMemo("map").split(",");

        base.setAdapter(new Map.MyCustomAdapter(context, R.layout.imageitem, items));

        // The list is set up synchronously above, so the dialog is dismissed before onCreate
        // returns.
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }

    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();

        // A false continue flag, set by onUserLeaveHint, means the session was torn down when the
        // user left, so it is started again here.
        if (share.isContinue() == false) {
            share.restart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopLog in onPause, which is skipped when the pause is a move to another
        // page of the app.
        share.cf.startLog("YOUR_ANALYTICS_API_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Only an exit that was not flagged as navigation stops logging and closes the shared
        // session.
        if (share.isGotoNextPage() == false) {
            share.cf.stopLog();
            share.close();
        }
    }


    /**
     * Click handler bound from the layout; it leaves with the same result as the back key.
     */
    public void returnToMenu(View v) {
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage(true);
        // Result 1001 tells the caller this page was closed by back or menu, as opposed to the app
        // being left (1002).
        setResult(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home finishes the page with result 1001 and sets gotoNextPage first, so the
        // onPause that follows keeps the session open.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            // hand a neutral key to the default handling, the page is already closing
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();
        // Runs when the user leaves the app, such as with the home button; unless a page change is
        // under way, it marks the session for restart, drops the handler and finishes with result
        // 1002.
        if (share.isGotoNextPage() == false) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Fixed coordinates; after the marker is placed, the camera is centred on the same point
        // at zoom level 15.
        LatLng latLng = new LatLng(22.7012121,120.2883183);
        addMarker(latLng, "範例醫院", "100範例市範例區範例路1號");
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        mMap.animateCamera(center);
    }

    private void addMarker(LatLng latLng, String title, String snippet) {
        // Every marker uses the app's own map icon instead of the default pin.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.map);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng)
                .title(title)
                .snippet(snippet)
                .icon(icon);
        mMap.addMarker(markerOptions);
    }

    /**
     * Shared click handler for both tab buttons; the view's tag must parse as an int, and a tag
     * that does not throws NumberFormatException.
     */
    public void changeButtonlistener(View view) {
        Log.d("debug", view.getTag() + "");
        int key = Integer.parseInt(view.getTag().toString());
        ImageButton mapButton = findViewById(R.id.showMap);
        ImageButton busButton = findViewById(R.id.showBus);

        // Tag 101 selects the map and hides the image list; any other number selects the bus
        // button and shows the list.
        if (key == 101) {
            mapButton.setSelected(true);
            busButton.setSelected(false);
            base.setVisibility(View.GONE);
        } else {
            mapButton.setSelected(false);
            busButton.setSelected(true);
            base.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag is not read; any cancel closes the page the same way as back.
     */
    protected void cancel(boolean canceled) {
        statusShower.dismiss();
        backToMenu();
    }

    /**
     * Adapter over the image names; list keeps the same array the superclass received, so getView
     * can index it by position.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        String[] list;

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            this.list = objects;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated on each call instead of reusing convertView, so every call
            // starts with an empty image.
            @SuppressLint({"ViewHolder", "InflateParams"}) View row = getLayoutInflater().inflate(R.layout.imageitem, parent, false);

            final ImageView picture = row.findViewById(R.id.imageMemo);
            // Local cache path for this row's image, under the app's private files folder.
            final String dbFileName = context.getFilesDir() + "/doctor/" + list[position];

            final File imageFile = new File(dbFileName);

            // A missing file is fetched on a worker thread, once at a time. This row stays
            // without an image until the file is saved; then the rows are built again from disk.
            if (!imageFile.exists())
            {
                // add returns false when this name is already being fetched, so a row redrawn
                // during a download starts no second thread; the set is only changed on the UI
                // thread.
                if (!downloading.add(list[position])) {
                    return row;
                }
                Thread downloadthread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("debug", "DOWNLOAD FILE");
                        // Blocks this worker thread until the file is written or the attempt
                        // fails.
                        downloadFile("https://storage.example/map/" +  list[position],
                                picture,null, dbFileName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed download leaves no file, so no redraw follows, and the
                                // next getView for that row tries the download again.
                                downloading.remove(list[position]);
                                if (imageFile.exists()) {
                                    // Redraws the list, so this row's getView now takes the exists
                                    // branch and reads the saved file.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
                downloadthread.start();

            }else{

                final Bitmap bitmap = decodeFile(dbFileName);
                // A file that does not decode leaves the row without an image.
                if (bitmap == null) {
                    return row;
                }

                ViewGroup.LayoutParams params = picture.getLayoutParams();
                // The image is scaled to the list width less 20 pixels, keeping its aspect ratio;
                // with a 720-pixel list and a 1400x2000 bitmap, the width is 700 and the height
                // 2000*(700/1400)=1000.
                params.height = (int) (bitmap.getHeight() * ((base.getWidth() - 20) / (float) bitmap.getWidth()));
                params.width = base.getWidth() - 20;

                picture.setImageBitmap(bitmap);
            }

            return row;
        }

    }

    /**
     * Reads the whole response into memory, decodes it and re-encodes it to dbFileName. Runs on
     * the calling thread. Every failure only prints a stack trace; a file that could not be
     * written whole is deleted.
     */
    public void downloadFile(String url, ImageView imageView,FrameLayout progressBar, String dbFileName) {


        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            byte[] bytes;
            // try-with-resources closes the stream, and finally disconnects even when reading
            // throws.
            try (InputStream input = connection.getInputStream()) {
                bytes = getBytes(input);
            } finally {
                connection.disconnect();
            }

            // If the bytes are not an image, decodeByteArray returns null and compress below
            // throws, which the inner catch handles by deleting the file.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            File localFile = new File(dbFileName);
            try (FileOutputStream out = new FileOutputStream(localFile)) {
                // The format follows the path: any name containing "jpg" is written as JPEG at
                // quality 90, and everything else as PNG, for which the quality value is ignored.
                if (dbFileName.indexOf("jpg") > -1) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                }

                out.flush();

            } catch (Exception e) {
                localFile.delete();
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1; an empty stream
     * gives an empty array.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Returns null for a null name; otherwise BitmapFactory returns null when the file is missing
     * or not an image, which getView treats as no picture.
     */
    public Bitmap decodeFile(String fileName)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true; // inPurgeable is used to free up memory
        // while required

        try {
            // Set by reflection so the code compiles and runs whether or not the field exists;
            // where it is absent, the exception is printed and decoding goes on with the other
            // options.
            BitmapFactory.Options.class.getField("inNativeAlloc")
                    .setBoolean(options, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (fileName != null)
        {

            return BitmapFactory.decodeFile(fileName, options);

        }
        return null;
    }
}
