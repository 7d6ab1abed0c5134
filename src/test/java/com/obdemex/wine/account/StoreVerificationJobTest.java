/*
 * Robolectric tests of store verification: one walks from the welcome screen after registration
 * into the verification form, fails each check in turn and then submits; the other edits a passed
 * store's data. photo plays the album pick for one image and waits until its label reports the
 * upload. Both tests check the stored StoreData in the shared stub state, not only the screens.
 */
package com.obdemex.wine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.RegisterSucceedActivity;
import com.obdemex.wine.android.activity.StoreDataActivity;
import com.obdemex.wine.android.activity.StoreVerificationActivity;
import com.obdemex.wine.android.activity.StoreVerificationSucceedActivity;
import com.obdemex.wine.controller.UiController;

import stub.server.ProfileState;
import stub.server.State;

/** Job 9: fill in and upload the store verification, submit it; the store's data once it has passed. */
public class StoreVerificationJobTest extends AccountTestBase {

	/** Taps a photo, picks a picture in the album and waits for its upload. */
	private static void photo(Activity a, int image, int label, String uploaded) throws Exception {
		// Each image id gets its own file name, so the licence and ID photos do not overwrite each
		// other in the cache directory.
		click(a, image);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File file = png(new File(a.getCacheDir(), "photo" + image + ".png"));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The wait ends only when the label shows the given uploaded text, so the upload has
		// finished before the next submit.
		waitUntil(() -> uploaded.equals(text(a, label)));
	}

	@Test
	public void fillUploadAndSubmit() throws Exception {
		State.Account store = login("13800000051", "abc123", State.STORE);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Starts from the welcome screen as the app would, to check that its button leads to the
		// verification form.
		UiController.toRegisterSucceedActivity(host, "13800000051");
		RegisterSucceedActivity welcome = Robolectric
				.buildActivity(RegisterSucceedActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		click(welcome, R.id.go_verification_button);
		Intent form = started(welcome, StoreVerificationActivity.class);
		StoreVerificationActivity a = Robolectric.buildActivity(StoreVerificationActivity.class, form).setup().get();

		type(a, R.id.shop_name_editview, "老茶馆");
		type(a, R.id.shop_address_editview, "春熙路1号");
		type(a, R.id.shop_linkman_name_editview, "王掌柜");
		type(a, R.id.id_card_no_editview, "51010419800101123");
		// A 17-character ID number is refused with a toast; the 18-character one ending in X is
		// accepted.
		click(a, R.id.submit_button);
		assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.id_card_no_editview, "51010419800101123X");
		click(a, R.id.submit_button);
		// Checks run in order: ID number, then licence photo, then hand-held ID photo, each
		// reported in the latest toast.
		assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
		photo(a, R.id.license_imageview, R.id.license_textview, "营业执照已上传");
		click(a, R.id.submit_button);
		assertEquals("请上传身份证手持照", ShadowToast.getTextOfLatestToast());
		// The review code stays 1028 while submission is still refused, and becomes 1029 after it
		// succeeds.
		assertEquals("1028", state.profile.reviewCode(store.id));
		photo(a, R.id.id_card_picture_imageview, R.id.id_card_picture_textview, "身份证照已上传");

		click(a, R.id.submit_button);
		// Submitting finishes the form and opens the success screen.
		waitUntil(a::isFinishing);
		started(a, StoreVerificationSucceedActivity.class);
		assertEquals("1029", state.profile.reviewCode(store.id));
		ProfileState.StoreData d = state.profile.store(store.id);
		// The stored phone is the logged-in account's own number, not a typed one.
		assertEquals("13800000051", d.phone);
		assertEquals("51010419800101123X", d.idCard);
		assertTrue(d.licenseImg.startsWith("upload/") && d.bustImg.startsWith("upload/"));
	}

	@Test
	public void theStoresDataOnceItHasPassed() {
		State.Account store = login("13800000052", "abc123", State.STORE);
		ProfileState.StoreData d = state.profile.store(store.id);
		d.submitted = true;
		d.storeName = "老茶馆";
		d.address = "春熙路1号";
		d.phone = "028-86661234,13800000052";
		// The store has been submitted and passed review before its data screen opens.
		state.profile.review(store.id, true, true, true, true);

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// toScoreDataActivity is the route that opens StoreDataActivity.
		UiController.toScoreDataActivity(host, "老茶馆");
		StoreDataActivity a = Robolectric
				.buildActivity(StoreDataActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		waitUntil(() -> "春熙路1号".equals(text(a, R.id.store_address_editview)));
		assertEquals("老茶馆", text(a, R.id.store_name_editview));
		// The comma-separated phone is split over the fields: the first part in the phone field,
		// the second in the first reserve field.
		assertEquals("028-86661234", text(a, R.id.store_phone_editview));
		assertEquals("13800000052", text(a, R.id.store_phone_reserve_one_editview));
		type(a, R.id.store_name_editview, "新茶馆");
		type(a, R.id.store_phone_reserve_two_editview, "13900000000");
		click(a, R.id.right_button);
		waitToast("保存成功");
		assertTrue(a.isFinishing());
		assertEquals("新茶馆", d.storeName);
		// Saving joins the phone fields with commas in order, keeping the untouched first two and
		// appending the new third.
		assertEquals("028-86661234,13800000052,13900000000", d.phone);
	}
}
