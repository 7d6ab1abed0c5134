/*
 * Lets the user pick a location three ways: type an address and search, tap a saved history entry,
 * or tap the current-location text. Typed and history addresses go through a lazily created Baidu
 * GeoCoder. Its listener stores a good result in SingleBDLocation.result and then, depending on
 * clickWho, either hands it to the host activity or closes it. Closing paths set
 * SingleBDLocation.LOCATION_FLAG first: 0 for current location, 1 for a history pick. The host
 * activity must implement ChangeLocationCallback for the search-button path.
 */
package com.obdemex.wine.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.db.CrudManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangeLocationFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * 0 until the current-location text is first tapped, then 1; the second tap closes the screen.
	 */
	private int cunrrent_location_status;
	
	private TextView current_location_textview;
	
	private TextView search_location_input_textview;
	
	private ImageButton delete_history_location_button;
	
	private String input_address;

	private GeoCoder mSearch;
	
	private ProgressDialog progressDialog;
	
	private ListView listView;
	
	private SimpleAdapter simpleAdapter;
	
	private ArrayList<HashMap<String,Object>> listItem;
	
	private List<String> historyList;
	
	//记录用户点击who
	private int clickWho;
	
	/**
	 * @Title:ChangeLocationCallback
	 * @Description:定位回调接口
	 */
	public interface ChangeLocationCallback {

		/**
		 * Called only after a successful search-button geocode, with the same result just stored
		 * in SingleBDLocation.result.
		 */
		void showGeoCoderFragment(GeoCodeResult result);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.change_location_fragment_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// Runs after initViews because it uses the delete button and the list view.
		selectLocationHistory();
	}

	private void initViews(View view) {
		current_location_textview = (TextView) view
				.findViewById(R.id.current_location_textview);
		current_location_textview.setOnClickListener(this);
		search_location_input_textview = (TextView) view
				.findViewById(R.id.search_location_input_textview);
		Button searchButton = (Button) view
				.findViewById(R.id.sure_search_button);
		delete_history_location_button = (ImageButton) view
				.findViewById(R.id.delete_history_location_button);
		delete_history_location_button.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.history_location_listview);
		searchButton.setOnClickListener(this);
	}

	private void selectLocationHistory() {
		CrudManager crudManager = new CrudManager(getActivity());
		historyList = new ArrayList<String>();
		// The list created above is replaced by what the database returns; an empty result leaves
		// the delete button and list as they are.
		historyList = crudManager.selectHistory();
		if (historyList.size() > 0) {
			delete_history_location_button.setVisibility(View.VISIBLE);
			initListView();
		}
		// The database is closed right after reading, so each call opens its own CrudManager.
		crudManager.closeDb();
	}

	/**
	 * @Description: 初始化 listview
	 */
	private void initListView() {
		// Each history string goes into a one-entry map under the key textView, which the adapter
		// binds to city_name_textview.
		listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < historyList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("textView", historyList.get(i));
			listItem.add(map);
		}
		simpleAdapter = new SimpleAdapter(getActivity(), listItem,
				R.layout.item_history_location_listview, new String[] { "textView" },
				new int[] { R.id.city_name_textview });
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes historyList directly, since listItem was built from it in the
				// same order.
				input_address = historyList.get(position);
				// Marks the history path, so a good geocode closes the screen instead of calling
				// the activity.
				clickWho = 1;
				SearchGeoCoder();
			}
		});
	}

	private void clickCunrrentLocation() {
		// The first tap only shows SingleBDLocation's address text; the second tap picks it.
		switch (cunrrent_location_status) {
		case 0:
			current_location_textview.setText(SingleBDLocation.getAddrStr());
			cunrrent_location_status = 1;
			break;
		case 1:
			SingleBDLocation.LOCATION_FLAG = 0;
			getActivity().finish();
			break;
		}
	}

	private void SearchGeoCoder() {
		progressDialog = ProgressDialog.show(getActivity(), getResources()
				.getString(R.string.app_name), "正在搜索位置。。。");
		// Cancelable, so the user can dismiss it while the geocode is pending; the result callback
		// also dismisses it.
		progressDialog.setCancelable(true);
		// The coder and its listener are created once and reused for later searches; onDestroy
		// frees it.
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(listener);
		}
		// The same text serves as both city and address in the query.
		mSearch.geocode(new GeoCodeOption().city(input_address).address(
				input_address));
	}

	private void deleteHistory() {
		CrudManager crudManager = new CrudManager(getActivity());
		crudManager.deleteHistory();
		crudManager.closeDb();
		// Hides the delete button and the history list after the stored rows are removed.
		delete_history_location_button.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				} 
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// Dismissed before the check, so the dialog closes on failure too.
			progressDialog.dismiss();
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(getActivity(), "请输入合法的地址", Toast.LENGTH_SHORT).show();
			} else {
				// Stored for both paths before choosing how to leave.
				SingleBDLocation.result = result;
				// 0 is the search-button path; the cast requires the activity to implement
				// ChangeLocationCallback.
				if(clickWho == 0){
					((ChangeLocationCallback) getActivity())
					.showGeoCoderFragment(result);
				}else{
					SingleBDLocation.LOCATION_FLAG = 1;
					getActivity().finish();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mSearch is still null if no search ran.
		if (mSearch != null) {
			mSearch.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_search_button:
			// Set before validation, so even an empty input marks the search-button path.
			clickWho = 0;
			input_address = search_location_input_textview.getText()
					.toString();
			// Empty input shows a toast and starts no search.
			if(!StringUtils.isEmpty(input_address)){
				SearchGeoCoder();
			}else{
				Toast.makeText(getActivity(), "搜索不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.current_location_textview:
			clickCunrrentLocation();
			break;
		case R.id.delete_history_location_button:
			deleteHistory();
			break;
		}

	}
}
