/*
 * Shows one guide image, whose drawable resource is passed to the constructor and set as the
 * ImageView background.
 */
package com.ObroRia.Activity;

import android.widget.ImageView;

public class FragmentGuidePage extends FragmentBase {
	private int imageRes = 0;

	public FragmentGuidePage() {

	}

	public FragmentGuidePage(int res) {
		this.imageRes = res;
	}

	@Override
	public int setContent() {
		return R.layout.fragment_guide_page;
	}

	@Override
	public void initView() {
		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.imageview_guide_page);
		imageView.setBackgroundResource(imageRes);
	}
}
