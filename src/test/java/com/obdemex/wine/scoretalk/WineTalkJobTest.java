/*
 * Drives the wine-talk screens with Robolectric against the server's shake-talk state. Each test
 * seeds posts, comments, praise or accounts into state, opens a screen the way UiController does,
 * and then waits for the replies to show in the views. A failure is made by marking a server path
 * down with server.setDown and lifting it again, so each test checks that a failed page, comment,
 * upload or publish can be tried again. Lists hold six rows a page, as the counts show: eight
 * posts give six rows and then eight, and seven comments give six and then seven. The publish
 * screen's static throttle is reset before each test, so the order in which tests run does not
 * matter.
 */
package com.obdemex.wine.scoretalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.CustomerInformationActivity;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.WineTalkActivity;
import com.obdemex.wine.android.activity.WineTalkDetailActivity;
import com.obdemex.wine.android.activity.WineTalkReleaseActivity;
import com.obdemex.wine.controller.UiController;

import stub.server.ShakeTalkState;
import stub.server.State;

/** Wine talk: the posts (WineTalkActivity), a post (WineTalkDetailActivity) and publishing (WineTalkReleaseActivity). */
public class WineTalkJobTest extends ScoreTalkTestBase {

	/**
	 * Adds a customer account and gives it the nickname that the list and detail screens show.
	 * Unlike login(...), it leaves the session as it was.
	 */
	private State.Account author(String phone, String nickname) {
		State.Account a = state.addAccount(phone, "123456", State.CUSTOMER);
		a.nickname = nickname;
		return a;
	}

	/** The publish throttle is static and outlives a test, as it would not outlive the app's process. */
	@Before
	public void freshPublishThrottle() throws Exception {
		// The field is private and static, so it is reached by reflection, and setLong gets null
		// because there is no instance. Setting it to 0 keeps a publish tap from an earlier test
		// from counting against this one.
		Field field = WineTalkReleaseActivity.class.getDeclaredField("lastMillis");
		field.setAccessible(true);
		field.setLong(null, 0);
	}

	/**
	 * UiController starts the list from a source activity as the app does. The intent it started
	 * is then used to build WineTalkActivity, so the mine flag reaches the screen through the real
	 * extras. The controller is returned rather than the activity, so a test can later pause, stop
	 * and restart the same screen.
	 */
	private static ActivityController<WineTalkActivity> listScreen(boolean mine) {
		Activity from = from();
		UiController.toWineTalkActivity(from, mine);
		return Robolectric.buildActivity(WineTalkActivity.class, started(from, WineTalkActivity.class)).setup();
	}

	/**
	 * For tests that never drive this screen's lifecycle again.
	 */
	private static WineTalkActivity list(boolean mine) {
		return listScreen(mine).get();
	}

	/** Picks a picture in the album; the crop screen then saves it, or is cancelled. */
	private static void pickPicture(WineTalkReleaseActivity release, boolean cropped) throws IOException {
		// Copies a PNG drawable from the source tree into the cache directory, so that the album
		// result can point at a real file through a file Uri.
		ShadowActivity shadow = shadowOf(release);
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/shake01.png"));
		File picked = new File(release.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), png);
		// The photo button starts the album pick for a result. Feeding back RESULT_OK with the
		// file's Uri makes the screen start the crop, which is the next activity started for a
		// result.
		release.findViewById(R.id.photograph_imagebutton).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		// On a crop, the PNG is written to the path the crop intent named in EXTRA_OUTPUT, where
		// the screen will look for the cropped picture. On cancel nothing is written, and the
		// result carries no data.
		if (cropped) {
			Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(out.getPath()).toPath(), png);
		}
		shadow.receiveResult(crop.intent, cropped ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/**
	 * Returns the latest popup window the application shadow recorded. Both the topic picker and
	 * the report form are found this way, so this must be called after the click that opens the
	 * one wanted.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void theListShowsPostsPagedAndPublishOpensTheEditor() {
		// Seven posts by another author plus one by the user make eight, two more than a first
		// page of six. Topic id 3 pairs with the topic text that prefixes each of them.
		State.Account wang = author("13900000002", "老王");
		for (int i = 1; i <= 7; i++) {
			state.shakeTalk.addPost(wang, "#品茶心得#第" + i + "杯", "", "", 3);
		}
		State.Account me = login("13800000001", "123456", State.CUSTOMER);
		state.shakeTalk.addPost(me, "我的第一帖", "", "", -1);

		ActivityController<WineTalkActivity> allScreen = listScreen(false);
		WineTalkActivity all = allScreen.get();
		ListView posts = (ListView) all.findViewById(R.id.wine_talk_home_listview);
		// Newest first: row 0 is the user's own post, which was added last, so row 1 is the
		// seventh of the other author's posts. Its leading topic text is shown in its own view,
		// apart from the content.
		waitUntil(() -> rows(posts).getCount() == 6);
		View first = rows(posts).getView(1, null, posts);
		assertEquals("老王", text(first, R.id.user_nickname_wine_talk_textview));
		assertEquals("#品茶心得#", text(first, R.id.wine_talk_topic_textview));
		assertEquals("第7杯", text(first, R.id.wine_talk_content_textview));
		// page 2 fails once, then loads on the next scroll
		server.setDown("bbs/query-article-page", true);
		// With the path down, scrolling to the end asks for page 2 and gets the failure toast.
		// scrollUpAndBackToEnd then asks again, which shows that the failed page is not taken for
		// the end of the list.
		scrollToEnd(posts);
		waitToast("访问网络失败了？检查下网络设置吧。");
		server.setDown("bbs/query-article-page", false);
		scrollUpAndBackToEnd(posts);
		waitUntil(() -> rows(posts).getCount() == 8);

		// The tapped row was built at index 1, so the detail must get the id of the post at index
		// 1 of the server's list, whose order matches the screen's.
		first.performClick();
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(WineTalkDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(state.shakeTalk.posts().get(1).id, detail.getExtras().getInt("article_id"));
		all.findViewById(R.id.right_button).performClick();
		// The started activity is peeked, which leaves it in place, until it appears, and only
		// then is it taken and checked.
		waitUntil(() -> shadowOf(all).peekNextStartedActivity() != null);
		assertEquals(WineTalkReleaseActivity.class.getName(),
				shadowOf(all).getNextStartedActivity().getComponent().getClassName());

		// The all-posts screen is paused and stopped, as it would be under another screen, before
		// the mine list opens on top of it.
		allScreen.pause().stop();
		// With mine set, only the logged-in user's single post comes back.
		WineTalkActivity mine = list(true);
		ListView myPosts = (ListView) mine.findViewById(R.id.wine_talk_home_listview);
		waitUntil(() -> rows(myPosts).getCount() == 1);
		assertEquals("我的第一帖", text(rows(myPosts).getView(0, null, myPosts), R.id.wine_talk_content_textview));

		// back on all posts, which reload all posts
		allScreen.restart().start().resume();
		// After the restart the list reloads from its first page, so the eight rows it held before
		// become six. Waiting for any rows at all first keeps the count from being read during the
		// reload.
		waitUntil(() -> rows(posts).getCount() > 0);
		assertEquals(6, rows(posts).getCount());
	}

	@Test
	public void aPostShowsItsCommentsAndTakesPraiseCommentsRepliesAndReports() {
		State.Account wang = author("13900000002", "老王");
		State.Account li = author("13900000003", "小李");
		// Seven comments by another user: a first page of six leaves one for page 2.
		ShakeTalkState.Post post = state.shakeTalk.addPost(wang, "#红酒配餐#牛排配赤霞珠", "", "", 2);
		for (int i = 1; i <= 7; i++) {
			state.shakeTalk.addComment(post.id, li, 0, 0, "评论" + i);
		}
		State.Account me = login("13800000001", "123456", State.CUSTOMER);

		// UiController starts the detail with the post id as its real extra, and next(...) gives
		// the activity built from that start.
		Activity from = from();
		UiController.toWineTalkDetailActivity(from, post.id);
		WineTalkDetailActivity detail = next(from, WineTalkDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.wine_talk_detail_comment_listview);
		// The content and the total count are both waited for, so that neither is read while still
		// blank. The topic is split off the content, which is why the content is compared without
		// it.
		waitUntil(() -> "牛排配赤霞珠".equals(text(detail, R.id.wine_talk_detail_content_textview))
				&& "总共7条评论".equals(text(detail, R.id.wine_talk_comment_total_num)));
		assertEquals("#红酒配餐#", text(detail, R.id.wine_talk_detail_topic_textview));
		assertEquals("老王", text(detail, R.id.wine_talk_detail_user_nickname_textview));
		assertEquals(6, rows(comments).getCount());
		// page 2 fails once, then loads on the next scroll
		server.setDown("bbs/queryCommentAndReply", true);
		scrollToEnd(comments);
		waitToast("访问网络失败了，先检查一下网络吧！");
		// The same failure text is expected again later, so the toast record is cleared to keep
		// this toast from satisfying that wait.
		ShadowToast.reset();
		server.setDown("bbs/queryCommentAndReply", false);
		scrollUpAndBackToEnd(comments);
		waitUntil(() -> rows(comments).getCount() == 7);

		// praise, then take it back
		TextView praise = (TextView) detail.findViewById(R.id.wine_talk_detail_praise_textview);
		LinearLayout praisers = (LinearLayout) detail.findViewById(R.id.wine_talk_detail_praise_user_header_layout);
		praise.performClick();
		// The praise header layout has one child with no praisers and gains one child for the
		// user. Going from one to two and back shows that both the add and the removal are drawn,
		// while the label switches between its two texts.
		waitUntil(() -> "取消赞".equals(praise.getText().toString()) && praisers.getChildCount() == 2);
		assertTrue(state.shakeTalk.praisers(post).contains(me));
		praise.performClick();
		waitUntil(() -> "点赞".equals(praise.getText().toString()) && praisers.getChildCount() == 1);
		assertTrue(state.shakeTalk.praisers(post).isEmpty());

		// reply to the newest comment, then comment on the post
		EditText input = (EditText) detail.findViewById(R.id.wine_talk_comment_send_message_et);
		// Tapping row 0, the newest comment, turns the input into a reply to that comment's
		// author, as its hint shows.
		rows(comments).getView(0, null, comments).performClick();
		assertEquals("回复小李:", input.getHint().toString());
		input.setText("同意");
		detail.findViewById(R.id.wine_talk_comment_sent_btn).performClick();
		// The reply makes eight stored comments while the screen reloads its first page of six.
		// The newest stored entry, index 0, points through commentId at the comment that was
		// tapped.
		waitUntil(() -> state.shakeTalk.comments(post.id).size() == 8 && rows(comments).getCount() == 6);
		assertEquals("评论7", state.shakeTalk.comment(state.shakeTalk.comments(post.id).get(0).commentId).content);
		input.setText("好帖");
		// The send fails with save-comment down, and the button must come back enabled so that the
		// same text can be sent again.
		server.setDown("mobile/bbs/save-comment", true);
		detail.findViewById(R.id.wine_talk_comment_sent_btn).performClick();
		waitToast("访问网络失败了，先检查一下网络吧！");
		assertTrue(detail.findViewById(R.id.wine_talk_comment_sent_btn).isEnabled());
		server.setDown("mobile/bbs/save-comment", false);
		detail.findViewById(R.id.wine_talk_comment_sent_btn).performClick();
		waitUntil(() -> state.shakeTalk.comments(post.id).size() == 9 && "".equals(input.getText().toString()));
		List<ShakeTalkState.Comment> saved = state.shakeTalk.comments(post.id);
		assertEquals(me, saved.get(0).author);
		// A commentId of 0 marks a comment on the post itself, as against the reply above, which
		// pointed at a comment.
		assertEquals(0, saved.get(0).commentId);
		waitUntil(() -> "总共9条评论".equals(text(detail, R.id.wine_talk_comment_total_num)));
		// Nine comments need two pages, six rows and then three.
		scrollToEnd(comments);
		waitUntil(() -> rows(comments).getCount() == 9);

		// report the post
		detail.findViewById(R.id.right_button).performClick();
		// The report button opens a popup window holding the type radio group, a message field and
		// a submit button.
		View report = popup().getContentView();
		((RadioButton) report.findViewById(R.id.radio_advertising)).setChecked(true);
		((EditText) report.findViewById(R.id.report_message_textedit)).setText("广告帖");
		report.findViewById(R.id.report_sub_button).performClick();
		waitUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server gets the type as the string advertising and the post's id as the reported id.
		assertEquals("advertising", state.shakeTalk.reports().get(0).reportType);
		assertEquals(post.id, state.shakeTalk.reports().get(0).reportId);
		// opened again, the popup sends the type that it shows checked
		detail.findViewById(R.id.right_button).performClick();
		View again = popup().getContentView();
		RadioGroup types = (RadioGroup) again.findViewById(R.id.report_type_radiogroup);
		// The checked button's tag is the value expected on the server, so the type travels in the
		// tag, not in the label.
		Object shown = again.findViewById(types.getCheckedRadioButtonId()).getTag();
		again.findViewById(R.id.report_sub_button).performClick();
		waitUntil(() -> state.shakeTalk.reports().size() == 2);
		assertEquals(shown, state.shakeTalk.reports().get(1).reportType);

		// the author's avatar opens the author's profile
		detail.findViewById(R.id.wine_talk_detail_user_head_imageview).performClick();
		// The extra is read as an int, so the account id is cast before the two are compared.
		Intent profile = shadowOf(detail).getNextStartedActivity();
		assertEquals(CustomerInformationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals((int) wang.id, profile.getExtras().getInt("customer_id"));
	}

	@Test
	public void aPostWithTopicAndPictureIsPublishedAndLeadsTheList() throws Exception {
		login("13800000001", "123456", State.CUSTOMER);
		WineTalkReleaseActivity release = Robolectric.buildActivity(WineTalkReleaseActivity.class).setup().get();

		// an empty post is refused
		release.findViewById(R.id.right_button).performClick();
		// The toast is read at once, without a wait, because the refusal is made on the click
		// itself and goes to no server.
		assertEquals("输入点内容再发布吧？", ShadowToast.getTextOfLatestToast());

		// a topic from the server's list
		release.findViewById(R.id.wine_talk_topic_button).performClick();
		// The topic popup shows four topics from the server. Item 2 turns out below to be topic id
		// 3, whose text then fills the button.
		waitUntil(() -> popup() != null && popup().isShowing());
		ListView topics = (ListView) popup().getContentView().findViewById(R.id.wine_talk_topic_listview);
		assertEquals(4, topics.getAdapter().getCount());
		topics.performItemClick(topics.getAdapter().getView(2, null, topics), 2, 2);
		assertEquals("#品茶心得#", text(release, R.id.wine_talk_topic_button));

		EditText content = (EditText) release.findViewById(R.id.wine_talk_content_edittext);
		content.setText("今天的岩茶不错");
		// The counter shows the content's length against 120. The seven characters typed give
		// 7/120, and the chosen topic is not counted.
		assertEquals("7/120", text(release, R.id.wine_talk_word_num_textview));

		// a picture picked from the album, then cropped
		pickPicture(release, true);

		// the topic button and publish share one 2-second throttle
		Thread.sleep(2100);
		// The sleep above puts this tap 2.1 seconds after the topic tap, just past the 2-second
		// throttle the two share.
		release.findViewById(R.id.right_button).performClick();
		waitUntil(() -> "发布成功。".equals(ShadowToast.getTextOfLatestToast()));
		// A publish that succeeds finishes the editor. The stored content joins the topic text to
		// the typed text, topicId records the chosen topic, and the image URL lies under upload/
		// because the cropped picture was uploaded.
		assertTrue(release.isFinishing());
		ShakeTalkState.Post post = state.shakeTalk.posts().get(0);
		assertEquals("#品茶心得#今天的岩茶不错", post.content);
		assertEquals(3, post.topicId);
		assertTrue(post.imgUrl.startsWith("upload/"));

		// A fresh list shows the new post as its only row, with the topic split off the content
		// again.
		WineTalkActivity all = list(false);
		ListView posts = (ListView) all.findViewById(R.id.wine_talk_home_listview);
		waitUntil(() -> rows(posts).getCount() == 1);
		assertEquals("今天的岩茶不错", text(rows(posts).getView(0, null, posts), R.id.wine_talk_content_textview));
	}

	@Test
	public void aPraiserWhoLogsInFromThePostIsShownAsOneAmongMoreThanFive() {
		// The user's account is made without logging in and praises the post first, and then six
		// more accounts do, seven praisers in all.
		ShakeTalkState.Post post = state.shakeTalk.addPost(author("13900000002", "老王"), "牛排配赤霞珠", "", "", -1);
		State.Account me = state.addAccount("13800000001", "123456", State.CUSTOMER);
		state.shakeTalk.togglePraise(post, me);
		for (int i = 3; i <= 8; i++) {
			state.shakeTalk.togglePraise(post, author("1390000000" + i, "茶友" + i));
		}

		Activity from = from();
		UiController.toWineTalkDetailActivity(from, post.id);
		ActivityController<WineTalkDetailActivity> screen = Robolectric
				.buildActivity(WineTalkDetailActivity.class, started(from, WineTalkDetailActivity.class)).setup();
		WineTalkDetailActivity detail = screen.get();
		LinearLayout praisers = (LinearLayout) detail.findViewById(R.id.wine_talk_detail_praise_user_header_layout);
		// Seven praisers give six children, against one child for none and two for one in the test
		// above, so the row does not grow with every praiser.
		waitUntil(() -> praisers.getChildCount() == 6);
		// Before login the label offers praise, even though the user's account is among the
		// praisers.
		assertEquals("点赞", text(detail, R.id.wine_talk_detail_praise_textview));

		// a comment asks for login; the user logs in and comes back
		((EditText) detail.findViewById(R.id.wine_talk_comment_send_message_et)).setText("好帖");
		// Sending while logged out raises an alert instead of sending. Its positive button leads
		// to LoginActivity, which is checked after the main looper has run the pending work.
		detail.findViewById(R.id.wine_talk_comment_sent_btn).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		started(detail, LoginActivity.class);
		// The user logs in on the server side, and the detail screen then passes through the
		// lifecycle as it would on coming back from login. The label must then show the praise as
		// the user's own.
		login("13800000001", "123456", State.CUSTOMER);
		screen.pause().stop().restart().start().resume();
		waitUntil(() -> "取消赞".equals(text(detail, R.id.wine_talk_detail_praise_textview)));
	}

	@Test
	public void aFailedPublishOrUploadLeavesTheEditorUsable() throws Exception {
		login("13800000001", "123456", State.CUSTOMER);
		WineTalkReleaseActivity release = Robolectric.buildActivity(WineTalkReleaseActivity.class).setup().get();
		Button publish = (Button) release.findViewById(R.id.right_button);
		((EditText) release.findViewById(R.id.wine_talk_content_edittext)).setText("今天的岩茶不错");

		// With the save path down, the publish fails: the progress dialog must be gone, the button
		// enabled, and its label the plain publish label.
		server.setDown("mobile/bbs/save_article_second", true);
		publish.performClick();
		waitToast("访问网络失败了？检查下网络设置吧。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(publish.isEnabled());
		assertEquals("发布", publish.getText().toString());
		server.setDown("mobile/bbs/save_article_second", false);

		// the picture's upload fails
		pickPicture(release, true);
		// Only upload-file is down now, so this failure shows that the picture's upload is part of
		// publishing, and that its failure leaves the editor usable as well.
		server.setDown("upload-file", true);
		// The toast record is cleared because this failure text was already shown. The sleep
		// clears the 2-second throttle that the first publish started.
		ShadowToast.reset();
		Thread.sleep(2100);
		publish.performClick();
		waitToast("访问网络失败了？检查下网络设置吧。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(publish.isEnabled());
	}

	@Test
	public void aPostWhosePictureCropIsCancelledIsPublishedWithoutIt() throws Exception {
		login("13800000001", "123456", State.CUSTOMER);
		WineTalkReleaseActivity release = Robolectric.buildActivity(WineTalkReleaseActivity.class).setup().get();
		((EditText) release.findViewById(R.id.wine_talk_content_edittext)).setText("今天的岩茶不错");
		// The crop is cancelled, so the post is stored with an empty image URL. No sleep is
		// needed, since this is the test's first publish tap.
		pickPicture(release, false);
		release.findViewById(R.id.right_button).performClick();
		waitToast("发布成功。");
		assertEquals("", state.shakeTalk.posts().get(0).imgUrl);
	}
}
