/*
 * Robolectric tests that seed the shared stub server state with accounts and profiles, open the
 * profile screens, and check both what they show and what they write back. Screens load their data
 * asynchronously, so each check first waits on a field that only appears once the load has
 * finished. The answer helper plays out a started-for-result child screen and delivers its result
 * to the caller, so the caller's own result handling runs as it would with a real child. The edit
 * test then builds a second, fresh screen to show that saving changed the state and not only the
 * first screen's views.
 */
package com.obdemex.wine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.ChangeNameActivity;
import com.obdemex.wine.android.activity.CityListActivity;
import com.obdemex.wine.android.activity.CustomDataActivity;
import com.obdemex.wine.android.activity.CustomerInformationActivity;
import com.obdemex.wine.controller.UiController;

import stub.server.ProfileState;
import stub.server.State;

/** Jobs 6 and 7: my profile edited and saved, and another user's or store's profile. */
public class ProfileJobTest extends AccountTestBase {

	/** Runs the screen that a started-for-result intent names, lets it act, and hands its result back. */
	private static void answer(Activity caller, Class<? extends Activity> screen, java.util.function.Consumer<Activity> act) {
		// Takes the oldest pending for-result start off the caller's queue, so answers must come
		// in the same order the screen started its children.
		IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// The child is built from the very intent the caller sent, so any extras it passed, such
		// as the current nickname, reach the child.
		Activity a = Robolectric.buildActivity(screen, started.intent).setup().get();
		act.accept(a);
		// The act must end the child with finish(), because the result is only handed back for a
		// completed screen.
		assertTrue(a.isFinishing());
		// receiveResult runs the caller's onActivityResult with the child's code and data; the
		// original intent is what matches the request code.
		shadowOf(caller).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	@Test
	public void editMyProfileAndSeeItOnTheNextVisit() throws Exception {
		State.Account me = login("13800000031", "abc123", State.CUSTOMER);
		// Everything is set before the screen is built, so its first load returns these values;
		// description 2 is expected to select the spinner item 四两倒.
		me.nickname = "老王";
		ProfileState.Profile p = state.profile.profile(me.id);
		p.sex = 0;
		p.birthday = "1990-03-07";
		p.description = 2;

		CustomDataActivity a = Robolectric.buildActivity(CustomDataActivity.class).setup().get();
		// The name arrives asynchronously, so the remaining fields are only asserted once it has
		// been drawn.
		waitUntil(() -> "老王".equals(text(a, R.id.user_name)));
		assertEquals("13800000031", text(a, R.id.phone_textview));
		assertEquals("1990-03-07", text(a, R.id.birthday_textview));
		// sex 0 is expected to check the man button.
		assertTrue(((RadioButton) a.findViewById(R.id.man_radiobutton)).isChecked());
		assertEquals("四两倒", ((Spinner) a.findViewById(R.id.my_wine_spinner)).getSelectedItem());

		// avatar: pick a picture, crop it, upload it
		click(a, R.id.user_head_imageview);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// png writes a real image file so the screen can read the picked picture; its file uri is
		// handed back as the gallery result.
		File picked = png(new File(a.getCacheDir(), "picked.png"));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// A successful pick is expected to start a crop at once, again for a result.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is told where to write through EXTRA_OUTPUT, so the test writes the cropped
		// image to that path itself and returns null data; the screen has to read the file from
		// the uri it chose.
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(output.getPath()));
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The status text confirms the cropped file was uploaded, which the headImg check after
		// saving depends on.
		waitUntil(() -> "头像上传成功".equals(text(a, R.id.status_textview)));

		// nickname, city, birthday, sex, drink
		click(a, R.id.user_name);
		answer(a, ChangeNameActivity.class, name -> {
			assertEquals("老王", text(name, R.id.change_name_editview));
			type(name, R.id.change_name_editview, "茶痴老王");
			click(name, R.id.right_button);
		});
		assertEquals("茶痴老王", text(a, R.id.user_name));
		click(a, R.id.address_textview);
		// The chosen city comes back to the profile screen through this screen's result.
		answer(a, CityListActivity.class, cities -> {
			ListView list = (ListView) cities.findViewById(R.id.city_list);
			shadowOf(list).populateItems();
			// More than 300 rows shows the full city list has loaded before it is searched.
			assertTrue(list.getCount() > 300);
			// Scans every row because the city's position is not fixed; clicking it ends the
			// screen with that city.
			for (int i = 0; i < list.getCount(); i++) {
				if ("成都市".equals(list.getItemAtPosition(i))) {
					shadowOf(list).performItemClick(i);
				}
			}
		});
		assertEquals("成都市", text(a, R.id.address_textview));
		click(a, R.id.birthday_layout);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 11 is December and the screen must show 1988-12-24.
		date.updateDate(1988, 11, 24);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1988-12-24", text(a, R.id.birthday_textview));
		click(a, R.id.woman_radiobutton);
		((Spinner) a.findViewById(R.id.my_wine_spinner)).setSelection(4);
		// Idling the main looper delivers the spinner's pending selection callback, so position 4
		// is recorded before saving.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// Saving is the step that writes nickname, city, birthday, sex and drink to the state; the
		// screen finishes after the success toast.
		click(a, R.id.right_button);
		waitToast("保存成功");
		assertTrue(a.isFinishing());
		assertEquals("茶痴老王", me.nickname);
		// The saved avatar must be a path under upload/, that is, the uploaded file rather than
		// the local crop.
		assertTrue(me.headImg.startsWith("upload/"));

		// This screen reads only from the state, so matching values prove the edits were stored;
		// position 4 comes back as 六两倒.
		CustomDataActivity again = Robolectric.buildActivity(CustomDataActivity.class).setup().get();
		waitUntil(() -> "茶痴老王".equals(text(again, R.id.user_name)));
		assertEquals("成都市", text(again, R.id.address_textview));
		assertEquals("1988-12-24", text(again, R.id.birthday_textview));
		assertTrue(((RadioButton) again.findViewById(R.id.woman_radiobutton)).isChecked());
		assertEquals("六两倒", ((Spinner) again.findViewById(R.id.my_wine_spinner)).getSelectedItem());
	}

	@Test
	public void aCancelledCropUploadsNothing() throws Exception {
		login("13800000032", "abc123", State.CUSTOMER);
		CustomDataActivity a = Robolectric.buildActivity(CustomDataActivity.class).setup().get();
		click(a, R.id.user_head_imageview);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		File picked = png(new File(a.getCacheDir(), "picked.png"));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// Cancelling the crop must start no upload, so the upload progress bar stays GONE.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, a.findViewById(R.id.user_head_uploading_pb).getVisibility());
	}

	private CustomerInformationActivity open(String type, long id) {
		// Routes through UiController from a throwaway host so the information screen gets the
		// same extras the app sends; the id is narrowed to int for that call.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UiController.toCustomerInformationActivity(host, type, (int) id);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(CustomerInformationActivity.class, intent).setup().get();
	}

	@Test
	public void anotherUsersAndAStoresProfile() {
		State.Account friend = state.addAccount("13800000032", "abc123", State.CUSTOMER);
		friend.nickname = "小李";
		ProfileState.Profile p = state.profile.profile(friend.id);
		p.sex = 1;
		p.city = "广州市";
		p.birthday = "1992-05-01";
		p.description = 3;
		State.Account store = state.addAccount("13800000033", "abc123", State.STORE);
		ProfileState.StoreData d = state.profile.store(store.id);
		d.storeName = "老茶馆";
		d.address = "春熙路1号";
		// The store keeps two comma-separated phone numbers, of which the information screen is
		// expected to show only the first.
		d.phone = "028-86661234,13800000033";

		// a visitor is asked to log in, once
		open(State.CUSTOMER, friend.id);
		// A visitor gets a login prompt instead of the profile; exactly one shown dialog checks
		// that no second one is stacked on top.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		login("13800000031", "abc123", State.CUSTOMER);
		CustomerInformationActivity b = open(State.CUSTOMER, friend.id);
		waitUntil(() -> "小李".equals(text(b, R.id.customer_information_nickname_textview)));
		// sex 1 shows only the women marker and hides the man marker.
		assertEquals(View.VISIBLE, b.findViewById(R.id.customer_information_sex_women_textview).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.customer_information_sex_man_textview).getVisibility());
		assertEquals("1992-05-01", text(b, R.id.customer_information_birthday_textview));
		// description 3 is expected to read 五两倒.
		assertEquals("五两倒", text(b, R.id.customer_information_drink_textview));
		assertEquals("13800000032", text(b, R.id.customer_information_phone_textview));
		assertEquals("广州市", text(b, R.id.customer_information_address_textview));

		CustomerInformationActivity c = open(State.STORE, store.id);
		waitUntil(() -> "老茶馆".equals(text(c, R.id.customer_information_nickname_textview)));
		assertEquals("028-86661234", text(c, R.id.customer_information_phone_textview));
		assertEquals("春熙路1号", text(c, R.id.customer_information_address_textview));
		// A store has no drink setting, so the drink field falls back to 未知.
		assertEquals("未知", text(c, R.id.customer_information_drink_textview));
	}
}
