/*
 * Binds each Comment to a comments_list_item row with the poster's name and photo, the comment
 * text and how long ago it was posted. Rows are recycled through a ViewHolder kept in the view
 * tag. Tapping the photo opens it full size in a dialog.
 */
package com.talrato.masalarecipes.adaptors;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.models.Comment;
import com.talrato.masalarecipes.models.User;
import com.talrato.masalarecipes.utils.FullImageViewDialogBox;

import java.util.List;

public class CommentsListAdapter extends ArrayAdapter<Comment> {
  private final LayoutInflater inflater;

  public CommentsListAdapter(Context context, List<Comment> objects)
  {
    super(context, R.layout.comments_list_item, objects);

    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
    View rowView = convertView;
    if (rowView == null) {

      rowView = inflater.inflate(R.layout.comments_list_item, parent, false);
      ViewHolder v = new ViewHolder();
      v.tvName = (TextView) rowView.findViewById(R.id.tv_name);
      v.tvComment = (TextView) rowView.findViewById(R.id.tv_commit);
      v.tvPostedAt = (TextView) rowView.findViewById(R.id.tv_posted_at);
      v.ivImage = (ImageView) rowView.findViewById(R.id.image);
      rowView.setTag(v);
    }

    Comment comment  = getItem(position);
    ViewHolder holder = (ViewHolder) rowView.getTag();
    // The poster's User supplies both the name and the image URL. url is final so the click
    // listener below can capture it.
    final User user = comment.getPostedBy();
    final String url = user.getImage();

    holder.tvName.setText(user.getName());
    holder.tvComment.setText(comment.getCommentText());
    // Formats the post time relative to the current time at second resolution, so a comment posted
    // five minutes earlier reads like "5 minutes ago".
    CharSequence d = DateUtils.getRelativeTimeSpanString(comment.getPostedAt().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
    holder.tvPostedAt.setText(d);
    ImageLoader.getInstance().displayImage(user.getImage(), holder.ivImage);
    // A new listener is set on every bind and replaces the one left by the row's previous item, so
    // a recycled row opens the current poster's image.
    holder.ivImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FullImageViewDialogBox.showFullImageViewDialog(url, getContext());
      }
    });

    return rowView;
  }

  private class ViewHolder {
    public TextView tvName;
    public TextView tvComment;
    public TextView tvPostedAt;
    public ImageView ivImage;
  }

}
