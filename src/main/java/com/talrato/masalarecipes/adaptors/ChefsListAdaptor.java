/*
 * Binds each Chef to a chef_list_item row that shows its name, subscriber count, recipe count and
 * a remote image. Rows are recycled. A ViewHolder kept in each row's tag caches the child views,
 * so lookups run only when a row is first inflated.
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
import com.talrato.masalarecipes.models.Chef;

import java.util.List;

/**
 * It displays the image, name, subscribers count and recipes count for a given Chef.
 */
public class ChefsListAdaptor extends ArrayAdapter<Chef>
{
  private final LayoutInflater inflater;

  public ChefsListAdaptor(Context context, List<Chef> chefs)
  {
    super(context, R.layout.chef_list_item, chefs);
    inflater = LayoutInflater.from(context);
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    // convertView is null only when the list has no spare row to reuse. A reused row already
    // carries its ViewHolder in its tag, so it skips this branch.
    if (rowView == null)
    {
      rowView = inflater.inflate(R.layout.chef_list_item, parent, false);
      ViewHolder v = new ViewHolder();
      v.ivChef = (ImageView) rowView.findViewById(R.id.iv_chef);
      v.tvName = (TextView) rowView.findViewById(R.id.tv_name);
      v.tvSubscribers = (TextView) rowView.findViewById(R.id.tv_subscribers);
      v.tvRecipes = (TextView) rowView.findViewById(R.id.tv_recipes);
      rowView.setTag(v);
    }

    Chef c = getItem(position);
    // The image URL is a fixed base path followed by the chef's image name, so "a.jpg" loads from
    // .../images/recipes/a.jpg.
    String imagePath = "http://media.example/images/recipes/"+ c.getImage();

    ViewHolder holder = (ViewHolder) rowView.getTag();
    holder.tvName.setText(c.getName());
    // The counts go through Integer.toString because an int passed to setText would be read as a
    // string resource id.
    holder.tvSubscribers.setText(Integer.toString(c.getSubscribersCount()));
    holder.tvRecipes.setText(Integer.toString(c.getRecipesCount()));
    ImageLoader.getInstance().displayImage(imagePath, holder.ivChef);

    return rowView;
  }

  private class ViewHolder {
    public ImageView ivChef;
    public TextView tvName;
    public TextView tvSubscribers;
    public TextView tvRecipes;
  }
}
