/*
 * Forwards clicks on the panel's primary button to InfoPanel.onPrimaryClick, which hides the panel
 * first.
 */
package com.zalbenor.ropecut;

import android.view.View;

class PrimaryClickHandler implements View.OnClickListener {
	final InfoPanel owner;

	PrimaryClickHandler(InfoPanel panel) {
		this.owner = panel;
	}

	@Override
	public void onClick(View view) {
		owner.onPrimaryClick(view);
	}
}
