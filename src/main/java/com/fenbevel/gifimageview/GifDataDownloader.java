/*
 * Fetches the data at the first URL given to execute on a background thread and returns the byte
 * array as the task's result.
 */
package com.fenbevel.gifimageview;

import android.os.AsyncTask;
import android.util.Log;

public class GifDataDownloader extends AsyncTask<String, Void, byte[]> {
    private final static String TAG = "GifDataDownloader";
    @Override
    protected byte[] doInBackground(String... params) {
        String url = params[0];
        byte[] data = null;
        if ( url != null ) {
            try{
                data = ByteArrayHttpClient.get(url);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "GifDecode OOM: " + url, e);
            }
        }
        return data;
    }
}
