/*
 * Bound service reached through a Messenger. A message with what == 1 starts a background loop
 * that posts the game, role, locale and sign values as JSON to a notification URL every 10
 * seconds. Each HTTP 200 body goes back to the sender's replyTo as a message with what == 2. Other
 * message codes get the default Handler handling. onDestroy raises the handler's flag, and each
 * loop ends at its next check of it.
 */
package com.norlavex.manager.background;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.support.utils.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AGMGameService extends Service {

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread, so handleMessage runs there and the loops go onto their own threads.
     */
    final AGMGameServiceHandler mHandler = new AGMGameServiceHandler();
    final Messenger mMessenger = new Messenger(mHandler);

    @Override
    public IBinder onBind(Intent intent) {
        AGMTester.printDebug("AGMGameService -> onBind()");
        // Clients get the Messenger's binder, so they reach the handler by message rather than
        // through AGMServiceBinder.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AGMTester.printDebug("AGMGameService -> onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        AGMTester.printDebug("AGMGameService -> onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AGMTester.printDebug("AGMGameService -> onStartCommand():flags = " + flags);
        AGMTester.printDebug("AGMGameService -> onStartCommand():startId = " + startId);
        // START_STICKY asks the system to recreate the service if its process is killed; flags and
        // startId are only logged.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AGMTester.printDebug("AGMGameService -> onDestroy()");
        // A thread that is mid-pass can still finish its current post and sleep for up to 10
        // seconds before it stops.
        mHandler.isDestroyed = true;
        super.onDestroy();
    }

    public static class AGMGameServiceHandler extends Handler {
        /**
         * volatile so that the write from onDestroy on the main thread is seen by every polling
         * thread.
         */
        volatile boolean isDestroyed = false;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                super.handleMessage(msg);
            } else {
                // Replies from this loop always go to the Messenger in this message's replyTo.
                final Messenger clientMessenger = msg.replyTo;
                // Runs off the handler's thread so the loop and network calls never block it. Every
                // what == 1 message starts one more loop; all end once the service is destroyed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!isDestroyed) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The AGMBase values are read anew on every pass, so changes made
                                // between polls go out in the next request.
                                jsonObject.put("game", AGMBase.gameId);
                                jsonObject.put("roleId", AGMBase.roleId);
                                jsonObject.put("locale", AGMBase.locale);
                                jsonObject.put("mac", "UEUNW1711300732141BE2243E82F1915387DD8F04BC807A6");
                                jsonObject.put("sign", AGMBase.messageSign);
                                // game.prop's notifyurl, loaded by startNotificationService; the
                                // built-in address only when none is set.
                                String url = android.text.TextUtils.isEmpty(AGMBase.notificationHost)
                                        ? "http://203.0.113.10:8088/push/android/deliver" : AGMBase.notificationHost;
                                AGMTester.printDebug("Thread -> run():url = " + url);
                                NetUtil.doPost(0, url, jsonObject, new NetUtil.OnResponseCallback() {
                                    @Override
                                    public void onResponse(int requestType, int responseCode, String responseResult, String requestParam) {
                                        // Non-200 responses are dropped without any message to the
                                        // client.
                                        if (responseCode == HttpURLConnection.HTTP_OK) {
                                            Message respMsg = Message.obtain(null, 2);
                                            Bundle bundle = new Bundle();
                                            // Appending the empty string turns a null body into
                                            // the text "null" instead of a null extra.
                                            bundle.putString("responseResult", responseResult + "");
                                            respMsg.setData(bundle);
                                            AGMTester.printDebug("responseResult : " + responseResult);
                                            try {
                                                clientMessenger.send(respMsg);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                                // The interrupt reaches the sleep below only if
                                                // doPost calls back on this polling thread; the loop
                                                // then ends through the return in that catch.
                                                Thread.currentThread().interrupt(); // the client is gone
                                            }
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                // A JSON error skips this post, but the loop still sleeps and
                                // tries again.
                                e.printStackTrace();
                            }
                            try {
                                // Polls every 10 seconds; an interrupt ends the loop.
                                Thread.sleep(10000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 这里是如果是同进程，可以通过这个拿到service对象来操作
     */
    public class AGMServiceBinder extends Binder {
        AGMGameService getService() {
            return AGMGameService.this;
        }
    }

}
