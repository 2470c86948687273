/*
 * Builds and shows the SDK's floating-menu dialogs: a gift pack, a recharge rebate, a server list,
 * an update prompt and a gift code. Each public show method first passes a number to
 * setFloatNormal, then checks flags on BTSDKModel and returns early if one fails. The dialog
 * itself is built inside a task that runTask hands to BTSDKMainHandler. The gift dialog is kept in
 * mCardDlg so that showGetCardCode can close it before showing the code. Show times go to
 * BTSPUtils, and showUpdateDlg alone builds its dialog on the caller's thread.
 */
package com.quanonor.sdk.model;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.bean.CardBean;
import com.quanonor.sdk.model.bean.ServerBean;
import com.quanonor.sdk.utils.BTSPUtils;
import com.quanonor.sdk.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 显示浮标弹框，页面
 */
public class BTSDKDlgModel {
    /**
     * Last gift dialog built by showCardDlg, replaced on each call and never reset to null;
     * showGetCardCode dismisses it only if it is still showing.
     */
    private Dialog mCardDlg;

    private BTSDKDlgModel() {
    }

    /**
     * Eager singleton created when the class loads; the private constructor keeps getInstance the
     * only way to reach it.
     */
    private static final BTSDKDlgModel ourInstance = new BTSDKDlgModel();

    public static BTSDKDlgModel getInstance() {
        return ourInstance;
    }


    /**
     * 显示礼包dlg
     */
    public void showCardDlg(Context context) {

        // Called before the card check, so the value 1 is passed even when no dialog appears.
        BTSDKApi.getInstance().setFloatNormal(1);
        if (!BTSDKModel.getInstance().isHasCard()) {
            return;
        }
        // Fetched on the calling thread before posting; the lambda reads its name, content and id
        // only when it runs.
        CardBean cardBean = BTSDKModel.getInstance().getCardBean();


        runTask(() -> {
            Dialog dlg = new Dialog(context, R.style.MJSDK_DLG_STYLE);
            View view = View.inflate(context, R.layout.bt_sdk_dialog_float_card, null);
            ImageView iv = view.findViewById(R.id.sdkIvGameCardIcon);
            TextView cardName = view.findViewById(R.id.tvCardName);
            TextView cardContent = view.findViewById(R.id.tvCardContent);
            Button btn = view.findViewById(R.id.sdkBtnGetCard);

            PackageManager manager = context.getPackageManager();
            // Bundled fallback icon, replaced by the host package's own application icon when the
            // lookup succeeds.
            int resPic = R.mipmap.bt_sdk_float_dlg_icon99;
            try {
                // If the lookup fails, the bundled icon set just above stays in use.
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                resPic = info.applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Picasso.get().load(resPic).into(iv);
            cardName.setText(cardBean.getCardname());
            cardContent.setText(cardBean.getCardcontent());

            // Dismissing does not clear mCardDlg; the isShowing check in showGetCardCode covers
            // that case.
            view.findViewById(R.id.sdkTvCancelDlgCard).setOnClickListener(v -> dlg.dismiss());

            /**领取礼包后台方法*/
            btn.setOnClickListener(v -> MjHttpManager.getInstance().getCard(cardBean.getCardid(), context));

            //安装app
            Button btnInstall = view.findViewById(R.id.sdkBtnInstall);
            // Present in the card layout whether or not the promotion row below is visible.
            btnInstall.setOnClickListener(v -> BTSdkAppModel.getInstance().downloadApp());

            View llCardApp = view.findViewById(R.id.llCardApp);//推广app
            // The promotion row is shown only while BTSDKModel reports promotion as open.
            if (BTSDKModel.getInstance().isOpen()) { //是否打开推广
                llCardApp.setVisibility(View.VISIBLE);
            } else {
                llCardApp.setVisibility(View.GONE);
            }


            dlg.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dlg.setCanceledOnTouchOutside(true);
            // Stored before show so that a gift code arriving later can close this dialog.
            this.mCardDlg = dlg;
            dlg.show();

            //保存时间
            BTSPUtils.putLong("MIJU_SHOW_CARD_TIME", System.currentTimeMillis());
        });

    }
    //<>------------------------充值返利相关  Start----------------------------<>------------------------------------------------<>
    public void showRechargeDlg(Context context) {

        // As in showCardDlg, the value (3 here) is passed before any gate is checked.
        BTSDKApi.getInstance().setFloatNormal(3);

        // Three gates, all of which must pass: promotion open, rebate enabled, and a non-empty
        // rebate text saved in preferences; if any fails, the method returns silently.
        if (!BTSDKModel.getInstance().isOpen()) { // 是否显示推广
            return;
        }
        if (!BTSDKModel.getInstance().isRechargeBack()) {// 是否打开充值返利
            return;
        }
        String gameFuli = BTSPUtils.getString(BTSDKModel.SP_GAME_FULI, "");
        if (TextUtils.isEmpty(gameFuli)) {
            return;
        }

        runTask(() -> {
            Dialog dlg = new Dialog(context, R.style.MJSDK_DLG_STYLE);
            View view = View.inflate(context, R.layout.bt_sdk_dialog_float_recharge, null);
            TextView tv = view.findViewById(R.id.sdkTvRechargeBack);

            /*安装app*/
            Button btnInstall = view.findViewById(R.id.sdkBtnInstall);
            btnInstall.setOnClickListener(v -> BTSdkAppModel.getInstance().downloadApp());
            // The stored rebate text is parsed as HTML, so markup in it is rendered rather than
            // shown literally.
            tv.setText(Html.fromHtml(gameFuli));
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.findViewById(R.id.sdkTvCancelDlgRecharge).setOnClickListener(v -> dlg.dismiss());


            dlg.addContentView(view, lps);
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();

        });
    }

    //<>------------------------充值返利相关 End------------------------------<>-----------------------------------------------<>

    //<>------------------------服务器相关 Start--------------------------------<>-------------------------------------------<>
    public void showServerDlg(Context context) {

        // Value 2 is passed before the server check, so it is recorded even when nothing is shown.
        BTSDKApi.getInstance().setFloatNormal(2);
        if (!BTSDKModel.getInstance().isHasServer()) {
            return;
        }
        ArrayList<ServerBean> serverLists = BTSDKModel.getInstance().getServerList();

        // Built on the calling thread; an empty list leaves the text empty, yet the dialog is
        // still shown.
        StringBuilder sb = new StringBuilder();
        // Each server adds "name<TAB>date", and a newline goes between entries but not after the
        // last, so two servers give two lines with no trailing newline.
        for (ServerBean server : serverLists) {
            sb.append(server.servername).append("\t");
            String time = server.getBegintime();
            // A begin time that is not all digits adds no date; the server name and tab are still
            // appended.
            if (TextUtils.isDigitsOnly(time)) {
                long t = Long.parseLong(time);
                // The stored time is in seconds; multiplying by 1000 gives the milliseconds Date
                // expects, e.g. 60 becomes 60000.
                t = t * 1000;
                // Formatted as month, two-digit day, then 24-hour hour:minute in the device's
                // default locale and time zone.
                sb.append(new SimpleDateFormat("M月dd日 HH:mm", Locale.getDefault()).format(new Date(t)));
            }
            // Compares references against the list's last element to decide whether a newline
            // follows.
            if (server != serverLists.get(serverLists.size() - 1)) {
                sb.append("\n");
            }

        }
        runTask(() -> {
            Dialog dlg = new Dialog(context, R.style.MJSDK_DLG_STYLE);
            View dlgView = View.inflate(context, R.layout.bt_sdk_dialog_float_server, null);

            dlgView.findViewById(R.id.sdkTvCancelDlgServer).setOnClickListener(v -> dlg.dismiss());
            ImageView iv = dlgView.findViewById(R.id.sdkIvServerIcon);
            PackageManager manager = context.getPackageManager();
            int resPic = R.mipmap.bt_sdk_float_dlg_icon99;
            try {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                resPic = info.applicationInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            /*安装app*/
            Button btnInstall = dlgView.findViewById(R.id.sdkBtnInstall);
            btnInstall.setOnClickListener(v -> BTSdkAppModel.getInstance().downloadApp());


            View llServerApp = dlgView.findViewById(R.id.llServerApp);//推广app
            if (BTSDKModel.getInstance().isOpen()) { //是否打开推广
                llServerApp.setVisibility(View.VISIBLE);
            } else {
                llServerApp.setVisibility(View.GONE);
            }


            // The icon is loaded only after the install button and promotion row are set up, but
            // before the dialog shows.
            Picasso.get().load(resPic).into(iv);
            TextView tv = dlgView.findViewById(R.id.tvServer);
            tv.setText(sb.toString());
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dlg.addContentView(dlgView, lps);
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            //保存显示服务器的时间
            BTSPUtils.putLong("MIJU_SHOW_SERVER_TIME", System.currentTimeMillis());
            BTSDKEventModel.getInstance().logServer();
        });

    }
    //<<<<<<<<<<<<<<-----------------------服务器相关 End-------------------------------<<<<<<<<<<<<<<<<<<<

    //<>-----------------------------版本更新 start--------------------------------<>------------------------------------------
    void showUpdateDlg(Context context) {
        // Unlike the other show methods, this does not go through runTask, so the dialog is built
        // on whatever thread calls it.
        Dialog dlg = new Dialog(context, R.style.MJSDK_DLG_STYLE);
        View dlgView = View.inflate(context, R.layout.bt_sdk_dialog_update, null);

        dlgView.findViewById(R.id.sdkTvCancelDlgUpdate).setOnClickListener(v -> dlg.dismiss());

        // Opens the store first, then closes the dialog so it is not left behind.
        dlgView.findViewById(R.id.btnToPayStore).setOnClickListener(v -> {
            BTSDKModel.getInstance().toPlayStore();//去游戏商店
            dlg.dismiss();
        });

        dlg.addContentView(dlgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

    }
    //<>-------------------------------版本更新 end----------------------------------<>------------------------------------------


    //<>-------------------------------礼包码显示框 start---------------------------------<>-----------------------------------
    void showGetCardCode(Context context, String cardCode) {
        // The code is copied and the gift dialog closed before the new dialog is built.
        runTask(() -> {
            //直接显示礼包码，并将其缓存至粘贴板中
            copy(cardCode, context);//复制


            //先隐藏领取礼包dlg
            if (mCardDlg != null && mCardDlg.isShowing()) {
                mCardDlg.dismiss();
            }

            Dialog dlg = new Dialog(context, R.style.MJSDK_DLG_STYLE);
            View dlgView = View.inflate(context, R.layout.bt_sdk_dialog_card_code, null);

            dlgView.findViewById(R.id.sdkTvCancelDlgCode).setOnClickListener(v -> dlg.dismiss());
            // With an empty code, the text view keeps its layout default and gets no copy
            // listener.
            if (!TextUtils.isEmpty(cardCode)) {
                TextView tvCardCode = dlgView.findViewById(R.id.tvCardCode);
                tvCardCode.setText(context.getString(R.string.sdk_card_code_temp, cardCode));
                tvCardCode.setOnClickListener(v -> { //点击复制
                    copy(cardCode, context);
                    if (tvCardCode != null) {
                        // After a tap the label shows a fixed copied message, but later taps still
                        // copy the original code.
                        tvCardCode.setText("已複製");
                    }
                });
            }
            dlg.addContentView(dlgView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dlg.setCanceledOnTouchOutside(true);//点击其他区域，弹框消失
            dlg.setCancelable(true);
            dlg.show();
        });

    }

    //<>-------------------------------礼包码显示框 end---------------------------------<>-----------------------------------
    //<>-------------------------------复制 start------------------------------------<>-----------------------------------

    /**
     * 复制至粘贴板
     */
    void copy(String text, Context context) {
        // An empty text or a null context returns silently, with no clipboard change and no toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (context == null) {
            return;
        }
        runTask(() -> {
            ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The first argument is the clip's label; the plain-text payload is the gift code
            // itself.
            ClipData clipData = ClipData.newPlainText("礼包码:", text);
            manager.setPrimaryClip(clipData);
            ToastUtils.showCenter(context, context.getString(R.string.sdk_dlg_card_copy));
        });
    }
    //<>-------------------------------复制 end------------------------------------<>-----------------------------------

    private void runTask(Runnable runnable) { //投递到主线程执行
        // Always posts, even when called from the main thread, so the task runs later instead of
        // at once.
        BTSDKMainHandler.getInstance().post(runnable);
    }

    /**
     * Compares the current thread's id with the id of the thread behind the main Looper.
     */
    private boolean isMainThread() {
        long currentId = Thread.currentThread().getId();
        long mainId = Looper.getMainLooper().getThread().getId();
        return currentId == mainId;
    }
}
