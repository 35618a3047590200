/*
 * Runs an app update in steps. showAlertDialog asks for confirmation, and its OK button opens a
 * non-cancelable progress dialog and starts DownloadTask. The task downloads the URL into
 * icall/update on external storage off the main thread, publishing (total, downloaded) byte counts
 * that drive the bar and the percent text. When it finishes, the dialog closes, and the installer
 * opens only if the file's signatures equal those of the installed app. dialog2 and the three
 * views are shared between showUpdateDialog and the task callbacks.
 */
package com.lorvario.icalldate.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.view.dialog.ConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * 更新apk类
 */
public class UpdateApk {

    private Context context;
    private TextView title2 = null;
    private TextView percent = null;
    private ProgressBar progressBar = null;
    private Dialog dialog2;

    public UpdateApk(Context c) {
        context = c;
    }

    public void showAlertDialog(final String versionName,
            final String UpdateDescription, final String url) {
        StringBuilder bul = new StringBuilder();
        bul.append("版本号：" + versionName);
        bul.append("\n");
        bul.append("版本描述：" + UpdateDescription);
        final ConfirmDialog dialog = new ConfirmDialog(context,
                "检测到有新版本"+versionName+",确定要更新吗?");
        dialog.show();

        dialog.getBtn_ok().setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                showUpdateDialog(url);
            }
        });
    }

    /**
     * Assigns the dialog and its views before the task starts, because the task's callbacks use
     * them.
     */
    private void showUpdateDialog(final String url) {
        dialog2 = new Dialog(context, R.style.pop_dialog);
        View layout = LayoutInflater.from(context).inflate(
                R.layout.update_dialog_layout, null);
        title2 = (TextView) layout.findViewById(R.id.title);
        percent = (TextView) layout.findViewById(R.id.percent);
        progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
        dialog2.setContentView(layout);
        // Keeps the dialog up until onPostExecute dismisses it.
        dialog2.setCancelable(false);
        dialog2.show();
        new DownloadTask().execute(url);
    }

    private void openFile(File mFile) {
        Intent intent = new Intent();
        // Needed because context need not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(mFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private boolean hasSameSignature(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
                PackageManager.GET_SIGNATURES);
        // An archive that cannot be parsed or has no signatures is rejected, as is a missing
        // installed package below.
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures element by element, in order, so install
            // proceeds only when the APK is signed exactly like the running app.
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 下载APK，解析下载结果
    class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * 下载结束，安装APK
         */
        @Override
        protected void onPostExecute(String apkPath) {
            super.onPostExecute(apkPath);
            dialog2.dismiss();
            // An empty path follows a response code of 400 or above. A non-empty path must still
            // pass the signature check.
            if (!TextUtils.isEmpty(apkPath)) {
                File apkFile = new File(apkPath);
                if (hasSameSignature(apkFile)) {
                    // 安装
                    openFile(apkFile);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // -1 arrives alone for an error response and leaves the dialog unchanged. Otherwise
            // values[0] is the total and values[1] the bytes so far.
            if (values[0] == -1) {

            } else {
                if (values[0].intValue() == values[1].intValue()) {
                    title2.setText("下载完成");
                }
                // The ratio is rounded to two decimals before scaling. For example, 512 of 2048
                // bytes gives 0.25, then "0.25", then 25 and "25%".
                double dd = values[1].doubleValue() / values[0].doubleValue();
                String m = String.format(Locale.US, "%.2f", dd);
                double aa = Double.parseDouble(m);
                int d = (int) (aa * 100);
                progressBar.setProgress(d);
                percent.setText(d + "%");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            int curLength = 0;
            URL myFileUrl = null;
            try {
                myFileUrl = new URL(params[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            int length = 0;
            File mFile = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                is = conn.getInputStream();
                // 获取文件大小
                int totalLength = conn.getContentLength();
                /**
                 * 创建路径和文件
                 */
                mFile = new File(Environment.getExternalStorageDirectory()
                        + "/icall/update", params[0].substring(params[0]
                        .lastIndexOf("/")));
                // The file name is the URL's last segment with its leading "/". File treats it as
                // a child of icall/update, so a URL ending "/x.apk" gives icall/update/x.apk.
                if (!mFile.getParentFile().exists()) {
                    mFile.getParentFile().mkdirs();
                }
                mFile.createNewFile();
                fos = new FileOutputStream(mFile);
                byte[] buffer = new byte[1024];
                // The status is checked only after the file was created and opened, so an error
                // response still leaves that file behind.
                if (conn.getResponseCode() >= 400) {
                    publishProgress(-1);
                    return "";
                } else {
                    while ((length = is.read(buffer)) != -1) {
                        // Each chunk of up to 1024 bytes publishes progress, with the total taken
                        // from getContentLength.
                        curLength += length;
                        fos.write(buffer, 0, length);
                        // 更新进度
                        publishProgress(totalLength, curLength);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
            // After an exception, the path of any file already created is still returned, and
            // onPostExecute's signature check decides whether it is opened.
            return mFile == null ? "" : mFile.getPath();
        }
    }
}
