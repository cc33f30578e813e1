/*
 * Binds a list of CategoriesPojo items to RecyclerView rows that show an icon and a name, and
 * toggles an item's selection when its icon is tapped. A tap flips the item's flag, swaps the icon
 * and background to the selected or plain pair, updates the set of selected ids, and then calls
 * filterCategoriesData on the hosting EventFragmentActivity.
 */
package com.torvevio.eventoride;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

	private ArrayList<CategoriesPojo> categories;
	/**
	 * Filled only by taps, so items that are already selected when the list is passed in are not
	 * added to this set.
	 */
	private Set<String> selectedItemsIds;
	private Context context;

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView img_category;
		private TextView txt_category;

		public ViewHolder(View view) {
			super(view);

			img_category = (ImageView) view.findViewById(R.id.img_category);
			txt_category = (TextView) view.findViewById(R.id.txt_category);
		}
	}

	/**
	 * The context must be an EventFragmentActivity, because tap handling casts it to one.
	 */
	public DataAdapter(Context context, ArrayList<CategoriesPojo> categories) {
		this.categories = categories;
		this.context = context;
		selectedItemsIds = new HashSet<>();

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.category_item, parent, false);

		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		// The icon and background both follow the item's stored flag, so a recycled row shows the
		// correct state for its new position.
		boolean selected = categories.get(position).isSelected();
		viewHolder.img_category.setBackgroundResource(selected ? R.drawable.circle_bg_h : R.drawable.circle_bg);
		viewHolder.img_category.setImageDrawable(context.getResources()
				.getDrawable(selected ? categories.get(position).drawableIdH : categories.get(position).drawableId));
		viewHolder.txt_category.setText(categories.get(position).name);

		viewHolder.img_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is flipped on the model first, so a later rebind shows the state this
				// tap produced.
				categories.get(position).setSelected(
						!categories.get(position).isSelected());

				if (categories.get(position).isSelected()) {
					viewHolder.img_category
							.setBackgroundResource(R.drawable.circle_bg_h);
					viewHolder.img_category.setImageResource(categories
							.get(position).drawableIdH);

					selectedItemsIds.add(categories.get(position).id);

				} else {
					viewHolder.img_category
							.setBackgroundResource(R.drawable.circle_bg);
					viewHolder.img_category.setImageResource(categories.get(
							position).drawableId);

					if (selectedItemsIds.contains(categories.get(position).id)) {
						selectedItemsIds.remove(categories.get(position).id);
					}
				}

				((EventFragmentActivity) context).filterCategoriesData();

			}
		});
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	/**
	 * Returns the live set rather than a copy, so later taps change the set the caller holds.
	 */
	public Set<String> getSelectedItemsIds(){
		return selectedItemsIds;
	}

}
