/*
 * Registers the device with the XG push SDK when the service is started, stores the returned token
 * locally, uploads it to the server, then stops itself. onStartCommand starts registration. On
 * success the callback calls savePushToken, which writes the token and a "yes" status into the
 * "device_push_status" preferences, and then upLoadingToken, which queues a POST to
 * "push/save_push_message". Registration failure, a server response and a network error all end in
 * killSelf, so the service lives for one registration round trip.
 */
package com.obdemex.wine.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdemex.utils.cache.SharedPreferencesUtils;
import com.obdemex.utils.internet.JsonObjectPostRequest;
import com.obdemex.utils.internet.RequestUtil;
import com.obdemex.utils.queue.SingleRequestQueue;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XGPushConfig.enableDebug(this, false);
        Context context = getApplicationContext();
        // Registration is asynchronous: onStartCommand returns before either callback runs.
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // Saving comes before uploading, so the token and "yes" status stay stored even if
                // the upload later fails.
                savePushToken(data);
                upLoadingToken(data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                // On failure nothing is written, so the preferences keep whatever an earlier run
                // stored.
                killSelf();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service works only through start requests.
        return null;
    }

    private void upLoadingToken(Object data) {
        JSONObject params = new JSONObject();
        try {
            // The SDK's object is put as-is, while savePushToken stores data.toString().
            params.put("push_token", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestUrl = RequestUtil.getRequestUrl(this, "push/save_push_message",
                false, null, Context.MODE_PRIVATE);
        JsonObjectPostRequest jsonObjectPostRequest = new JsonObjectPostRequest(requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        killSelf();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                killSelf();
            }
        }, RequestUtil.getRequestMap(params));
        // Both listeners call killSelf, so the service stops once this queued request completes
        // either way.
        SingleRequestQueue.getInstance(this).add(jsonObjectPostRequest);

    }

    /**
     * 存储token，并记下推送已开启
     *
     * @param data push token
     */
    private void savePushToken(Object data) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("push_token", data.toString());
        maps.put("push_status", "yes");
        SharedPreferencesUtils.saveDatasInSharedPreferences(this, "device_push_status", Context.MODE_PRIVATE, maps);
    }

    /**
     * kill掉自己
     */
    private void killSelf() {
        stopSelf();
    }
}
