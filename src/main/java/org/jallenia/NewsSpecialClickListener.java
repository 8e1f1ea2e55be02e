/*
 * Click listener that holds a fixed set of values and, on click, forwards them with the clicked
 * view to DetailViewActivity's _lambda$setNewsSpecial$23$org_jallenia_DetailViewActivity.
 */
package org.jallenia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NewsSpecialClickListener implements View.OnClickListener {
	/**
	 * The arguments are stored unchanged, and each click passes the same values.
	 */
	public NewsSpecialClickListener(DetailViewActivity activity, int firstId, int secondId, boolean flag, int thirdId, TextView textView, int fourthId, String title, LinearLayout layout, String subtitle) {
		this.activity = activity;
		this.firstId = firstId;
		this.secondId = secondId;
		this.flag = flag;
		this.thirdId = thirdId;
		this.textView = textView;
		this.fourthId = fourthId;
		this.title = title;
		this.layout = layout;
		this.subtitle = subtitle;
	}

	@Override
	public final void onClick(View view) {
		// The arguments keep the constructor's order, with the clicked view added last.
		this.activity._lambda$setNewsSpecial$23$org_jallenia_DetailViewActivity(this.firstId, this.secondId, this.flag, this.thirdId, this.textView, this.fourthId, this.title, this.layout, this.subtitle, view);
	}

	public final DetailViewActivity activity;
	public final int firstId;
	public final int secondId;
	public final boolean flag;
	public final int thirdId;
	public final TextView textView;
	public final int fourthId;
	public final String title;
	public final LinearLayout layout;
	public final String subtitle;
}
