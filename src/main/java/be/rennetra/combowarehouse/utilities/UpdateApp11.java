/*
 * Downloads an updated APK in the background and opens the system installer on it. doWork reads
 * the "url" input and runs a synchronous Retrofit download. A successful response goes to
 * performUpdateWork, which streams the body to combowarehouse.apk in the public Downloads
 * directory, sets mUpdateDownloaded and then calls installApk. That flag then picks success or
 * retry.
 */
package be.rennetra.combowarehouse.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import be.rennetra.combowarehouse.remote.ApiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateApp11 extends Worker {

  private static final String TAG = "MainHomePage";
  private Context mContext;
  private boolean mUpdateDownloaded;
  /**
   * The context is kept for the FileProvider lookup and startActivity in installApk.
   */
  public UpdateApp11(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
    mContext = context;
  }

  @NonNull
  @Override
  public Result doWork() {
    Data input = getInputData();

    String chemin= input.getString("url");

      Call<ResponseBody> request =
          ApiUtils.getServiceRequest1("https://apps.vendor.example/","")
              .downloadNewVersion(URI.create(chemin).getPath());

    // The download runs on the worker's thread; the worker reports once it has finished. Retrofit
    // delivers enqueue callbacks on the main thread, so waiting for one here could block it.
    try {
      Response<ResponseBody> response = request.execute();
      if (response.isSuccessful()) {
        performUpdateWork(response);
        // mUpdateDownloaded becomes true only after the whole file is written. If
        // performUpdateWork catches an exception, the flag stays false and WorkManager reschedules
        // the work.
        return mUpdateDownloaded ? Result.success() : Result.retry();
      }
      Log.d(TAG, "connectionFailed");
      // A non-2xx reply ends the work for good. An IOException such as a dropped connection goes
      // to retry.
      return Result.failure();
    } catch (IOException e) {
      e.printStackTrace();
      Log.d(TAG, String.valueOf(e.getMessage()));
      return Result.retry();
    }
  }


  public void performUpdateWork(Response<ResponseBody> response) {
    try {

      ResponseBody body = response.body();
      body.contentLength();


      // installApk rebuilds this same Downloads path and file name, so the two must stay in step.
      File apkFile = new File(Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "combowarehouse.apk");
      Log.d(TAG, "Combo apk downloaded path :" + apkFile.getAbsolutePath());
      if (apkFile.exists()) {
        apkFile.delete();
      }
      try (FileOutputStream out = new FileOutputStream(apkFile);
           InputStream in = body.byteStream()) {
      // Copies the body in 1024-byte chunks until read returns -1. Try-with-resources closes both
      // streams before the install starts.
      byte[] buff = new byte[1024];
      int read;

      while ((read = in.read(buff)) != -1) {
        out.write(buff, 0, read);
      }
      }

      mUpdateDownloaded = true;
      installApk();
      return;

    } catch (Exception e) {
      e.printStackTrace();
      Log.e("UpdateAPP", "Update error! " + e.getMessage());
    }
  }

  private void installApk() {

    try {
      String path = Objects.requireNonNull(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath();

      File file = new File(path + "/combowarehouse.apk");
      Log.d(TAG, "Installing combo apk from path :" + file.getAbsolutePath());
      Intent promptInstall = new Intent(Intent.ACTION_VIEW);
      // The authority is the package name plus ".provider". getUriForFile throws unless a
      // FileProvider with that authority covers the Downloads path, and the catch below then only
      // prints it.
      Uri apkUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", file);

      promptInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
      mContext.grantUriPermission(mContext.getApplicationContext().getPackageName() + ".provider", apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // FLAG_ACTIVITY_NEW_TASK is needed because the worker's context is not an Activity. A
      // failure here does not change the result doWork returns.
      promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mContext.startActivity(promptInstall);



    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
