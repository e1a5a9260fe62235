/*
 * Downloads one audio file from the URL given as the first argument on a background thread, saves
 * it to app-private storage under a fixed name, and reports a numeric result code to the
 * AdController on the UI thread. A 200 response saves the body and yields 0, a 404 yields 4, a
 * malformed URL yields 2, and any other status or exception yields 3; the finally block releases
 * whatever was opened.
 */
package com.veltenix;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Retrieves a non-streamed audio ad.
 */
public class AdAudioTask extends AsyncTask<String, Integer, Integer> {

    private final int RESULT_OK = 0;
    private final int RESULT_MALFORMED_URL = 2;
    private final int RESULT_IO_ERROR = 3;
    private final int RESULT_NOT_FOUND = 4;
    /**
     * With MODE_PRIVATE each successful download replaces the previous file of this name.
     */
    private final String fileName = "audioads.mp3";

    private AdController adController;
    private Context context;
    
    public AdAudioTask(AdController _adController, Context c) {
      adController = _adController;
      context = c;
    }

    @Override
    protected Integer doInBackground(String... url) {
      HttpURLConnection connection = null;
      FileOutputStream fos = null;
      InputStream is = null;

      try {
          // Only the first argument is read; calling with none throws and is reported as
          // RESULT_IO_ERROR.
          URL urlAds = new URL(url[0]);
          connection = (HttpURLConnection) urlAds.openConnection();
          connection.setRequestMethod(AdWakeLock.decodeString(""));
          connection.setConnectTimeout(5000);
          connection.connect();

          switch(connection.getResponseCode()){
              case HttpURLConnection.HTTP_OK: {
              is = connection.getInputStream();
              fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
              // Copies in 128-byte chunks until read returns -1; a 300-byte body is written as
              // 128, 128, then 44 bytes.
              byte[] data = new byte[128];
              int c;

              while((c=is.read(data))>0){
                  fos.write(data,0,c);
              }

              // Close the streams once the download is complete
              try {
                is.close();
              } catch (IOException e) {
              } finally {
                // Runs even if closing the input failed, so the file is complete before success is
                // returned.
                fos.flush();
                fos.close();
              }

                break;
              }

              // Returns without creating the file; the finally block still disconnects.
              case HttpURLConnection.HTTP_NOT_FOUND:
              return RESULT_NOT_FOUND;

              default:
              return RESULT_IO_ERROR;
          }
          
          return RESULT_OK;
      }catch(MalformedURLException e){
          return RESULT_MALFORMED_URL;
      }catch(IOException e){
          return RESULT_IO_ERROR;
      }catch(Exception e){
          // Also catches a ClassCastException when the URL's protocol does not give an
          // HttpURLConnection.
          return RESULT_IO_ERROR;
      } finally {
          // Each resource is closed separately so one failure does not skip the others.
          try {
            if (is != null) is.close();
          } catch (IOException e) {
          }
          try {
            if (fos != null) fos.close();
          } catch (IOException e) {
          }
          if (connection != null) {
            connection.disconnect();
          }
      }
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
    }
    
    @Override
    protected void onPostExecute(Integer result) {
      // Runs on the UI thread, and only if the task was not cancelled.
      adController.audioAdRetrieved(result);
    }
    
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected void onCancelled() {
      AdLog.d("LBAdController", AdController.decodeString(""));
      super.onCancelled();
    }
}
