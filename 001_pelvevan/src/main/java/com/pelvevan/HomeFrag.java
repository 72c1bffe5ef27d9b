/*
 * Builds the home screen by inflating R.layout.home without attaching it to the container, because
 * the fragment manager adds the returned view itself.
 */
package com.pelvevan;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The first content screen: the home layout with its greeting text.
 */
public class HomeFrag extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home, container, false);
	}
}
