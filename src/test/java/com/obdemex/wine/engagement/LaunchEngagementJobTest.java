/*
 * Drives the launch-engagement form end to end under Robolectric. The helpers fill in the date,
 * time and address through the dialogs and the address picker that the form opens, and then the
 * tests press the form's right button to submit. One test publishes a complete engagement,
 * including an album picture passed through crop and upload, and checks the stored record, the
 * success screen and the detail intent it leads to. The other test presses submit after each field
 * is filled, in order, and reads the toast naming the next field that is missing or invalid.
 */
package com.obdemex.wine.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.EngagementDetailActivity;
import com.obdemex.wine.android.activity.LaunchEngagementActivity;
import com.obdemex.wine.android.activity.LaunchEngagementSucceedActivity;
import com.obdemex.wine.android.activity.SelectEngagementAddressActivity;

import stub.server.EngagementState.Engagement;
import stub.server.State;

public class LaunchEngagementJobTest extends EngagementTestBase {

	/** Picks the day (offset from today) in the date dialog and 10:30 in the time dialog. */
	static void pickDateAndTime(Activity a, int days) {
		Calendar c = Calendar.getInstance();
		// The offset may be negative. pickDateAndTime(a, -1) picks yesterday, which the validation
		// test uses to reach the past-date toast.
		c.add(Calendar.DAY_OF_MONTH, days);
		a.findViewById(R.id.engagement_date_textview).performClick();
		// The dialog opens from the click, so the wait makes sure the latest dialog is the date
		// picker and not one shown earlier.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a.findViewById(R.id.engagement_time_textview).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is always 10:30, which is why the success screen is expected to show the date
		// followed by " 10:30".
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The address as the picker returns it after it has centred on the position fix. */
	static void pickAddress(Activity a) {
		a.findViewById(R.id.engagement_site_textview).performClick();
		// The form starts the picker for a result. Capturing that intent here lets the same intent
		// be used to deliver the result back to the form.
		Intent pick = shadowOf(a).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(SelectEngagementAddressActivity.class, pick).setup().get();
		// Confirms only after the picker has filled its details field from the address it
		// resolved.
		waitUntil(() -> text(picker, R.id.address_details_value_textview).length() > 0);
		picker.findViewById(R.id.right_button).performClick();
		// Hands the picker's result code and intent to the form as if the picker had finished,
		// which fills the form's site text.
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void publishesWithAddressAndPictureThenShowsTheSummaryAndTheDetail() throws Exception {
		// The stored engagement's owner is later compared with this logged-in account.
		State.Account me = login("13900000000", "pw", State.CUSTOMER);
		// The address picker centres on this fix, so the expected address and the latitude
		// 30.663456 both come from it.
		locate();
		Activity a = Robolectric.buildActivity(LaunchEngagementActivity.class).setup().get();
		((EditText) a.findViewById(R.id.engagement_theme_editview)).setText("周末品茶");
		pickDateAndTime(a, 1);
		pickAddress(a);
		// The site text joins the picker's area line 四川省成都市青羊区 and its street line 人民南路一段.
		assertEquals("四川省成都市青羊区人民南路一段", text(a, R.id.engagement_site_textview));
		// Each choice first opens its panel and then picks inside it: AA as the payer, four
		// people, and the checkbox that marks the site as negotiable.
		a.findViewById(R.id.who_pay_layout).performClick();
		a.findViewById(R.id.aa_button).performClick();
		a.findViewById(R.id.people_num_layout).performClick();
		a.findViewById(R.id.four_num_button).performClick();
		a.findViewById(R.id.site_is_discuss_checkbox).performClick();
		((EditText) a.findViewById(R.id.engagement_describe_editview)).setText("一起喝茶");

		// the picture: picked from the album, then cropped to the crop's output file, then uploaded
		File png = new File(a.getCacheDir(), "pick.png");
		// Any real image serves as the album pick, so an icon from the app's own resources is
		// copied into the cache directory.
		Files.copy(Paths.get("src/main/res/drawable/location_icon.png"), png.toPath());
		a.findViewById(R.id.user_click_image).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		// Returning the file URI as the album result makes the form start a crop, whose intent is
		// read next.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop never runs, so the test writes the image to the output URI the form asked for
		// and then reports success.
		Files.copy(png.toPath(), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// Waits for the upload's success toast so that the submit below sees the uploaded picture.
		waitUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.right_button).performClick();
		// The form finishes once the submit has gone through, and only then does the test read the
		// stub state.
		waitUntil(() -> a.isFinishing());
		// Only one engagement exists, so index 0 is the one just published.
		Engagement e = state.engagement.engagements().get(0);
		assertEquals(me, e.owner);
		// pkAddress keeps the area part without the street, and the latitude is the position
		// fix's.
		assertEquals("四川省成都市青羊区", e.pkAddress);
		assertEquals(30.663456, e.lat, 1e-9);
		assertEquals("AA", e.payType);
		assertEquals(4, e.personNumber);
		// discuss is stored as 1 because the negotiable checkbox was ticked.
		assertEquals(1, e.discuss);
		// The stored image URL is the server's upload path, not the local file.
		assertTrue(e.imgUrl.startsWith("upload/"));

		Intent succeed = shadowOf(a).getNextStartedActivity();
		assertEquals(LaunchEngagementSucceedActivity.class.getName(), succeed.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(LaunchEngagementSucceedActivity.class, succeed).setup().get();
		waitUntil(() -> text(s, R.id.engagement_theme_textview).equals("周末品茶"));
		// Tomorrow as yyyy-MM-dd plus the fixed 10:30 from pickDateAndTime. Adding DAY to now
		// matches the one-day calendar offset used in the picker.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + DAY))
				+ " 10:30", text(s, R.id.engagement_time_textview));
		assertEquals("四川省成都市青羊区人民南路一段", text(s, R.id.engagement_address_textview));
		assertEquals("4", text(s, R.id.engagement_people_num_textview));
		assertEquals("AA", text(s, R.id.who_pay_textview));
		// The back button on the success screen leads to the new engagement's detail screen, which
		// receives the engagement's id in the appointmentId extra.
		s.findViewById(R.id.back_button).performClick();
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(EngagementDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(e.id, detail.getExtras().getLong("appointmentId"));
	}

	@Test
	public void missingOrPastFieldsAreRefusedWithTheirToasts() {
		login("13900000000", "pw", State.CUSTOMER);
		Activity a = Robolectric.buildActivity(LaunchEngagementActivity.class).setup().get();
		// Each submit with the next field still empty shows one toast naming that field. The
		// checks run in this order: theme, date, past date, address, payer, people, description,
		// picture.
		a.findViewById(R.id.right_button).performClick();
		assertEquals("约茶主题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.engagement_theme_editview)).setText("周末品茶");
		a.findViewById(R.id.right_button).performClick();
		assertEquals("约茶日期不能为空", ShadowToast.getTextOfLatestToast());
		// Yesterday earns its own toast, so a date that is filled in but past is still refused.
		pickDateAndTime(a, -1);
		a.findViewById(R.id.right_button).performClick();
		assertEquals("约茶日期不能小于当前今天", ShadowToast.getTextOfLatestToast());
		pickDateAndTime(a, 1);
		a.findViewById(R.id.right_button).performClick();
		assertEquals("约茶地址不能为空", ShadowToast.getTextOfLatestToast());
		pickAddress(a);
		a.findViewById(R.id.right_button).performClick();
		assertEquals("谁买单不能为空", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.i_pay_button).performClick();
		a.findViewById(R.id.right_button).performClick();
		assertEquals("约茶人数不能为空", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.two_num_button).performClick();
		a.findViewById(R.id.right_button).performClick();
		assertEquals("约茶描述不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.engagement_describe_editview)).setText("一起喝茶");
		a.findViewById(R.id.right_button).performClick();
		// Without a picture the form still refuses, so no engagement reaches the stub server.
		assertEquals("请上传约茶图片", ShadowToast.getTextOfLatestToast());
		assertTrue(state.engagement.engagements().isEmpty());
	}
}
