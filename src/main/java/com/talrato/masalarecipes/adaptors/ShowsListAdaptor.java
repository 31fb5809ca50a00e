/*
 * Binds each Show to a show_list_item row with its title, subscriber count, recipe count and a
 * remote image. Rows are recycled. A ViewHolder kept in each row's tag caches the four child
 * views, so lookups run only on inflation.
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
import com.talrato.masalarecipes.models.Show;

import java.util.List;

/**
 * It displays the image, title, subscribers count and recipes count for a given Show.
 */
public class ShowsListAdaptor extends ArrayAdapter<Show>
{
  private final LayoutInflater inflater;

  public ShowsListAdaptor(Context context, List<Show> shows)
  {
    super(context, R.layout.show_list_item, shows);
    inflater = LayoutInflater.from(context);
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView = convertView;
    // A reused row already carries its holder, so this branch runs only when a new row must be
    // inflated.
    if (rowView == null)
    {
      rowView = inflater.inflate(R.layout.show_list_item, parent, false);
      ViewHolder v = new ViewHolder();
      v.ivShow = (ImageView) rowView.findViewById(R.id.iv_show);
      v.tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
      v.tvSubscribers = (TextView) rowView.findViewById(R.id.tv_subscribers);
      v.tvRecipes = (TextView) rowView.findViewById(R.id.tv_recipes);
      rowView.setTag(v);
    }

    Show s = getItem(position);
    // The image URL joins a fixed base path with the show's image name, so "s.png" loads from
    // .../images/recipes/s.png.
    String imagePath = "http://media.example/images/recipes/"+ s.getImage();

    ViewHolder holder = (ViewHolder) rowView.getTag();
    holder.tvTitle.setText(s.getTitle());
    // The counts go through Integer.toString because an int passed to setText would be read as a
    // string resource id.
    holder.tvSubscribers.setText(Integer.toString(s.getSubscribersCount()));
    holder.tvRecipes.setText(Integer.toString(s.getRecipesCount()));
    ImageLoader.getInstance().displayImage(imagePath, holder.ivShow);

    return rowView;
  }

  private class ViewHolder {
    public ImageView ivShow;
    public TextView tvTitle;
    public TextView tvSubscribers;
    public TextView tvRecipes;
  }
}
