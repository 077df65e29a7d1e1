/*
 * Base for the app's FragmentActivity screens. onCreate sets ctx, adds the activity to
 * BaseApplication.activityList, opens the "belly_config" preferences, decodes the launcher icon,
 * and then calls initView followed by initData; onDestroy removes the activity from the list
 * again. loadingHandler shows and hides two dialogs, each created on first use, according to
 * message codes; show and dismiss are shortcuts for the first dialog. The static like_collect
 * sends a POST that waits for its reply and reports whether the server returned status 1.
 */
package cn.melvirio.dpw92.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.dpw92.R;
import cn.melvirio.dpw92.application.BaseApplication;
import cn.melvirio.dpw92.contact.NetConstant;
import cn.melvirio.dpw92.dialog.DialogUpload;
import cn.melvirio.dpw92.dialog.Dialognetwork;
import cn.melvirio.dpw92.utils.Des;
import cn.melvirio.dpw92.utils.HttpClientUtil;
import cn.melvirio.dpw92.utils.MyUtils;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Four separate codes: the first pair controls the Dialognetwork dialog and the "2" pair
     * controls the DialogUpload dialog.
     */
    public final int SHOW_DIALOG = 0x0100;// 显示dialog
    public final int CLOSE_DIALOG = 0x0200;// 关闭dialog
    public final int SHOW_DIALOG2 = 0x0400;// 显示dialog
    public final int CLOSE_DIALOG2 = 0x0800;// 关闭dialog

    // 第三方平台的数组
    protected String[] strname = new String[]{Wechat.NAME,
            WechatMoments.NAME, QQ.NAME, QZone.NAME};

    public Context ctx;
    public SharedPreferences sp;
    /**
     * Decoded once in onCreate from the launcher icon and available to subclasses.
     */
    protected Bitmap btm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // Added here and removed in onDestroy, so the shared list holds only activities that have
        // not been destroyed.
        BaseApplication.activityList.add(this);
        sp = getSharedPreferences("belly_config", Context.MODE_PRIVATE);
        btm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // initView runs before initData. AllVKActivity's initData uses the HttpUtils that its
        // initView creates.
        initView();
        initData();
    }

    /**
     * 用于初始化本Activity中的各种控件
     */
    public abstract void initView();

    /**
     * 用于初始化本Activity中的各种数据
     */
    public abstract void initData();

    // 页面跳转
    public void startNewActivity(Class clazz) {
        startActivity(new Intent(ctx, clazz));
    }

    public void startNewActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.activityList.remove(this);
        super.onDestroy();
    }

    // 加载条的功能封装

    private Dialognetwork loading;
    private DialogUpload upLoading;

    /**
     * A Handler built with no Looper argument uses the Looper of the thread that creates it, which
     * is the thread building the activity. Messages sent from request callbacks are therefore
     * handled on that thread.
     */
    public Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_DIALOG:
                    // There is one dialog per kind and no count of open requests. Repeated SHOW
                    // messages reuse it, and the first CLOSE hides it even if another request is
                    // still running.
                    if (loading == null) {
                        loading = new Dialognetwork(BaseActivity.this);
                    }
                    if (!loading.isShowing()) {
                        loading.show();
                    }
                    break;
                case CLOSE_DIALOG:
                    // A CLOSE that arrives before any SHOW does nothing.
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    break;
                case SHOW_DIALOG2:
                    if (upLoading == null) {
                        upLoading = new DialogUpload(BaseActivity.this);
                    }
                    if (!upLoading.isShowing()) {
                        upLoading.show();
                    }
                    break;
                case CLOSE_DIALOG2:
                    if (upLoading != null && upLoading.isShowing()) {
                        upLoading.dismiss();
                    }
                    break;
            }
        }

        ;
    };

    // 收藏、点赞请求，返回服务器状态是否为1
    public static boolean like_collect(String module, String mode, String ac,
                                       String idtypeStr, String id, int type, String cid) {
        // Stays false when the response is empty or cannot be parsed.
        boolean flag = false;
        String requestUrl = String.format(NetConstant.ALLDATA_URL,
                module, mode, ac);

        // With idtypeStr "aid" and a null cid, keys is "aid,uid,username,type"; with a cid, ",cid"
        // is added at the end.
        NameValuePair keysDes = new BasicNameValuePair("keys",
                Des.encrypt(idtypeStr + ",uid,username,type" + (cid == null ? "" : ",cid")));

        NameValuePair cIdDes = new BasicNameValuePair(idtypeStr, Des.encrypt(id));
        NameValuePair uidDes = new BasicNameValuePair("uid",
                Des.encrypt(BaseApplication.userID));
        SharedPreferences sp = MyUtils.getContext().getSharedPreferences("belly_config", Context.MODE_PRIVATE);
        NameValuePair usernameDes = new BasicNameValuePair("username",
                Des.encrypt(sp.getString("username", "")));
        NameValuePair typeDes = new BasicNameValuePair("type",
                Des.encrypt(type + ""));
        // Null when there is no cid, which matches a keys list that leaves cid out.
        NameValuePair pinglunidDes = cid == null ? null : new BasicNameValuePair(
                "cid", Des.encrypt(cid));
        // The result is used straight away, so the caller waits until sendPostRequest returns.
        String result = HttpClientUtil.sendPostRequest(
                MyUtils.getContext(), requestUrl, MyUtils.getTokenPair(), keysDes,
                cIdDes, uidDes, usernameDes, typeDes, pinglunidDes);

        // An empty response shows a toast and returns false.
        if (TextUtils.isEmpty(result)) {
            MyUtils.showToast(MyUtils.getContext(),
                    "收藏失败，请检查网络。");
        } else {
            System.out.println(result + id);
            try {
                JSONObject jObj = new JSONObject(result);
                // 收藏、点赞判断
                flag = jObj.getInt("status") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Only finishes the screen; no transition is set here.
     */
    public void setBack(ImageView iv_back) {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 显示可以使用loadingHandler.sendEmptyMessage(SHOW_DIALOG)调用,等效此方法
    public void show() {
        loadingHandler.sendEmptyMessage(SHOW_DIALOG);
    }

    public void dismiss() {
        loadingHandler.sendEmptyMessage(CLOSE_DIALOG);
    }

}
