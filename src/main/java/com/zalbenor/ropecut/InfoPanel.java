/*
 * Drives an overlay panel found in the host activity's layout, with a title, a message, a main
 * image, a state image, three progress marks and two buttons. The constructor looks up the views
 * and drawables, wires both buttons to click handlers and draws once. setContent stores the ready
 * and secondary-available flags, the message and the image, then redraws through updateVisuals.
 * Either button click hides the panel and then calls the registered PanelListener, if one is set.
 */
package com.zalbenor.ropecut;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoPanel {
	/**
	 * Callbacks for the two buttons; each fires after the panel has already been hidden.
	 */
	public interface PanelListener {
		void onPrimary();

		void onSecondary();
	}

	private PanelListener listener = null;
	private String title;
	private String message;
	private Drawable mainImageDrawable;
	/**
	 * Number of filled progress marks; it also picks the state image, taken modulo the four state
	 * drawables.
	 */
	private int visualProgress;

	private View rootView = null;
	private TextView titleText = null;
	private TextView messageText = null;
	/**
	 * ready chooses between the lock look and the rated look; enabled additionally gates the
	 * secondary button.
	 */
	private boolean ready = false;
	private boolean enabled = true;
	private Context context = null;
	private ImageView mainImage;
	private ImageView stateImage;
	private ImageView[] progressImages;
	private Drawable readyDrawable;
	private Drawable waitingDrawable;
	private Drawable filledProgressDrawable;
	private Drawable emptyProgressDrawable;
	private Drawable[] stateDrawables;
	private Drawable lockStateDrawable;
	private Button primaryButton;
	private Button secondaryButton;

	public InfoPanel(Activity activity) {
		context = activity;
		rootView = activity.findViewById(R.id.panel_info);

		mainImage = activity.findViewById(R.id.imge_rating_info);

		titleText = activity.findViewById(R.id.text_info_title);
		messageText = activity.findViewById(R.id.text_info_content);

		stateImage = activity.findViewById(R.id.image_rating_state);
		// Three progress marks, which updateVisuals fills from left to right.
		progressImages = (new ImageView[]{
				activity.findViewById(R.id.image_rating1),
				activity.findViewById(R.id.image_rating2),
				activity.findViewById(R.id.image_rating3)
		});

		readyDrawable = getContext().getResources().getDrawable(R.drawable.image_rating_block);
		waitingDrawable = getContext().getResources().getDrawable(R.drawable.image_progress_lock);
		filledProgressDrawable = activity.getResources().getDrawable(R.drawable.image_progress_filled);
		emptyProgressDrawable = activity.getResources().getDrawable(R.drawable.image_progress_empty);
		stateDrawables = new Drawable[]{
				activity.getResources().getDrawable(R.drawable.image_rating_state1),
				activity.getResources().getDrawable(R.drawable.image_rating_state2),
				activity.getResources().getDrawable(R.drawable.image_rating_state3),
				activity.getResources().getDrawable(R.drawable.image_rating_state4)
		};
		lockStateDrawable = activity.getResources().getDrawable(R.drawable.image_rating_state_lock);
		if (title != null)
			titleText.setText(title);
		if (message != null)
			messageText.setText(message);

		primaryButton = activity.findViewById(R.id.btn_panel_primary);
		primaryButton.setOnClickListener(new PrimaryClickHandler(this));
		secondaryButton = activity.findViewById(R.id.btn_panel_secondary);
		secondaryButton.setOnClickListener(new SecondaryClickHandler(this));

		// The first draw uses the defaults, ready false and enabled true, which gives the locked
		// look with the secondary button gone.
		updateVisuals();
	}

	/**
	 * Redraws from the stored fields, then picks one of three looks. Ready and enabled shows the
	 * state image and the secondary button. Not ready shows the lock state, hides and disables the
	 * secondary button and falls back to the waiting image. Ready but not enabled shows the state
	 * image but hides the button. A supplied main drawable is used over the fallback in every
	 * case.
	 */
	private void updateVisuals() {
		// Skips all drawing when these views were not found in the layout.
		if (secondaryButton != null && mainImage != null) {
			Drawable imageDrawable;
			for (int i = 0; i < progressImages.length; i++) {
				// A mark is filled when its index is below visualProgress, e.g. progress 2 fills
				// the first two of three.
				imageDrawable = (i < visualProgress) ? filledProgressDrawable : emptyProgressDrawable;
				progressImages[i].setImageDrawable(imageDrawable);
			}
			if (ready && enabled) {
				// The modulo keeps the index inside the four state drawables; progress 5 picks the
				// second one.
				stateImage.setImageDrawable(stateDrawables[visualProgress % stateDrawables.length]);
				secondaryButton.setVisibility(View.VISIBLE);
				secondaryButton.setEnabled(true);
				if (mainImageDrawable != null)
					mainImage.setImageDrawable(mainImageDrawable);
				else
					mainImage.setImageDrawable(readyDrawable);
			} else {
				if (!ready) {
					stateImage.setImageDrawable(lockStateDrawable);
					secondaryButton.setVisibility(View.GONE);
					secondaryButton.setEnabled(false);
					if (mainImageDrawable != null)
						mainImage.setImageDrawable(mainImageDrawable);
					else
						mainImage.setImageDrawable(waitingDrawable);
				} else {
					stateImage.setImageDrawable(stateDrawables[visualProgress % stateDrawables.length]);
					secondaryButton.setVisibility(View.GONE);
					secondaryButton.setEnabled(false);
					if (mainImageDrawable != null)
						mainImage.setImageDrawable(mainImageDrawable);
					else
						mainImage.setImageDrawable(readyDrawable);
				}
			}
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Only stores the value; it shows the next time setContent runs updateVisuals.
	 */
	public void setProgress(int progress) {
		visualProgress = progress;
	}

	/**
	 * Hides first, so the listener can show the panel again with new content.
	 */
	public void onSecondaryClick(View view) {
		hide();
		if (listener != null)
			listener.onSecondary();
	}

	public void setListener(PanelListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleText != null)
			titleText.setText(title);
	}

	/**
	 * This sets the ready state, not the panel's visibility. Call show for that.
	 */
	public void setContent(boolean ready, String msg, boolean isSecondaryAvailable, Drawable drawable) {
		this.message = msg;
		this.ready = ready;
		this.enabled = isSecondaryAvailable;
		if (messageText != null)
			messageText.setText(msg);
		this.mainImageDrawable = drawable;
		updateVisuals();
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
	}

	public void onPrimaryClick(View view) {
		hide();
		if (listener != null)
			listener.onPrimary();
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
	}

}
