/*
 * Shows an app-update dialog when JavaScript asks, then on confirmation downloads a package file
 * and hands it to the installer. updateApp builds the dialog, its update button triggers a
 * storage-permission request in downloadFile, and downloadFileCallNext performs the download while
 * driving the dialog's progress bar. The dialog is kept in a field so the download callbacks can
 * update, reset or dismiss it. Every step is skipped while AnReactPackage.enableShowWidget is
 * false.
 */
package com.quasalix.modules;

import android.Manifest;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.quasalix.pkg.AnReactPackage;
import com.quasalix.util.InstallAPKUtil;
import com.quasalix.util.dialog.UpdateAppDialog;
import com.quasalix.util.dialog.UpdateAppDialogListener;
import com.quasalix.util.dialog.UpdateAppDialogModel;
import com.quasalix.util.network.DownloadUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

public class UploadAPPModule extends ReactContextBaseJavaModule {

    private Context mContext;

    private UpdateAppDialog appDialog;

    public UploadAPPModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return "UploadAPPModule";
    }

    @ReactMethod
    public void updateApp(final String downloadurl, String appName, String appVersionInfo, String appDesc, boolean isMustUpdate) {
        Log.d("apptag", "!!!!!!!!!!!!!!!!!!updateApp: " + downloadurl);

        // With the global widget flag off, the call returns without showing anything and without
        // any feedback to JS.
        if (!AnReactPackage.enableShowWidget) {
            return;
        }

        UpdateAppDialogModel appDialogModel = new UpdateAppDialogModel();
        appDialogModel.setAppDesc(appDesc);
        appDialogModel.setAppVersionInfo(appVersionInfo);

        // The flag is passed to the dialog model unchanged; how it limits cancelling is decided by
        // UpdateAppDialog.
        appDialogModel.setMustUpdate(isMustUpdate);

        appDialog = new UpdateAppDialog();
        appDialog.showDialog(getCurrentActivity(), appDialogModel, new UpdateAppDialogListener() {
            @Override
            public void onUpdateBtnClick() {
                // Clicking update hides the button and shows the progress bar before the download
                // starts, so the user cannot start a second download from the dialog.
                appDialog.setPressbarVisable(true);
                appDialog.setPressbtnVisable(false);
                downloadFile(getCurrentActivity(), downloadurl);
            }

            @Override
            public void onUpdateBtonCancelClick() {
                appDialog.dismiss();
            }
        });

    }

    private void downloadFile(Context context, final String downloadUrl) {
        if (!AnReactPackage.enableShowWidget) {
            return;
        }

        AndPermission.with(mContext)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> data) {
                        downloadFileCallNext(context, downloadUrl);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> data) {
                        // On denial, the download still goes ahead if the denied list contains
                        // WRITE_EXTERNAL_STORAGE; only otherwise does it show a toast and call
                        // showDefault on the dialog.
                        if (!data.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(mContext, "请前往手机设置，打开文件读写权限", Toast.LENGTH_LONG).show();
                            appDialog.showDefault();
                        } else {
                            downloadFileCallNext(context, downloadUrl);
                        }
                    }
                })
                .start();

    }

    private void downloadFileCallNext(Context context, final String downloadUrl) {
        // The package is saved as "odx.apk" in the same "odxapp" folder that the image upload
        // module uses.
        String saveDir = mContext.getExternalFilesDir(null).getAbsolutePath() + "/odxapp";
        DownloadUtil.get().download(getCurrentActivity(), downloadUrl, saveDir, "odx.apk", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                // The installer is launched first and the dialog dismissed afterwards.
                InstallAPKUtil.installAPK(getCurrentActivity(), file.getAbsolutePath());
                appDialog.dismiss();
            }

            @Override
            public void onDownloading(int progress) {
                appDialog.setProcessBarProcess(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "升级异常，请重试", Toast.LENGTH_LONG).show();
                // After a failure a toast appears and showDefault is called on the dialog, so the
                // user can press update and retry.
                appDialog.showDefault();
            }
        });
    }

}
