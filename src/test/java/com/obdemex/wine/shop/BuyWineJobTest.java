package com.obdemex.wine.shop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.activity.ChangeLocationActivity;
import com.obdemex.wine.android.activity.MainActivity;
import com.obdemex.wine.android.activity.MapViewActivity;
import com.obdemex.wine.android.activity.SearchGoodsListActivity;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.javabean.StoreBean;

/** The buy-wine tab: the stores near the current place, a page at a time, and its buttons. */
public class BuyWineJobTest extends ShopTestBase {

	@Test
	public void tabListsNearbyStoresPagedAndOpensItsScreens() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		double lat = SingleBDLocation.getLatitude();
		for (int i = 7; i >= 1; i--) {
			state.addStore("酒行" + i, "成都市", "02880000001", lat + i * 0.001, SingleBDLocation.getLongitude(),
					"images/store1.png", "20");
		}
		main.findViewById(R.id.buy_wine_layout).performClick();
		waitUntil(() -> main.findViewById(R.id.shop_listview) != null);
		ListView list = (ListView) main.findViewById(R.id.shop_listview);
		waitUntil(() -> rows(list) == 6);
		assertEquals("酒行1", ((StoreBean) own(list).getItem(0)).getName());
		assertEquals(SingleBDLocation.getStreet(), text(main, R.id.place_button));

		main.findViewById(R.id.search_goods_imagebutton).performClick();
		started(main, SearchGoodsListActivity.class);
		((Button) main.findViewById(R.id.map_button)).performClick();
		started(main, MapViewActivity.class);
		main.findViewById(R.id.place_button).performClick();
		started(main, ChangeLocationActivity.class);

		scrollToEnd(list);
		waitUntil(() -> rows(list) == 7);
		assertEquals("酒行7", ((StoreBean) own(list).getItem(6)).getName());
	}
}
