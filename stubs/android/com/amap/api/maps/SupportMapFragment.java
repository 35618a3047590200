/*
 * Stand-in for the AMap map SDK's map fragment (see AMap): no tiles are drawn; it shows the
 * camera's target and each marker's position as text on a plain background.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.MarkerOptions;

public class SupportMapFragment extends Fragment {
	private AMap map;
	private TextView view;

	public static SupportMapFragment newInstance(AMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.map = new AMap(options);
		return fragment;
	}

	public AMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = new TextView(getActivity());
		view.setBackgroundColor(0xFFE8F0E0);
		view.setTextColor(0xFF333333);
		view.setPadding(24, 24, 24, 24);
		map.onChange = new Runnable() {
			@Override
			public void run() {
				show();
			}
		};
		show();
		return view;
	}

	private void show() {
		StringBuilder text = new StringBuilder();
		if (map.options.camera != null) {
			text.append("地图中心 ").append(map.options.camera.target).append('\n');
		}
		for (MarkerOptions marker : map.markers) {
			text.append("标记 ").append(marker.getPosition()).append('\n');
		}
		view.setText(text);
	}
}
