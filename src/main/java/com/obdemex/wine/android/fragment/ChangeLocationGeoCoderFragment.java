/*
 * Shows a searched location name in a tappable text view; a tap sets
 * SingleBDLocation.LOCATION_FLAG to 1, stores the shown text as a history entry through
 * CrudManager and finishes the host activity. setShowTextViewText needs onViewCreated to have run
 * first, because the text view is only looked up there.
 */
package com.obdemex.wine.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdemex.tea.android.activity.R;
import com.obdemex.wine.android.service.SingleBDLocation;
import com.obdemex.wine.db.CrudManager;

public class ChangeLocationGeoCoderFragment extends Fragment implements
		View.OnClickListener {

	private TextView show_search_location_textview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.change_location_geocoder_layout,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	private void initViews(View view) {
		show_search_location_textview = (TextView) view.findViewById(R.id.show_search_location_textview);

		show_search_location_textview.setOnClickListener(this);
	}

	public void setShowTextViewText(String string) {
		show_search_location_textview.setText(string);
	}

	private void insertHistoryCity(String cityName) {
		// A new CrudManager is opened for each insert and closed right after, so no database
		// handle outlives this call.
		CrudManager crudManager = new CrudManager(getActivity());
		crudManager.insertHistory(cityName);
		crudManager.closeDb();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_search_location_textview:
			// The flag is set before the activity finishes, so it is already in place when the
			// activity closes.
			SingleBDLocation.LOCATION_FLAG = 1;
			insertHistoryCity(show_search_location_textview.getText().toString());
			getActivity().finish();
			break;
		}
	}

}
