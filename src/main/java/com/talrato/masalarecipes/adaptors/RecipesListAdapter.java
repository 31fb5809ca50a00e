/*
 * Shows recipes in recipes_list_item rows with title, favourite count, serving, cook time,
 * category and image, and filters them by title. An untouched copy of the full list is kept in
 * recipes, while rows are drawn from filteredRecipes. A search builds a subset from recipes on the
 * filter's worker thread. publishResults then swaps that subset in and refills the adapter's own
 * list, so getCount matches what getView reads.
 */
package com.talrato.masalarecipes.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.models.Recipe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecipesListAdapter extends ArrayAdapter<Recipe> {
    private LayoutInflater inflater = null;
    private static SimpleDateFormat simpleDateFormat;
    
    /**
     * Starts as the same list passed to the constructor and is replaced by each filter result.
     */
    private List<Recipe> filteredRecipes;
    private final List<Recipe> recipes;
    private MyFilter myFilter;

    public RecipesListAdapter(Context context, List<Recipe> objects) {
        super(context, R.layout.recipes_list_item, objects);
        filteredRecipes = objects;
        // The copy is needed because publishResults clears the adapter's list, which at first is
        // the same list as objects. Without the copy, the full set would be gone after the first
        // search.
        recipes = new ArrayList<Recipe>();
        recipes.addAll(objects);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        simpleDateFormat = new SimpleDateFormat("dd-mm-yyyy h:m a");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {

            rowView = inflater.inflate(R.layout.recipes_list_item, parent, false);
            ViewHolder v = new ViewHolder();
            v.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
            v.tvServing = (TextView) rowView.findViewById(R.id.tv_serving);
            v.tvCookTime = (TextView) rowView.findViewById(R.id.tv_cook_time);
            v.tvCategory = (TextView) rowView.findViewById(R.id.tv_category);
            v.tvLike = (TextView) rowView.findViewById(R.id.tv_like);
            v.ivRecipe = (ImageView) rowView.findViewById(R.id.iv_recipe);
            rowView.setTag(v);
        }

        // Rows read filteredRecipes by position instead of using getItem. Both hold the same items
        // once a filter result is published.
        Recipe recipe = filteredRecipes.get(position);
        String imagePath = "http://media.example/images/recipes/"
                + recipe.getImage();

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.tvTitle.setText(recipe.getTitle());
        holder.tvLike.setText(Integer.toString(recipe.getFavCount()));
        holder.tvServing.setText(recipe.getServing());
        holder.tvCookTime.setText(recipe.getCookTime());
        holder.tvCategory.setText(recipe.getCategory());
        ImageLoader.getInstance().displayImage(imagePath, holder.ivRecipe);

        return rowView;
    }

    @Override
    public Filter getFilter() {
        if (myFilter == null) {
            myFilter = new MyFilter();
        }

        return myFilter;
    }

    private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
        	// Matching is a case-insensitive substring search on titles. Both sides are
        	// lowercased, so "chick" matches "Butter Chicken".
        	String value = constraint.toString().toLowerCase();
            final ArrayList<Recipe> filteredItems;
            FilterResults results = new FilterResults();

            if (constraint.toString().length() > 0) {

                filteredItems = new ArrayList<Recipe>();

                for (Recipe recipe : recipes) {
                    if (recipe.getTitle().toLowerCase().contains(value)) {
                        filteredItems.add(recipe);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    results.count = recipes.size();
                    results.values = recipes;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {

            filteredRecipes = (List<Recipe>) results.values;
            notifyDataSetChanged();
            // clear and add rebuild the adapter's list from the result so getCount reflects the
            // filtered size. For example, if 3 of 10 recipes match, the list ends up holding
            // exactly those 3.
            clear();
            int l = filteredRecipes.size();
            for (int i = 0; i < l; i++){
                add(filteredRecipes.get(i));
            }
            notifyDataSetInvalidated();
        }
    }

    private class ViewHolder {
        public TextView tvTitle;
        public TextView tvServing;
        public TextView tvCookTime;
        public TextView tvCategory;
        public TextView tvLike;
        public ImageView ivRecipe;
    }
}
