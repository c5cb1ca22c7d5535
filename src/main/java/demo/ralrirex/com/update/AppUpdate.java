/*
 * Downloads an updated APK over HTTP into the app's cache directory and, once the body has been
 * copied, hands it to the system package installer. checkAppVer starts an AsyncTask whose
 * doInBackground streams the URL given to the constructor into a fixed file name, while
 * onPreExecute sets the flag that keeps the copy loop running. onPostExecute then builds an
 * ACTION_VIEW intent, using a FileProvider content URI on Android 7 and later or a plain file URI
 * before that. A separate path fetches a JSON array from the update server and reads a version
 * name from its first element into newVerName.
 */
package demo.ralrirex.com.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.talrelor.oversea.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpdate {
    private static String TAG = "AppUpdate";
    private Context mContext;
    private String mAppName;
    private boolean mGetVerFlag;
    private String mOldVerName;
    /**
     * Passed as the task's only parameter; doInBackground reads it as params[0].
     */
    private String mDownloadUrl;
    private Context mCon;
    //服务器信息
    private static final String UPDATE_SERVER = "http://www.update-server.example/";
    private static final String UPDATE_VERJSON = "Ralrirex_TalreLor.json";
    private static final String UPDATE_SAVENAME = "Ralrirex_TalreLor_To_Server.apk";
    private static final String UPDATE_APKNAME = "Ralrirex_TalreLor_To_Server.apk";
    /**
     * Stays empty until getServerVerCode reads the first array entry's verName, and is reset to
     * empty when that key is missing.
     */
    private String newVerName = "";
    /**
     * Ends with a slash so file names can be appended directly; the writer and both installer URIs
     * build the same path from it plus UPDATE_SAVENAME.
     */
    private String apkPath;

    public AppUpdate(Context context,String appName,boolean getVerFlag, String oldVerName, String downloadUrl){
        // The app's own cache, not shared storage: no other app can swap the APK before it is
        // installed.
        apkPath = context.getCacheDir().getPath() + "/";
        mContext = context;
        mAppName = appName;
        mGetVerFlag = getVerFlag;
        mOldVerName = oldVerName;
        mDownloadUrl = downloadUrl;
    }

    /**
     * 下载新版APP并启动安装(异步方式，无法获得返回值)
     */
    public void checkAppVer(){
        Log.d(TAG,"apkPath: "+apkPath);
        // A new task instance is needed on each call because an AsyncTask can be executed only
        // once.
        new MyAsyncTask2().execute(mDownloadUrl);
    }



    /***
     * 获得服务器的APP相关信息
     */
    private boolean getServerVerCode() {
        try {
            // getContent blocks on the network, so this must run off the main thread.
            String verjson = getContent(UPDATE_SERVER + UPDATE_VERJSON);
            Log.d(TAG,"server version info: "+verjson);
            JSONArray array = new JSONArray(verjson);
            // An empty array skips parsing and falls through to return true with newVerName
            // unchanged; a network error or unparsable body lands in the outer catch and returns
            // false.
            if (array.length() > 0) {
                JSONObject obj = array.getJSONObject(0);
                try {
                    // getString throws if verName is absent, and the inner catch turns that into
                    // an empty name and false.
                    newVerName = obj.getString("verName");
                    return true;
                } catch (Exception e) {
                    newVerName = "";
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "e: "+e.getMessage());
            return false;
        }
        return true;
    }

    public String getContent(String url) throws Exception {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // Allows 3 s to connect and 5 s between reads; a timeout throws and propagates to the
        // caller.
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpResponse response = client.execute(new HttpGet(url));
        HttpEntity entity = response.getEntity();
        // With no entity the result is an empty string, which new JSONArray then rejects with an
        // exception.
        if(entity!=null){
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back; non-empty text
                // therefore always ends with one.
                builder.append(line + "\n");
            }
            bufferedReader.close();
        }
        return builder.toString();
    }

    /**
     * @Description 异步任务处理升级(HTTP方式下载)
     */
    class MyAsyncTask2 extends AsyncTask<String, Integer, Integer> {

        ProgressDialog dialog;
        /**
         * Set true in onPreExecute and read by the copy loop in doInBackground.
         */
        private boolean downFlag = false;
        /**
         * Result codes compared in onPostExecute: only OK launches the installer and only FAILED
         * shows a toast, so a cancel ends silently.
         */
        private int DOWNLOAD_OK = 1;
        private int DOWNLOAD_FAILED = 2;
        private int DOWNLOAD_CANCEL = 3;

        /**
         * Creates the directory and any missing parents; a failure here is not checked and
         * surfaces later as an IOException from FileOutputStream.
         */
        public void mkdirs(String path) {
            File dirFile = new File(path);
            if (!dirFile.exists())
                dirFile.mkdirs();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Log.d(TAG,"MyAsyncTask2 doInBackground enter");
            // Starts as FAILED so the early size return and every caught exception report failure.
            int result = DOWNLOAD_FAILED;
            // No timeouts are set on these parameters, unlike in getContent.
            HttpClient httpClient = getHttpClient(new BasicHttpParams());
            HttpGet httpGet = new HttpGet(params[0]);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                // getContentLength returns -1 when the server sends no length, which the size
                // check below also rejects.
                long otaSize = httpEntity.getContentLength();
                Log.d(TAG,"MyAsyncTask2 apk size: "+otaSize);
                // Bodies under 100,000 bytes are treated as not being an APK; this also keeps
                // otaSize positive for the percent division below.
                if(otaSize < 100*1000){
                    Log.d(TAG,"!!!@@!!! get apk failed");
                    return result;
                }
                InputStream inputStream = httpEntity.getContent();
                FileOutputStream outStream = null;
                if (inputStream != null) {
                    mkdirs(apkPath);
                    // The fixed name means each download overwrites the previous file.
                    File file = new File(apkPath, UPDATE_SAVENAME);
                    outStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len;
                    long downSize = 0;
                    long percent = 0;
                    while (downFlag) {
                        len = inputStream.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        outStream.write(buffer, 0, len);
                        downSize += len;
                        // Publishes only when the whole-number percent changes; for a
                        // 2,000,000-byte APK that is every 20,000 bytes, so roughly 100 updates
                        // reach onProgressUpdate.
                        if(percent != ((downSize*100)/otaSize)){
                            percent = ((downSize*100)/otaSize);
                            this.publishProgress((int)percent);
                        }

                    }
                    // downFlag is never set back to false in this class, so a loop that ends at
                    // end of stream yields DOWNLOAD_OK.
                    if(downFlag){
                        result = DOWNLOAD_OK;
                    }else{
                        result = DOWNLOAD_CANCEL;
                    }
                    inputStream.close();
                }
                // Flushing and closing before returning means the file is fully written when
                // onPostExecute hands it to the installer.
                if(outStream != null){
                    outStream.flush();
                    outStream.close();
                }
            } catch (ClientProtocolException e) {
                Log.d(TAG,"##### ClientProtocolException");
                e.printStackTrace();
            } catch(IOException e){
                Log.d(TAG,"##### IOException");
                e.printStackTrace();
            }
            Log.d(TAG,"MyAsyncTask2 doInBackground over");
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            /**
             * values[0]:  进度条更新百分比数
             */
            Log.d(TAG,"MyAsyncTask2 progress: "+values[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            /**
             * result: doInBackground执行完成返回的结果
             */
            Log.d(TAG,"MyAsyncTask2 onPostExecute result: "+result);
            // Runs on the UI thread after doInBackground has returned.
            if (DOWNLOAD_OK == result) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // 由于没有在Activity环境下启动Activity,设置下面的标签
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android 7 a file URI passed to another app throws, so the APK is exposed
                // through a FileProvider and the installer gets read access only through this
                // intent's grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match a provider declared in the manifest whose paths
                    // cover the cache directory, or getUriForFile throws IllegalArgumentException.
                    Uri contentUri = FileProvider.getUriForFile(
                            mContext.getApplicationContext(),
                            "com.talrelor.oversea.fileProvider", new File(
                                    apkPath, UPDATE_SAVENAME));
                    Log.d(TAG,"contentUri: " + contentUri);
                    intent.setDataAndType(contentUri,
                            "application/vnd.android.package-archive");
                } else {
                    // Before Android 7 the installer opens the file by its path: all may read it, only
                    // this app write it.
                    new File(apkPath, UPDATE_SAVENAME).setReadable(true, false);
                    intent.setDataAndType(Uri.fromFile(new File(
                                    apkPath, UPDATE_SAVENAME)),
                            "application/vnd.android.package-archive");
                }
                // The installer then asks the user to confirm; this task neither waits for nor
                // learns the outcome.
                mContext.startActivity(intent);
            }else if(DOWNLOAD_FAILED == result){
                Toast.makeText(mContext,mContext.getResources().getString(R.string.download_apk_failed),Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            /**
             * 任务启动，可以在这里显示一个对话框，这里简单处理,当任务执行之前开始调用此方法，可以在这里显示进度对话框。
             */
            Log.d(TAG,"MyAsyncTask2 onPreExecute");
            // Must be true before doInBackground starts, otherwise the copy loop never reads and
            // the run reports a cancel.
            downFlag = true;
        }

        @Override
        protected void onCancelled() {
            //**任务取消
            Log.d(TAG,"MyAsyncTask2 onCancelled");
        }

        private void createUpgradeProgressDialog() {
            dialog = new ProgressDialog(mContext);
            dialog.setTitle(R.string.ota_upgrade_progress_dialog_title);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            dialog.show();
        }

        private HttpClient getHttpClient(HttpParams httpParameters) {
            try {
                // Uses the platform's default SSL socket factory for the https scheme registered
                // below.
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
                HttpProtocolParams.setUseExpectContinue(httpParameters, true);

                // Maps http to port 80 and https to port 443, so URLs of either scheme without an
                // explicit port resolve to these.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", sf, 443));

                // A thread-safe pool lets one client serve several threads, although each download
                // here builds its own client.
                ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
                return new DefaultHttpClient(ccm, httpParameters);
            }catch (Exception e){
                // If building the registry or manager throws, falls back to a default client with
                // the same parameters.
                return new DefaultHttpClient(httpParameters);
            }
        }

    }
}
