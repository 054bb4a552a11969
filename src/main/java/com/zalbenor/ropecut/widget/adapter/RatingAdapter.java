/*
 * Lists the levels of one album as rows with an icon, a name and three stars. The constructor
 * makes one RatingItem per level, numbering them from the album's starting index. Levels up to
 * currentIndex are unlocked and use the highlight icon. getView fills recycled rows, blanking
 * locked ones and showing star counts from the saved best results for unlocked ones.
 * setCurrentIndex unlocks more items in place and tells the list to refresh.
 */
package com.zalbenor.ropecut.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbenor.ropecut.R;
import com.zalbenor.ropecut.WaterpipeProgress;
import com.zalbenor.ropecut.item.LevelManager;

import java.util.ArrayList;
import java.util.List;

public class RatingAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views, found once when the row is inflated and stored as its tag, so
	 * recycled rows skip the lookups.
	 */
	static class ViewHolder {
		public TextView label;
		public ImageView icon;
		public ImageView[] stars;
	}

	private Context context;
	private List<RatingItem> items = new ArrayList<RatingItem>();
	/**
	 * Both values are drawable resource ids, later passed to setImageResource: normalValue for
	 * locked rows and highlightValue for unlocked ones.
	 */
	private int normalValue;
	private int highlightValue;
	private Drawable starOn;
	private Drawable starOff;
	private Drawable starBlank;

	/**
	 * A global level index, counted on the same scale as sequence.getIndex(), not a list position.
	 */
	private int currentIndex = 0;
	
	private LevelManager.Album sequence=null;

	public RatingAdapter(LevelManager.Album sequence, int currentIndex, int normalValue,
			int highlightValue, Context context) {
		this.context = context;
		this.currentIndex = currentIndex;
		this.normalValue = normalValue;
		this.highlightValue = highlightValue;
		this.sequence=sequence;

		// The three star drawables are loaded once and shared by every row.
		this.starOn = context.getResources().getDrawable(R.drawable.ic_star_on);
		this.starOff = context.getResources().getDrawable(
				R.drawable.ic_star_off);
		this.starBlank = context.getResources().getDrawable(
				R.drawable.blank_column_square);

		// Levels up to currentIndex get highlightValue and are unlocked, and later ones get
		// normalValue and stay locked. With start 10 and currentIndex 11, levels 10 and 11 are
		// highlighted.
		int index=sequence.getIndex();
		for(LevelManager.LevelConfig level:sequence.getLevels()){
			boolean unlocked=index<=currentIndex;
			items.add(new RatingItem(level.getName(), index,!unlocked, unlocked ? highlightValue
					: normalValue));
			index++;
		}
	}
	
	/**
	 * Only moves forward: levels after the old index up to the new one are highlighted and unlocked,
	 * stopping at the list end. A lower index changes no item but is still stored.
	 */
	public void setCurrentIndex(int currentIndex){
		// The loop starts one past the old index, but not below the album start, and converts
		// global indices to list positions: with start 10, five levels, old index 11 and new index
		// 20, positions 2 to 4 are unlocked and position 5 ends the loop.
		for(int i=Math.max(this.currentIndex+1,this.sequence.getIndex());i<currentIndex+1;i++){
			final int pos=i-this.sequence.getIndex();
			if(pos<this.items.size()){
				final RatingItem ratingItem=this.items.get(pos);
				ratingItem.setIcon(this.highlightValue);
				ratingItem.setLocked(false);
			}else{
				break;
			}
		}
		this.currentIndex=currentIndex;		
		// Rebuilds the visible rows so the new icons and unlocked state appear.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return this.items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position is the id, so ids are not stable across data changes.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.rating_list_item, null);
			holder.icon = convertView
					.findViewById(R.id.iv_food_icon);
			holder.label = convertView.findViewById(R.id.tv_lable);
			holder.stars = new ImageView[] {
					convertView.findViewById(R.id.iv_star_0),
					convertView.findViewById(R.id.iv_star_1),
					convertView.findViewById(R.id.iv_star_2) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RatingItem item = this.items.get(pos);
		// The icon is set for locked and unlocked rows alike, so recycled rows never keep an old
		// icon.
		holder.icon.setImageResource(item.getIcon());

		// A locked level hides the name and blanks the stars.
		if (item.isLocked()) {
			holder.label.setText("");
			for (int i = 0; i < holder.stars.length; i++) {
				holder.stars[i].setImageDrawable(this.starBlank);
			}
		} else {
			holder.label.setText(item.getText());
			// Results are looked up by global level index; a best of 2 shows on, on, off, and a
			// negative value blanks all three stars.
			final int bestStars = WaterpipeProgress.getInstance()
					.getBestLevel(item.getLevel());			
			for (int i = 0; i < holder.stars.length; i++) {
				final Drawable starsDrawable;
				if (bestStars >= 0) {
					starsDrawable = i < bestStars ? this.starOn
							: this.starOff;
				} else {
					// if locked,all no stars
					starsDrawable = this.starBlank;
				}
				holder.stars[i].setImageDrawable(starsDrawable);
			}
		}

		return convertView;
	}

	/**
	 * icon and locked can change so setCurrentIndex can update items in place; text and level are
	 * fixed at creation.
	 */
	public static class RatingItem {
		private int icon;
		private String text;
		private int level;
		private boolean locked;

		public RatingItem(String text, int level,boolean locked, Integer icon) {
			this.icon = icon;
			this.text = text;
			this.locked=locked;
			this.level = level;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public void setLocked(boolean locked){
			this.locked=locked;
		}
		
		public int getLevel() {
			return level;
		}

		public String getText() {
			return text;
		}

		public boolean isLocked(){
			return this.locked;
		}
	}
}
