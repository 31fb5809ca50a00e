/*
 * Binds each Profile to a friends_list_item row that shows its name and picture. Rows are
 * recycled, with a ViewHolder cached in the view tag, so child lookups run only when a row is
 * first inflated.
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
import com.sromku.simple.fb.entities.Profile;
import com.talrato.masalarecipes.R;

import java.util.List;

public class FriendsListAdaptor extends ArrayAdapter<Profile> {
    private final LayoutInflater inflater;

    public FriendsListAdaptor(Context context, List<Profile> objects) {
        super(context, R.layout.friends_list_item, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A reused convertView already holds its ViewHolder, so only newly inflated rows look up
        // their children.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.friends_list_item, parent, false);
            ViewHolder v = new ViewHolder();
            v.ivIcon =  (ImageView)rowView.findViewById(R.id.iv_icon);
            v.tvName = (TextView)rowView.findViewById(R.id.tv_name);
            rowView.setTag(v);
        }

        Profile p = getItem(position);

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.tvName.setText(p.getName());
        // The picture value is used directly as the image URL, with no base path added. It loads
        // asynchronously and replaces whatever image the reused row still showed.
        ImageLoader.getInstance().displayImage(p.getPicture(), holder.ivIcon);

        return rowView;
    }


    private class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
    }
}
