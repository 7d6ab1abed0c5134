/*
 * Drives NewSellerCenterActivity, where a seller builds a goods from the server's catalogue by
 * picking a category, a name, a degree and a capacity, each from a panel opened by tapping its
 * header. The picks identify a catalogue product whose price line is then shown, and saving stores
 * a goods whose name joins the four picks with hyphens. The screen can also be opened with an
 * existing goods to edit, and its name is then split back into its parts. The tests check the
 * refusals as well: a name the store already has, picks that match no product, and a user who is
 * not logged in.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.LoginActivity;
import com.obdemex.wine.android.activity.NewSellerCenterActivity;
import com.obdemex.wine.controller.UiController;
import com.obdemex.wine.javabean.StoreGoodsBean;
import com.obdemex.wine.utils.PaseJsonUtils;

import stub.server.ShopState;
import stub.server.State;

/**
 * The seller's editor: adding a goods from the server's catalogue (each option in its own field, a category picked
 * again starting afresh), editing one, and its refusals.
 */
public class NewSellerCenterJobTest extends ShopTestBase {

	/** Opens a header's option panel, once its list has come. */
	private static ViewGroup open(Activity act, int header, int panel) {
		// Each poll taps the header again while the panel is hidden or still has no children. No
		// further tap is made once the panel is visible with options.
		ViewGroup options = (ViewGroup) act.findViewById(panel);
		waitUntil(() -> {
			if (options.getVisibility() != ViewGroup.VISIBLE || options.getChildCount() == 0) {
				act.findViewById(header).performClick();
			}
			return options.getVisibility() == ViewGroup.VISIBLE && options.getChildCount() > 0;
		});
		return options;
	}

	/** Opens a header's option panel (once its list has come) and taps the option with that text. */
	private static void pick(Activity act, int header, int panel, String option) {
		// Options are matched on their exact text, so every child must be a TextView. A missing
		// option fails the test and names the option.
		ViewGroup options = open(act, header, panel);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (option.equals(((TextView) options.getChildAt(i)).getText().toString())) {
				options.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	@Test
	public void addsAGoodsFromTheCatalogueAndAnExistingNameIsRefused() {
		State.Store s = sellersStore();
		// The store already has the 500ml goods, so saving the same four picks is refused and the
		// screen stays open.
		state.shop.addGoods(s.id, "白酒-五粮液-52度-500ml", 899, 899, "images/goods1.png");
		Activity act = Robolectric.buildActivity(NewSellerCenterActivity.class).setup().get();
		pick(act, R.id.good_type_name_relativelayout, R.id.good_type_name_linearlayout, "白酒");
		pick(act, R.id.good_name_relativelayout, R.id.good_name_layout, "五粮液");
		pick(act, R.id.good_NOD_relativelayout, R.id.good_NOD_layout, "52度");
		pick(act, R.id.good_capacity_relativelayout, R.id.good_capacity_layout, "500ml");
		// The price line follows the catalogue product for the picks: 899.0 for 500ml here and
		// 959.0 for 750ml below.
		waitUntil(() -> "价格:￥899.0".equals(text(act, R.id.good_price_textview)));
		act.findViewById(R.id.right_button).performClick();
		waitToast("商品已存在,请重新设置商品名称");
		assertFalse(act.isFinishing());

		pick(act, R.id.good_capacity_relativelayout, R.id.good_capacity_layout, "750ml");
		waitUntil(() -> "价格:￥959.0".equals(text(act, R.id.good_price_textview)));
		((EditText) act.findViewById(R.id.good_introduction_edittext)).setText("浓香型，750ml装");
		act.findViewById(R.id.right_button).performClick();
		waitUntil(act::isFinishing);
		// The saved goods takes the joined name, the product's price and image, and the typed
		// introduction.
		ShopState.Goods g = state.shop.goods(s.id, "750ml", false).get(0);
		assertEquals("白酒-五粮液-52度-750ml", g.name);
		assertEquals(959, g.price, 0);
		assertEquals("images/goods4.png", g.image);
		assertEquals("浓香型，750ml装", g.introduction);
	}

	@Test
	public void eachOptionFillsItsOwnFieldAndACategoryPickStartsAfresh() {
		sellersStore();
		Activity act = Robolectric.buildActivity(NewSellerCenterActivity.class).setup().get();
		pick(act, R.id.good_type_name_relativelayout, R.id.good_type_name_linearlayout, "白酒");
		pick(act, R.id.good_name_relativelayout, R.id.good_name_layout, "五粮液");
		// the degree and the capacity panel both open
		open(act, R.id.good_NOD_relativelayout, R.id.good_NOD_layout);
		// Capacity is picked while the degree panel is open too, and degree after it. A price of
		// 899.0 shows that each pick filled its own field.
		pick(act, R.id.good_capacity_relativelayout, R.id.good_capacity_layout, "500ml");
		pick(act, R.id.good_NOD_relativelayout, R.id.good_NOD_layout, "52度");
		waitUntil(() -> "价格:￥899.0".equals(text(act, R.id.good_price_textview)));

		// the category picked again: the name chosen before is gone, and 白酒 without a name is no product
		pick(act, R.id.good_type_name_relativelayout, R.id.good_type_name_linearlayout, "白酒");
		pick(act, R.id.good_NOD_relativelayout, R.id.good_NOD_layout, "52度");
		pick(act, R.id.good_capacity_relativelayout, R.id.good_capacity_layout, "500ml");
		// With no name, the same degree and capacity match nothing, and the price line shows a
		// message instead of a price.
		waitUntil(() -> "暂无该类产品，请重新选择度数或容量！".equals(text(act, R.id.good_price_textview)));

		// the name and the category panel both open: a tap in the category panel picks 红酒, which has no names
		open(act, R.id.good_name_relativelayout, R.id.good_name_layout);
		pick(act, R.id.good_type_name_relativelayout, R.id.good_type_name_linearlayout, "红酒");
		// A category with no names hides the name header altogether.
		waitUntil(() -> act.findViewById(R.id.good_name_relativelayout).getVisibility() == View.GONE);
	}

	@Test
	public void editsAnExistingGoods() throws Exception {
		State.Store s = sellersStore();
		ShopState.Goods g = state.shop.addGoods(s.id, "白酒-五粮液-52度-500ml", 899, 899, "images/goods1.png");
		g.categoryType = "白酒";
		g.degree = "52度";
		g.capacity = "500ml";
		// The bean is parsed from JSON by the app's own parser and handed to UiController, so the
		// editor gets it through its real extra.
		StoreGoodsBean bean = PaseJsonUtils.paseJson(new JSONObject().put("id", String.valueOf(g.id))
				.put("name", g.name).put("categoryType", "白酒").put("degree", "52度").put("capacity", "500ml")
				.put("imgRealPath", g.image).put("price", "899").put("introduction", "").put("shelves", "1")
				.toString(), StoreGoodsBean.class);
		Activity from = from();
		UiController.toNewSellerCenterActivity(from, bean);
		Activity act = next(from, NewSellerCenterActivity.class);
		// In edit mode the title shows the edit label, and the name field shows the second
		// hyphen-separated part of the stored name.
		assertEquals("编辑商品", text(act, R.id.center_button));
		assertEquals("品名:五粮液", text(act, R.id.good_name_textview));
		((EditText) act.findViewById(R.id.good_introduction_edittext)).setText("五粮液，浓香型");
		act.findViewById(R.id.right_button).performClick();
		waitUntil(act::isFinishing);
		assertEquals("五粮液，浓香型", g.introduction);
		// Saving changes the introduction and leaves the joined name as it was.
		assertEquals("白酒-五粮液-52度-500ml", g.name);
	}

	@Test
	public void editsAGoodsWhoseNameHasOneHyphen() throws Exception {
		State.Store s = sellersStore();
		ShopState.Goods g = state.shop.addGoods(s.id, "红酒-拉菲", 268, 300, "images/goods3.png");
		StoreGoodsBean bean = PaseJsonUtils.paseJson(new JSONObject().put("id", String.valueOf(g.id))
				.put("name", g.name).put("categoryType", "红酒").put("imgRealPath", g.image).put("price", "268")
				.toString(), StoreGoodsBean.class);
		Activity from = from();
		UiController.toNewSellerCenterActivity(from, bean);
		Activity act = next(from, NewSellerCenterActivity.class);
		// A name with only two parts still gives its second part as the product name.
		assertEquals("品名:拉菲", text(act, R.id.good_name_textview));
	}

	@Test
	public void notLoggedInAsksToLogInWithoutTheSpinner() {
		Activity act = Robolectric.buildActivity(NewSellerCenterActivity.class).setup().get();
		// ProgressDialog is an AlertDialog subclass, so it is ruled out while waiting for the
		// login alert. Afterwards, no progress dialog may be left showing.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(!(d instanceof ProgressDialog) || !d.isShowing());
		}
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button leads to LoginActivity. The start is awaited with a peek before it
		// is checked.
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(act).peekNextStartedActivity() != null);
		started(act, LoginActivity.class);
	}
}
