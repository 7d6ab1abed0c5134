/*
 * Runs ShoppingCartActivity against stub server state and checks both the screen and state.shop:
 * cart lines, orders and points. openCart logs in a customer, puts 五粮液 ×1 and 竹叶青 ×2 into the
 * cart, marks 竹叶青 browsed, and only then builds the activity. It also sets the user, wine and tea
 * fields that later assertions read. Row taps go through rows built by ShopTestBase.row. The
 * fragment's own buttons go through button(), so a row's button with the same id is never picked
 * by mistake.
 */
package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.ShoppingCartActivity;

import stub.server.ShopState;
import stub.server.State;

/**
 * The cart: its lines with their totals, changing a line's number, deleting a line, the recently browsed goods, and
 * going to pay, whose order the server keeps (the cart emptied, the order's points earned); emptying the cart and
 * going on shopping.
 */
public class ShoppingCartJobTest extends ShopTestBase {

	/**
	 * These fields are set by openCart. tapsOnRowsBeforeTheRepliesActOnTheirOwnLines sets user
	 * itself and leaves wine and tea unset.
	 */
	private State.Account user;
	private ShopState.Goods wine;
	private ShopState.Goods tea;

	private Activity openCart() {
		user = login("13800001111", "abc123", State.CUSTOMER);
		State.Store s = store("春熙酒行", "13800000001");
		wine = state.shop.addGoods(s.id, "五粮液", 899, 999, "images/goods1.png");
		tea = state.shop.addGoods(s.id, "竹叶青", 100, 120, "images/goods2.png");
		// The assertions count on lines in the order added: 五粮液 at index 0 and 竹叶青 at index 1. For
		// example, row 1's total is 100 × 2 = 200.
		state.shop.addToCart(user.id, wine.id, 1);
		state.shop.addToCart(user.id, tea.id, 2);
		state.shop.browse(tea.id);
		return Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
	}

	/** The fragment's own button (rows have a delete button of the same id). */
	private static View button(ListView cart, int id) {
		// The third child of the cart list's parent holds the fragment's buttons. If the children
		// are reordered, this finds the wrong view or none.
		return ((ViewGroup) cart.getParent()).getChildAt(2).findViewById(id);
	}

	@Test
	public void cartChangesALineDeletesOneAndOrders() {
		Activity act = openCart();
		ListView cart = (ListView) act.findViewById(R.id.shopping_cart_listview);
		ListView browsed = (ListView) act.findViewById(R.id.browse_record_listview);
		waitUntil(() -> rows(cart) == 2 && rows(browsed) == 1);
		assertEquals("竹叶青", text(row(browsed, 0), R.id.goods_name_textview));
		View line = row(cart, 1);
		assertEquals("总价:￥200", text(line, R.id.goods_total_price_textview));
		assertEquals("2", text(line, R.id.count_edittext));

		// Add raises the count from 2 to 3 on the row. Only sure_change sends it, after which the
		// total is 3 × 100 = 300 and the server line reads 3.
		line.findViewById(R.id.add_button).performClick();
		line.findViewById(R.id.sure_change).performClick();
		waitToast("数量已改为3");
		assertEquals("总价:￥300", text(row(cart, 1), R.id.goods_total_price_textview));
		assertEquals(3, state.shop.cart(user.id).get(1).number);

		// Deleting row 0 removes 五粮液 and leaves the single 竹叶青 line that is ordered next.
		row(cart, 0).findViewById(R.id.delete_shopping_cart_button).performClick();
		waitUntil(() -> rows(cart) == 1);
		assertEquals(1, state.shop.cart(user.id).size());

		button(cart, R.id.go_pay_button).performClick();
		// The order form appears in the same activity, so the wait is for its submit button to
		// exist.
		waitUntil(() -> act.findViewById(R.id.submit_order_button) != null);
		((EditText) act.findViewById(R.id.buyer_name_edittext)).setText("张三");
		((EditText) act.findViewById(R.id.phone_number_edittext)).setText("13800001111");
		((EditText) act.findViewById(R.id.street_address_edittext)).setText("成都市锦江区红星路2号");
		View submit = act.findViewById(R.id.submit_order_button);
		// Asking for the button's whole rectangle scrolls the form. shownWhole then checks that
		// the whole button fits on screen.
		submit.requestRectangleOnScreen(new Rect(0, 0, submit.getWidth(), submit.getHeight()), true);
		assertTrue(shownWhole(submit));
		submit.performClick();
		waitUntil(act::isFinishing);
		ShopState.Order order = state.shop.orders(user.id).get(0);
		// The order total is the one remaining line, 3 × 100 = 300. The "increase_shopping" points
		// entry earns the same 300.
		assertEquals(300, order.total, 0);
		assertEquals("张三", order.name);
		assertTrue(state.shop.cart(user.id).isEmpty());
		assertEquals(300, state.points(user.id, "increase_shopping").get(0).integral);
	}

	@Test
	public void cartIsEmptiedAndShoppingGoesOn() {
		Activity act = openCart();
		ListView cart = (ListView) act.findViewById(R.id.shopping_cart_listview);
		waitUntil(() -> rows(cart) == 2);
		// button() picks the fragment's clear-all button, not a row's delete button with the same
		// id.
		button(cart, R.id.delete_shopping_cart_button).performClick();
		waitToast("购物车以清空");
		assertEquals(0, rows(cart));
		assertTrue(state.shop.cart(user.id).isEmpty());
		button(cart, R.id.go_on_shopping_button).performClick();
		// Going on shopping finishes the activity at once, with no reply to wait for.
		assertTrue(act.isFinishing());
	}

	@Test
	public void tapsOnRowsBeforeTheRepliesActOnTheirOwnLines() {
		user = login("13800001111", "abc123", State.CUSTOMER);
		State.Store s = store("春熙酒行", "13800000001");
		for (String name : new String[] { "五粮液", "竹叶青", "茅台" }) {
			state.shop.addToCart(user.id, state.shop.addGoods(s.id, name, 100, 120, "images/goods1.png").id, 1);
		}
		Activity act = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		ListView cart = (ListView) act.findViewById(R.id.shopping_cart_listview);
		waitUntil(() -> rows(cart) == 3);
		// All three rows are bound before any tap, so each keeps the listeners of its own cart
		// line.
		View first = row(cart, 0);
		View second = row(cart, 1);
		View third = row(cart, 2);
		// all tapped before any reply; the queue sends the second delete once the first one's reply is handled
		first.findViewById(R.id.delete_shopping_cart_button).performClick();
		second.findViewById(R.id.delete_shopping_cart_button).performClick();
		third.findViewById(R.id.add_button).performClick();
		third.findViewById(R.id.sure_change).performClick();
		// The two deletes leave only 茅台, whose count goes from 1 to 2 through the add and
		// sure_change taps.
		waitUntil(() -> rows(cart) == 1 && state.shop.cart(user.id).size() == 1);
		waitToast("数量已改为2");
		assertEquals("茅台", text(row(cart, 0), R.id.goods_name_textview));
		assertEquals("2", text(row(cart, 0), R.id.count_edittext));
	}
}
