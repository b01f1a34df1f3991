/*
 * Downloads an app package from an OkHttp response body into the public Downloads folder, then
 * opens the system installer on it. setContext must be called before execute: it stores the
 * activity and builds and shows a non-cancellable progress dialog on the UI thread. The background
 * task streams the body to the file in 1 KB chunks and publishes a percentage, which switches the
 * dialog from indeterminate to a 0–100 bar. Any exception comes back as text, so onPostExecute
 * shows either an error toast or a success toast.
 */
package be.rennetra.combowarehouse.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import be.rennetra.combowarehouse.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.ResponseBody;

public class UpdateApp extends AsyncTask<ResponseBody, Integer, String> {
    private static final  String TAG  = "MainHomePage";
    private Context mContext;
    private ProgressDialog mPDialog;

    public void setContext(Activity context) {
        mContext = context;

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPDialog = new ProgressDialog(mContext);
                mPDialog.setMessage(context.getResources().getString(R.string.plsWait));
                mPDialog.setIndeterminate(true);
                mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mPDialog.setCancelable(false);
                mPDialog.show();
            }
        });

    }

    @Override
    protected String doInBackground(ResponseBody... responseBodies) {

        int count;
        // try-with-resources closes the response body however the download ends.
        try (ResponseBody body = responseBodies[0]) {

            long total = body.contentLength();

            InputStream input = body.byteStream();

            File outputFile = new File(
                    Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)),
                    "combowarehouse.apk");
            Log.d(TAG,"Combo apk downloaded path :"+outputFile.getAbsolutePath());
            // An earlier copy is deleted so the new download starts fresh.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            try (FileOutputStream output = new FileOutputStream(outputFile)) {

                byte[] data = new byte[1024];
                long downloadedSize = 0;

                while ((count = input.read(data)) != -1) {
                    downloadedSize += count;

                    output.write(data, 0, count);
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress((int) (downloadedSize * 100 / total));
                }
            }

            input.close();

            if (mPDialog != null) mPDialog.dismiss();
            // The installer is launched from the background thread right after the file is
            // written, before onPostExecute runs.
            installApk();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UpdateAPP", "Update error! " + e.getMessage());
            return e.toString();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is still null here if the runnable posted by setContext has not run yet, in
        // which case nothing is shown.
        if (mPDialog != null) {
            mPDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (mPDialog != null) {
            mPDialog.setIndeterminate(false);
            mPDialog.setMax(100);
            mPDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String message) {
        // dismiss the dialog after the file was downloaded

        if (mPDialog != null) {
            mPDialog.dismiss();
        }

        if (message != null) {
            Toast.makeText(mContext,mContext.getString(R.string.download) + " " + message,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext,R.string.fileDownloaded,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the same Downloads path and exposes the file as a content URI through the app's
     * FileProvider, whose authority is the package name plus ".provider", with read and write
     * permission granted. Errors are only printed, so the task still reports a successful
     * download.
     */
    private void installApk() {
        try {
            String path = Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath() + "/combowarehouse.apk";
            File file = new File(path);
            Log.d(TAG,"Installing combo apk from path :"+file.getAbsolutePath());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            mContext.grantUriPermission(mContext.getApplicationContext().getPackageName() + ".provider", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
