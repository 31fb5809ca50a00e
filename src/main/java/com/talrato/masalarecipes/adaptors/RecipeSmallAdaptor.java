/*
 * Binds each Recipe to a recipe_small_list_item row that shows only its title and a thumbnail.
 * Rows are recycled, and a ViewHolder in the view tag caches the two child views.
 */
package com.talrato.masalarecipes.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.models.Recipe;

import java.util.List;

/**
 * This is used to display small image with title of a Recipe.
 */
public class RecipeSmallAdaptor extends ArrayAdapter<Recipe> {
  private final LayoutInflater inflater;

  public RecipeSmallAdaptor(Context context, List<Recipe> objects) {
    super(context, R.layout.recipe_small_list_item, objects);
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View rowView = convertView;
    if (rowView == null) {

      rowView = inflater.inflate(R.layout.recipe_small_list_item, parent, false);
      ViewHolder v = new ViewHolder();
      v.ivRecipe = (ImageView) rowView.findViewById(R.id.iv_recipe);
      v.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
      rowView.setTag(v);
    }

    Recipe r = getItem(position);
    // The image URL is a fixed base path plus the recipe's image name, so "x.jpg" becomes
    // .../images/recipes/x.jpg.
    String imagePath = "http://media.example/images/recipes/"+ r.getImage();

    ViewHolder holder = (ViewHolder) rowView.getTag();
    holder.tvTitle.setText(r.getTitle());
    // The loader fetches the image asynchronously into the ImageView and replaces the image a
    // reused row still shows from its previous recipe.
    ImageLoader.getInstance().displayImage(imagePath, holder.ivRecipe);

    return rowView;
  }

  private class ViewHolder {
    public ImageView ivRecipe;
    public TextView tvTitle;
  }

}
