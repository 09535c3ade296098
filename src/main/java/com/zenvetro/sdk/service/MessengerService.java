/*
 * Shares a local image to a messaging dialog in two steps: messengerShare with a file path uploads
 * it through XCloudService, and the reply's title, subtitle and Base64-encoded image URL go to the
 * Uri overload, which builds a generic template with one link button. init must run first to
 * create the dialog and its CallbackManager, and the host activity must forward onActivityResult
 * so dialog results reach the registered callback. Outcomes go to one shared listener that each
 * share call or setListener replaces, so only the most recent caller hears them.
 */
package com.zenvetro.sdk.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.widget.MessageDialog;
import com.zenvetro.sdk.XCloudService;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.CallBackListener;
import com.zenvetro.sdk.utils.SPUtils;
import com.zenvetro.sdk.utils.ToolUtils;

import java.io.File;

import org.json.JSONObject;

public class MessengerService  {
    private static final String TAG = "SDK***MessengerService";
    public static MessengerService messengerService;
    private MessageDialog messageDialog;
    private CallbackManager callbackManager;
    private CallBackListener mListener;

    private MessengerService(){}

    public static MessengerService getInstance() {
        if(null == messengerService) {
            messengerService = new MessengerService();
        }
        return messengerService;
    }

    public void init(Activity self) {
        messageDialog = new MessageDialog(self);
        callbackManager =  CallbackManager.Factory.create();
        // Outcomes go to whichever listener is current when they arrive, not necessarily the one
        // set when the share began; with no listener they are only logged.
        messageDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "onSuccess: " + result.toString());
                if (null != mListener)
                    mListener.onSuccess(result.toString());

            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel: ");
                if (null != mListener)
                    mListener.onCancel();
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "onError: " + e.getMessage());
                if (null != mListener)
                    mListener.onError(e.getMessage());
            }
        });
    }

    public void messengerShare(final @NonNull String title, final @NonNull String imgContent, CallBackListener listener) {
        this.mListener = listener;

        // Without storage permission the method only requests it, with request code 1, and
        // returns; the listener gets no callback and the share has to be started again once
        // permission is granted.
        if (ContextCompat.checkSelfPermission(Constant.ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(Constant.act, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        } else {
            File imgPath = new File(imgContent);
            // A missing file ends the share with an error to the listener.
            if (!imgPath.exists()) {
                Log.d(TAG, "messengerShare: 图片不存在"+imgContent);
                if (null != mListener)
                    mListener.onError("no image: " + imgContent);
                return;
            }
            XCloudService cloudService = new XCloudService(){
                @Override
                public void onSuccess(String resultMsg) {
                    // An empty upload reply ends the share without any listener callback.
                    if (!TextUtils.isEmpty(resultMsg)) {
                        try {
                            JSONObject dataObj = new JSONObject(resultMsg);
                            String imageTitle = dataObj.getString("imagetitle");
                            String imageSubtitle = dataObj.getString("imagesubtitle");
                            // Only the URL is Base64-decoded; title and subtitle are used as
                            // received, and a missing key throws into the catch below.
                            String url = ToolUtils.Base64Decode(dataObj.getString("url"));
                            Log.d(TAG, "url: "+url);
                            MessengerService.this.messengerShare(imageTitle, imageSubtitle, Uri.parse(url));
                        } catch (Exception e) {
                            Log.e(TAG, "图片分享异常",e);
                            if (null != mListener)
                                mListener.onError(e.getMessage());
                        }
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    Log.e(TAG, "onFail: 图片上传失败==="+errorMsg);
                    if (null != mListener)
                        mListener.onError(errorMsg);
                }
            };
            cloudService.upload(title, imgContent);
        }
    }

    /**
     * Uses messageDialog directly, so init must have run first.
     */
    public void messengerShare(String imageTitle, String imageSubtitle, Uri shareUri) {
        // The button opens a fixed link whose last query value is the stored "uid", or empty when
        // none is stored.
        ShareMessengerURLActionButton button = new ShareMessengerURLActionButton.Builder()
                .setTitle("descarregar")
                .setUrl(Uri.parse("https://control.kochava.com/v1/cpi/click?campaign_id=YOUR_KOCHAVA_CAMPAIGN_ID&network_id=7095&ko_exchange=true&site_id=&device_id=device_id&creative_id=&adgroup_name=messengershare_"+ SPUtils.getParam(Constant.ctx, "uid",""))).build();

        ShareMessengerGenericTemplateElement element = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle(imageTitle)
                .setSubtitle(imageSubtitle)
                .setImageUrl(shareUri)
                .setButton(button)
                .build();

        ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId("1")
                .setGenericTemplateElement(element).build();
        // If the dialog cannot show this content type, the user only sees a toast and the listener
        // is not called.
        if (MessageDialog.canShow(content.getClass())) {
            messageDialog.show(content);
        } else {
            ToolUtils.toast("Por favor, descarregar o Messenger e configurá- lo para a aplicação por omissão.");
        }
    }

    /**
     * Replaces the listener for any outcome still pending from an earlier share.
     */
    public void setListener(CallBackListener listener) {
        this.mListener = listener;
    }


    /**
     * Does nothing before init, since callbackManager is still null; after init every forwarded
     * result is passed on and the CallbackManager decides which ones belong to the dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != callbackManager)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
