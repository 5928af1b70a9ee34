/*
 * Shows a non-cancelable app-update dialog filled from UpdateAppDialogModel and reports its two
 * button taps to UpdateAppDialogListener. Callers can switch between a progress-bar area and a
 * button area and set the progress value. showDialog must run first because it stores the context,
 * the dialog and the views in fields. The other methods read those fields and do nothing while
 * they are null. After the dialog is shown, a delayed message resizes its window to 95% of the
 * screen width.
 */
package com.quasalix.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasalix.R;

public class UpdateAppDialog {

    /**
     * Must be an Activity, because refulshDialog casts it to reach the window manager.
     */
    private Context context;
    private AlertDialog myDialog;
    private LinearLayout pressbarly;
    private LinearLayout pressbtnly;
    private ProgressBar  progressBar;

    /**
     * On any message, hides the progress area and shows the buttons. The no-argument Handler binds
     * to the looper of the thread that builds this object, so that thread needs a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setPressbarVisable(false);
            setPressbtnVisable(true);
        }
    };

    /**
     * Runs 300 ms after showDialog and replaces the initial 1080-pixel width.
     */
    Handler refulshDialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Window dialogWindow = myDialog .getWindow();
            Display d = ((Activity)context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

            // A 1080-pixel-wide screen gives (int)(1080 * 0.95) = 1026.
            p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
            p.gravity = Gravity.CENTER;

            dialogWindow.setAttributes(p);//设置生效
        }
    };

    public AlertDialog showDialog(Context context, UpdateAppDialogModel dataModel, UpdateAppDialogListener updateAppListener) {
        this.context = context;

        myDialog = new AlertDialog.Builder(context, R.style.TransparentDialog).create();
        myDialog.show();//这句必须在获取window的属性找活之前，否则报错。
        Window window = myDialog.getWindow();

        window.setContentView(R.layout.updateapp_dialog);
        myDialog.setCancelable(false);
        myDialog.setCanceledOnTouchOutside(false);
        // This fixed width applies only until refulshDialog resizes the window.
        int width = 1080;
        myDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        // 在需要改变大小的地方发送通知
        refulshDialog.sendEmptyMessageDelayed(0, 300);//多少毫秒后发送

        // The dialog opens with the progress area hidden and the buttons visible;
        // setPressbarVisable and showDefault change this later.
        LinearLayout pressbarly = myDialog.getWindow().findViewById(R.id.pressbarly);
        pressbarly.setVisibility(View.GONE);
        this.pressbarly = pressbarly;

        ProgressBar progressBar = myDialog.getWindow().findViewById(R.id.progressBar);
        this.progressBar = progressBar;
        LinearLayout pressbtnly = myDialog.getWindow().findViewById(R.id.pressbtn);
        pressbtnly.setVisibility(View.VISIBLE);
        this.pressbtnly = pressbtnly;

        TextView appversion = myDialog.getWindow().findViewById(R.id.appversion);
        TextView upload_desc = myDialog.getWindow().findViewById(R.id.upload_desc);
        Button update_app_btn = myDialog.getWindow().findViewById(R.id.update_app_btn);
        Button cancel_update_app_btn = myDialog.getWindow().findViewById(R.id.cancel_update_app_btn);
        appversion.setText(dataModel.getAppVersionInfo());
        upload_desc.setText(dataModel.getAppDesc());
        // For a mandatory update only the update button stays visible. Together with
        // setCancelable(false), the user then cannot leave the dialog through back or an outside
        // tap.
        if(dataModel.isMustUpdate()) {
            cancel_update_app_btn.setVisibility(View.GONE);
        }

        update_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing. Neither button dismisses the dialog, so
                // the caller must call dismiss.
                if(updateAppListener != null) {
                    updateAppListener.onUpdateBtnClick();
                }
            }
        });
        cancel_update_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(updateAppListener != null) {
                    updateAppListener.onUpdateBtonCancelClick();
                }
            }
        });

        // The same dialog is also kept in myDialog for the other methods.
        return myDialog;
    }

    /**
     * Does nothing if the dialog was never shown or is already closed.
     */
    public void dismiss() {
        if(myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    public void setPressbarVisable(boolean vis) {
        if(pressbarly != null) {
            if(vis) {
                pressbarly.setVisibility(View.VISIBLE);
            }else {
                pressbarly.setVisibility(View.GONE);
            }
        }
    }

    public void setPressbtnVisable(boolean vis) {
        if(pressbtnly != null) {
            if(vis) {
                pressbtnly.setVisibility(View.VISIBLE);
            }else {
                pressbtnly.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the view change through the handler instead of changing the views directly, and only
     * while the dialog is showing.
     */
    public void showDefault() {
        if(myDialog != null && myDialog.isShowing()) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * ProgressBar clamps the value to the bar's own range.
     */
    public void setProcessBarProcess(int processNum) {
        if(progressBar != null) {
            progressBar.setProgress(processNum);
        }
    }
}
