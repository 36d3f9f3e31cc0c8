/*
 * Shows one image full screen. onCreate reads a URL string from the "pic" extra and starts
 * MyAscyTask, which downloads the bytes off the main thread and decodes them into the ImageView in
 * onPostExecute. While the activity is started it is registered on the default EventBus, and any
 * ZoomBus event closes it without a transition animation.
 */
package com.garsavan.dayuanservice.App.Ui.Controllers.dyHome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.garsavan.dayuanservice.App.Ui.XxCommon.view.zoomImageView.ZoomBus;
import com.garsavan.dayuanservice.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DyPictureShowActivity extends Activity {
    private ImageView imageView;
     /**
      * Set in onCreate before the task starts; the task reads this field and ignores its execute
      * arguments.
      */
     String pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture);
        Intent intent = getIntent();
        pic = intent.getStringExtra("pic");
        imageView = (ImageView) findViewById(R.id.imageurl);
        MyAscyTask myAscyTask = new MyAscyTask();
        myAscyTask.execute();

    }
    public class MyAscyTask extends AsyncTask<String,Integer, byte[]>{


        @Override
        protected byte[] doInBackground(String[] objects) {
            URL url = null;
            InputStream ism = null;
            byte[] bytes ;
            try {
                url = new URL(pic);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                // Timeouts are in milliseconds: 10 s for each read and 100 s to connect. A
                // malformed URL or any I/O failure falls through to return null.
                con.setReadTimeout(10000);
                con.setConnectTimeout(100000);
                ism = con.getInputStream();

                // 按原始字节读取图片数据
                ByteArrayOutputStream bufferPicture = new ByteArrayOutputStream();
                // Copies 1024-byte chunks until read returns -1, so an image of any size ends up
                // in one array.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = ism.read(buffer)) != -1) {
                    bufferPicture.write(buffer, 0, len);
                }
                bytes = bufferPicture.toByteArray();
                return bytes;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether the copy succeeded or failed.
                try {
                    if (ism != null) {
                        ism.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            // A failed or empty download leaves the ImageView as it was.
            if (bytes == null || bytes.length == 0) {
                return;
            }
            Log.i("TAG", "onPostExecute: "+bytes.length+"==="+(int)bytes[0]);
            // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
            // then shows no image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            imageView.setImageBitmap(bitmap);

        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }
    }

    /**
     * Delivered on the main thread. overridePendingTransition(0, 0) right after finish removes the
     * exit animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ZoomBus zoomBus) {
        Log.d("zoomBus", zoomBus + "");
        finish();
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events only arrive while the
        // screen is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


}
