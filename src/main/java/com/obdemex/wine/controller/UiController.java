/*
 * Static helpers that open the app's screens. Each helper builds an explicit Intent for one
 * activity class, optionally packs a Bundle of extras under fixed string keys that the target
 * reads back, and starts it. Three helpers start for a result, so the reply reaches the caller's
 * onActivityResult. None adds intent flags, so the Context-typed helpers rely on receiving an
 * Activity, because the platform can reject a start from a non-Activity context without
 * FLAG_ACTIVITY_NEW_TASK. Several helpers share a target screen or key names, so renaming a key
 * means changing every helper that writes it and the screen that reads it.
 */
package com.obdemex.wine.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdemex.wine.android.activity.BrandActivity;
import com.obdemex.wine.android.activity.ChangeLocationActivity;
import com.obdemex.wine.android.activity.ChangeNameActivity;
import com.obdemex.wine.android.activity.CityListActivity;
import com.obdemex.wine.android.activity.CustomDataActivity;
import com.obdemex.wine.android.activity.CustomRegisterSucceedActivity;
import com.obdemex.wine.android.activity.CustomerInformationActivity;
import com.obdemex.wine.android.activity.EngagementDetailActivity;
import com.obdemex.wine.android.activity.FeedbackActivity;
import com.obdemex.wine.android.activity.GoodsDetailsActivity;
import com.obdemex.wine.android.activity.GoodsManageActivity;
import com.obdemex.wine.android.activity.LaunchEngagementActivity;
import com.obdemex.wine.android.activity.LaunchEngagementSucceedActivity;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.activity.MapViewActivity;
import com.obdemex.wine.android.activity.MyEngagementActivity;
import com.obdemex.wine.android.activity.MyGetScoreActivity;
import com.obdemex.wine.android.activity.MyScoreActivity;
import com.obdemex.wine.android.activity.MyScoreExchange;
import com.obdemex.wine.android.activity.MyScoreSpendActivity;
import com.obdemex.wine.android.activity.NearbyActivity;
import com.obdemex.wine.android.activity.NearbyDetailsActivity;
import com.obdemex.wine.android.activity.NewSellerCenterActivity;
import com.obdemex.wine.android.activity.NotificationActivity;
import com.obdemex.wine.android.activity.NotificationWebView;
import com.obdemex.wine.android.activity.RegisterSucceedActivity;
import com.obdemex.wine.android.activity.ResetPasswordActivity;
import com.obdemex.wine.android.activity.ResetPasswordSuccessActivity;
import com.obdemex.wine.android.activity.SearchGoodsListActivity;
import com.obdemex.wine.android.activity.SelectEngagementAddressActivity;
import com.obdemex.wine.android.activity.SettingActivity;
import com.obdemex.wine.android.activity.ShakeActivity;
import com.obdemex.wine.android.activity.ShakeResultActivity;
import com.obdemex.wine.android.activity.ShakeScoreActivity;
import com.obdemex.wine.android.activity.ShoppingCartActivity;
import com.obdemex.wine.android.activity.ShoppingScoreActivity;
import com.obdemex.wine.android.activity.SigninActivity;
import com.obdemex.wine.android.activity.StoreDataActivity;
import com.obdemex.wine.android.activity.StoreDetailsActivity;
import com.obdemex.wine.android.activity.StoreNoticeActivity;
import com.obdemex.wine.android.activity.StoreVerificationActivity;
import com.obdemex.wine.android.activity.StoreVerificationSucceedActivity;
import com.obdemex.wine.android.activity.ToHaveMyEngagementActivity;
import com.obdemex.wine.android.activity.UserAgreementActivity;
import com.obdemex.wine.android.activity.UserPrivacyActivity;
import com.obdemex.wine.android.activity.WineTalkActivity;
import com.obdemex.wine.android.activity.WineTalkDetailActivity;
import com.obdemex.wine.android.activity.WineTalkReleaseActivity;
import com.obdemex.wine.javabean.StoreCheckStatusBean;
import com.obdemex.wine.javabean.StoreGoodsBean;

public class UiController {
    /**
     * Takes a plain Context but adds no flags, so callers pass an Activity; the existing back
     * stack is left untouched.
     */
    public static void toMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void toNearbyActivity(Activity activity) {
        Intent intent = new Intent(activity, NearbyActivity.class);
        activity.startActivity(intent);
    }

    public static void toSigninActivity(Activity activity) {
        Intent intent = new Intent(activity, SigninActivity.class);
        activity.startActivity(intent);
    }

    public static void toShakeActivity(Activity activity) {
        Intent intent = new Intent(activity, ShakeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Sends no extras, so the map screen receives none of the keys the overload below writes.
     */
    public static void toMapViewActivity(Activity context) {

        Intent intent = new Intent(context, MapViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Coordinates are stored as doubles, so the reader must use getDouble; an absent key would
     * read as 0.0.
     */
    public static void toMapViewActivity(Activity context, String title,
                                         String address, double latitude, double longitude) {
        Intent intent = new Intent(context, MapViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("address", address);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Uses startActivity, not startActivityForResult, so the login outcome is not returned to this
     * caller.
     */
    public static void toLoginActivity(Activity context) {

        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null storeId is still put, so the key exists but reads back as null.
     */
    public static void toStoreDetailsActivity(Context context, String storeId) {
        Intent intent = new Intent(context, StoreDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("storeId", storeId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toShoppingCartActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ShoppingCartActivity.class));
    }

    public static void toSettingActivity(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public static void toSearchGoodsListActivity(Context context) {
        Intent intent = new Intent(context, SearchGoodsListActivity.class);
        context.startActivity(intent);
    }

    /**
     * The goods id travels as a String under "goodsId", while several later helpers pass numeric
     * ids.
     */
    public static void toGoodsDetailsActivity(Context context, String goodsId) {
        Intent intent = new Intent(context, GoodsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Writes "score_phone", the same key the first toScoreVerificationActivity overload writes.
     */
    public static void toRegisterSucceedActivity(Context context,
                                                 String score_phone) {
        Intent intent = new Intent(context, RegisterSucceedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("score_phone", score_phone);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Targets StoreVerificationActivity with only "score_phone"; the other overload writes
     * "storeCheckStatusBean" and "code" instead, so the two write disjoint keys.
     */
    public static void toScoreVerificationActivity(Context context,
                                                   String score_phone) {
        Intent intent = new Intent(context, StoreVerificationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("score_phone", score_phone);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toScoreVerificationActivity(Context context,
                                                   StoreCheckStatusBean storeCheckStatusBean, String code) {
        Intent intent = new Intent(context, StoreVerificationActivity.class);
        // With a null bean the code is dropped too and the screen opens with no extras, the same
        // as a bare start.
        if (storeCheckStatusBean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("storeCheckStatusBean", storeCheckStatusBean);
            bundle.putString("code", code);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void toScoreVerificationSucceedActivity(Context context) {
        Intent intent = new Intent(context,
                StoreVerificationSucceedActivity.class);
        context.startActivity(intent);
    }

    public static void toCustomRegisterSucceedActivity(Context context) {
        Intent intent = new Intent(context,
                CustomRegisterSucceedActivity.class);
        context.startActivity(intent);
    }

    /**
     * Keys are case-sensitive, so the reader must ask for "score_Name" exactly; "score_name" would
     * not match.
     */
    public static void toScoreDataActivity(Context context, String score_Name) {
        Intent intent = new Intent(context, StoreDataActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("score_Name", score_Name);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toCustomDataActivity(Context context,
                                            String custom_Name) {
        // Same pattern as toScoreDataActivity, keyed "custom_Name".
        Intent intent = new Intent(context, CustomDataActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("custom_Name", custom_Name);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toGoodsManageActivity(Context context) {
        Intent intent = new Intent(context, GoodsManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens NewSellerCenterActivity with the key "StoreGoodsEdit", exactly as
     * toNewSellerCenterActivity does.
     */
    public static void toStoreEditGoodsActivity(Context context,
                                                StoreGoodsBean storeGoodsBean) {
        Intent intent = new Intent(context, NewSellerCenterActivity.class);
        // A null bean sends no extras at all, so the target sees no "StoreGoodsEdit" key.
        if (storeGoodsBean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("StoreGoodsEdit", storeGoodsBean);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void toStoreNoticeActivity(Context context) {
        Intent intent = new Intent(context, StoreNoticeActivity.class);
        context.startActivity(intent);
    }

    public static void toResetPasswordActivity(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    public static void toResetPasswordSuccessActivity(Context context) {
        Intent intent = new Intent(context, ResetPasswordSuccessActivity.class);
        context.startActivity(intent);
    }

    public static void toShakeScoreDetailActivity(Context context) {
        Intent intent = new Intent(context, ShakeScoreActivity.class);
        context.startActivity(intent);
    }

    public static void toShoppingScoreDetailActivity(Context context) {
        Intent intent = new Intent(context, ShoppingScoreActivity.class);
        context.startActivity(intent);
    }

    public static void toFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public static void toBrandActivity(Context context) {
        Intent intent = new Intent(context, BrandActivity.class);
        context.startActivity(intent);
    }

    /**
     * Android treats a negative requestcode as a plain start, so no result comes back unless the
     * code is zero or positive.
     */
    public static void toCityListActivity(Activity activity,
                                          int requestcode) {
        Intent intent = new Intent(activity, CityListActivity.class);
        // The result returns to activity's onActivityResult tagged with requestcode.
        // Reusing a code already used by that activity would make the results indistinguishable.
        activity.startActivityForResult(intent, requestcode);
    }

    public static void toChangeNameActivity(Activity activity,
                                            int requestcode, String user_name) {
        Intent intent = new Intent(activity, ChangeNameActivity.class);
        // A null name sends no Bundle, so the target receives no "user_name" key.
        if (user_name != null) {
            Bundle bundle = new Bundle();
            // The String is stored through putSerializable, and getString still reads it back,
            // since the stored object is a String.
            bundle.putSerializable("user_name", user_name);
            intent.putExtras(bundle);
        }
        // The result returns to activity's onActivityResult with this requestcode.
        activity.startActivityForResult(intent, requestcode);
    }

    /**
     * bundle must be non-null because it is written into directly.
     */
    public static void toShakeResultActivity(Activity shakeActivity,
                                             Bundle bundle, int type) {
        Intent intent = new Intent(shakeActivity, ShakeResultActivity.class);
        // This writes into the caller's own bundle, so any "type" already in it is replaced and
        // the caller's object is changed too.
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        shakeActivity.startActivity(intent);
    }

    public static void toMyScoreActivity(Context context) {
        Intent intent = new Intent(context, MyScoreActivity.class);
        context.startActivity(intent);
    }

    public static void toMyGetScoreActivity(Context context, int type) {
        Intent intent = new Intent(context, MyGetScoreActivity.class);
        Bundle bundle = new Bundle();
        // The int is boxed to Integer under "get_score_type"; getInt reads it back.
        bundle.putSerializable("get_score_type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toMyScoreSpendActivity(Context context, int type) {
        Intent intent = new Intent(context, MyScoreSpendActivity.class);
        Bundle bundle = new Bundle();
        // Same as toMyGetScoreActivity, keyed "consume_score_type".
        bundle.putSerializable("consume_score_type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void toMyScoreExchange(Context context) {
        Intent intent = new Intent(context, MyScoreExchange.class);
        context.startActivity(intent);
    }

    /**
     * 跳转至酒说
     *
     * @param context
     */
    public static void toWineTalkActivity(Context context, boolean isMyWineTalk) {
        Intent intent = new Intent(context, WineTalkActivity.class);
        Bundle bundle = new Bundle();
        // Always written, so false is sent explicitly rather than left absent.
        bundle.putBoolean("isMyWineTalk", isMyWineTalk);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转至酒说发表界面
     *
     * @param context
     */
    public static void toWineTalkReleaseActivity(Context context) {
        Intent intent = new Intent(context, WineTalkReleaseActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转至酒说详情
     *
     * @param activity
     */
    public static void toWineTalkDetailActivity(Activity activity, int article_id) {
        Intent intent = new Intent(activity, WineTalkDetailActivity.class);
        Bundle bundle = new Bundle();
        // Stored as a boxed Integer, so getInt reads it, while getLong would return its default
        // because the stored type does not match.
        bundle.putSerializable("article_id", article_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void toTohaveMyEngagementActivity(Activity activity,
                                                    int engagement_id) {
        Intent intent = new Intent(activity, ToHaveMyEngagementActivity.class);
        Bundle bundle = new Bundle();
        // engagement_id is an int here, whereas toEngagementDetailActivity passes a long; each
        // target must read the matching type.
        bundle.putSerializable("engagement_id", engagement_id);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 跳转至约酒详情界面
     *
     * @param activity
     * @param appointmentId 约酒主键id
     */
    public static void toEngagementDetailActivity(Activity activity,
                                                  long appointmentId) {
        Intent intent = new Intent(activity, EngagementDetailActivity.class);
        Bundle bundle = new Bundle();
        // Stored as a boxed Long, so getLong reads it and getInt returns its default, for example
        // 0.
        bundle.putSerializable("appointmentId", appointmentId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 跳转至附近详情界面
     */
    public static void toNearbyDetailsActivity(Activity context,
                                               String details_url) {
        Intent intent = new Intent(context, NearbyDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The URL string is passed unchanged; building or checking it is left to the caller and
        // the target.
        bundle.putString("details_url", details_url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转至我的约酒界面
     */
    public static void toMyEngagementActivity(Activity context, int want_show) {
        Intent intent = new Intent(context, MyEngagementActivity.class);
        Bundle bundle = new Bundle();
        // Always present as an int, so the target's getInt never falls back to its default for
        // this key.
        bundle.putInt("want_show", want_show);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转至修改位置界面
     */
    public static void toChangeLocationActivity(Activity context) {
        Intent intent = new Intent(context, ChangeLocationActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转至消息盒子-消息通知列表界面
     */
    public static void toNotificationActivity(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        context.startActivity(intent);
    }

    public static void toNotificationWebView(Context context, String id) {
        Intent intent = new Intent(context, NotificationWebView.class);
        Bundle bundle = new Bundle();
        // The id is a String here, unlike the int ids passed to the engagement helpers.
        bundle.putString("notification_id", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转至发布约酒页面
     *
     * @param context
     */
    public static void toLaunchEngagementActivity(Context context) {
        Intent intent = new Intent(context, LaunchEngagementActivity.class);
        context.startActivity(intent);
    }

    /**
     * 跳转至选择约酒地址页面
     *
     * @param activity
     * @param requestcode 用于唯一标识此次跳转
     */
    public static void toSelectEngagementAddressActivity(Activity activity,
                                                         int requestcode) {
        Intent intent = new Intent(activity, SelectEngagementAddressActivity.class);
        // No extras are sent; the target's reply comes back to onActivityResult tagged with
        // requestcode, which must be zero or more.
        activity.startActivityForResult(intent, requestcode);
    }

    public static void toLaunchEngagementSucceedActivity(Context context, int id) {
        Intent intent = new Intent(context, LaunchEngagementSucceedActivity.class);
        Bundle bundle = new Bundle();
        // Stored with putInt under "appointment_id", while toEngagementDetailActivity uses
        // "appointmentId" as a Long, so the two screens read different keys and types.
        bundle.putInt("appointment_id", id);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * 客户信息页面
     *
     * @param context
     * @param customerType
     * @param customerId
     */
    public static void toCustomerInformationActivity(Context context, String customerType, int customerId) {
        Intent intent = new Intent(context, CustomerInformationActivity.class);

        Bundle bundle = new Bundle();
        // Both keys are always written: the type as a String and the id as an int under
        // "customer_id".
        bundle.putString("customer_type", customerType);
        bundle.putInt("customer_id", customerId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 隐私条款
     *
     * @param context
     */
    public static void toUserPrivacyActivity(Context context) {
        Intent intent = new Intent(context, UserPrivacyActivity.class);
        context.startActivity(intent);
    }

    /**
     * 使用协议
     *
     * @param context
     */
    public static void toUserAgreementActivity(Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        context.startActivity(intent);
    }

    /**
     * 商家中心
     *
     * @param context
     */
    public static void toNewSellerCenterActivity(Context context, StoreGoodsBean storeGoodsBean) {
        Intent intent = new Intent(context, NewSellerCenterActivity.class);
        // A null bean opens the screen with no extras; a non-null bean goes under
        // "StoreGoodsEdit", the key toStoreEditGoodsActivity also writes.
        if (storeGoodsBean != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("StoreGoodsEdit", storeGoodsBean);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }
}
