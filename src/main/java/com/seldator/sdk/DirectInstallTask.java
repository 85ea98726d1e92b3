/*
 * Fetches an update description as JSON, then downloads the APK it names and starts installing it.
 * onPreExecute may show a spinner, doInBackground fetches the document through getUpdateInfo, and
 * onPostExecute dismisses the spinner and hands the text to parseJson. parseJson calls
 * downLoadAndInstallApk, which starts a plain Thread that saves the file with getFileFromServer,
 * passes it to installApk and then finishes the Activity. A network failure at either stage shows
 * networkConnectDialog, and both of its buttons finish the Activity. The showProgressDialog flag
 * decides whether any progress dialog is shown.
 */
package com.seldator.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Directly install sdk
 */
public class DirectInstallTask extends AsyncTask< Void, Integer , String> {
    /**
     * Created only in onPreExecute when mShowProgressDialog is true and stays null otherwise, so
     * every use is guarded by that flag or by a null check.
     */
    private ProgressDialog     dialog;
    private boolean            mShowProgressDialog;
    /**
     * The Activity that hosts all dialogs, launches the installer or settings, and is finished
     * after a download succeeds or after the user answers the network dialog.
     */
    private Activity           mContext;
    DirectInstallTask(Activity context, boolean showProgressDialog){
        mContext            = context;
        mShowProgressDialog = showProgressDialog;
        Log.v("DirectInstallTask showProgressDialog:",""+showProgressDialog);
    }

    @Override
    protected void onPreExecute(){
        if(mShowProgressDialog){
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(Constants.LOAD_UPDATE_INFO_STRING);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... params) {
        if(mShowProgressDialog) {
            // Each value is the character count of the line just read, as published in
            // getUpdateInfo.
            dialog.setProgress(params[0]);
        }
    }

    @Override
    protected void onPostExecute(String result){
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A null result means getUpdateInfo failed and has already shown the network dialog; an
        // empty body also has nothing to parse.
        if(TextUtils.isEmpty(result)){return;}
        parseJson(result);
    }

    @Override
    protected String doInBackground(Void... params) {
        return getUpdateInfo(Constants.UPDATE_JSON_URL);
    }

    /**
     * Throws JSONException if url, updateMessage or versionCode is missing, or if versionCode is
     * not an int; the error is only logged and no download starts. nextVersionCode is only logged,
     * so any document that parses triggers the download.
     */
    private void parseJson(String stringJson) {
        try {
            JSONObject jo             = new JSONObject(stringJson);
            String updateMessage      = jo.getString(Constants.APK_UPDATE_CONTENT);
            String downloadUrl        = jo.getString(Constants.APK_DOWNLOAD_URL);
            int    nextVersionCode    = jo.getInt(Constants.APK_VERSION_CODE);
            // Runs on the UI thread because onPostExecute does, so the ProgressDialog in
            // downLoadAndInstallApk is created there.
            downLoadAndInstallApk(mContext, downloadUrl, mShowProgressDialog);
            Log.v(updateMessage, ""+nextVersionCode);
        } catch (JSONException e) {
            Log.e(Constants.TAG,"parse json error");
        }
    }

    /**
     * Returns the body with its lines joined and no separators, or null after any exception. For
     * example, a body of the two lines "{" and "}" gives "{}" after publishing 1 twice. Dropping
     * the newlines does not change how the JSON parses.
     */
    public String getUpdateInfo(String url) {
        String doc;
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        try {
            Log.d(Constants.TAG, url);
            urlConnection           = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("GET");
            if(mShowProgressDialog) {
                // getContentLength is -1 when the server sends no length.
                dialog.setMax(urlConnection.getContentLength());
            }
            is                      = urlConnection.getInputStream();
            in                      = new BufferedReader(new InputStreamReader(is));
            String buff             = null;
            StringBuilder doc_build = new StringBuilder();
            while ((buff = in.readLine()) != null) {
                doc_build.append(buff);
                int length = buff.length();
                publishProgress(length);
            }
            doc = doc_build.toString();
        } catch (Exception e) {
            // Called on the background thread; this is possible because networkConnectDialog posts
            // its work to the UI thread.
            networkConnectDialog(mContext);
            Log.e(Constants.TAG,"url Connection error"+e);
            return null;
        }finally {
            // Close failures are swallowed so they cannot replace the result or the null already
            // returned.
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return doc;
    }

    /**
     * Finishes the Activity whichever button is pressed; OK first opens the system settings
     * screen.
     */
    private static void networkConnectDialog(final Activity context) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setTitle(Constants.NET_CON_TITLE_STRING);
            build.setMessage(
                    Constants.NET_CON_MSG_STRING);
            build.setPositiveButton(Constants.NET_CON_OK_STRING,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_SETTINGS);
                            dialog.dismiss();
                            context.startActivity(intent);
                            // Finishing right after launching settings means this Activity is gone
                            // when the user comes back.
                            context.finish();
                        }
                    });
            build.setNegativeButton(Constants.NET_CON_CANCEL_STRING, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    context.finish();
                }
            });
            build.create().show();
            }
        });
    }
    /**
     * 从服务器上下载APK文件 安装
     */
    protected static void downLoadAndInstallApk(final Activity context,
                                                final String downloadUrl, final boolean bShowDialog)  {
        final ProgressDialog pd;
        // Always created, even when it will not be shown, because getFileFromServer calls setMax
        // and setProgress on it and uses its context to show the error dialog.
        pd = new ProgressDialog(context);
        if(bShowDialog) {
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(Constants.DOWNLOAD_SDK_STRING);
            pd.show();
        }
        // A separate thread is needed because the download blocks, and the AsyncTask has already
        // completed by the time this runs.
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = getFileFromServer(downloadUrl,pd);
                    sleep(500);
                    if (file != null)
                        installApk(file,context);
                    if(bShowDialog)
                       pd.dismiss();
                    // Finishes only after a successful download; on failure the network dialog's
                    // buttons end the Activity instead.
                    if (file != null)
                        context.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    pd.dismiss();
                }
            }
        }.start();
    }


    /**
     * Prefers the first service that answers the installer action and sends it the fixed
     * external-storage path instead of file, which is the same location getFileFromServer wrote
     * to. If storage is not mounted at this point, nothing is started and the state is only
     * logged. Without such a service, the APK is opened with ACTION_VIEW and the package-archive
     * MIME type.
     */
    protected static void installApk(File file,Activity activity) {

        PackageManager pm = activity.getPackageManager();
        Intent intentService = new Intent();
        intentService.setAction(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME);
        List<ResolveInfo> intentServiceList = pm.queryIntentServices(intentService, 0);

        ServiceInfo serviceInfo = null;
        if(intentServiceList != null && !intentServiceList.isEmpty()) {
            serviceInfo = intentServiceList.get(0).serviceInfo;
        }

        if(serviceInfo != null){
            Log.v(Constants.TAG,"start silent installer service here");
            intentService = new Intent();
            intentService.setAction(Constants.SILENT_INSTALLER_SERVICE_ACTION_NAME);
            // Setting the package turns this into an explicit intent aimed at the resolved
            // service.
            intentService.setPackage(serviceInfo.packageName);
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.v(Constants.TAG,Environment.getExternalStorageDirectory() + File.separator + Constants.DOWNLOAD_APP_NAME);
                intentService.putExtra("InstallPath", Environment.getExternalStorageDirectory() + File.separator + Constants.DOWNLOAD_APP_NAME);
                activity.startService(intentService);
            }else{
                Log.v(Constants.TAG,Environment.getExternalStorageState());
            }
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    /**
     * Returns null when external storage is not mounted or after any exception; in the exception
     * case it also shows the network dialog. Any existing file is overwritten, and progress counts
     * bytes: reads of 1024, 1024 and 500 set progress to 1024, 2048 and 2548.
     */
    public static File getFileFromServer(String path,ProgressDialog pd){
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)){
            URL url;
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            File file = null;
            BufferedInputStream bis = null;
            try {
                url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                pd.setMax(conn.getContentLength());
                is = conn.getInputStream();

                // The parent is the storage root itself; a mkdirs failure is only logged, and a
                // write that then fails lands in the catch below.
                file = new File(Environment.getExternalStorageDirectory(),Constants.DOWNLOAD_APP_NAME);
                File parentFile = file.getParentFile();
                if(!parentFile.exists()) {
                    if(!parentFile.mkdirs()) {
                        Log.d("DirectInstall:getFileFromServer","create directory fail" + parentFile.getName());
                    }
                }

                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total=0;
                while((len=bis.read(buffer))!=-1){
                    fos.write(buffer, 0, len);
                    total+=len;
                    pd.setProgress(total);
                }

            } catch (Exception e) {
                // Unwraps the dialog's context to get back the Activity that pd was built with.
                networkConnectDialog((Activity)((ContextWrapper)pd.getContext()).getBaseContext());
                // The caller then sees null and installs nothing, although a partial file may
                // remain on disk.
                file = null;
            }finally{
                try { 
                    if (fos != null) fos.close();
                    if (bis != null) bis.close();
                    if (is != null) is.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }

            return file;
        }
        else{
            return null;
        }
    }
}
