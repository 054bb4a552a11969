/*
 * Forwards clicks on the panel's secondary button to InfoPanel.onSecondaryClick, which hides the
 * panel first.
 */
package com.zalbenor.ropecut;

import android.view.View;

class SecondaryClickHandler implements View.OnClickListener {
	final InfoPanel owner;

	SecondaryClickHandler(InfoPanel panel) {
		this.owner = panel;
	}

	@Override
	public void onClick(View view) {
		owner.onSecondaryClick(view);
	}
}
