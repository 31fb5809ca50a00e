/*
 * Shows an image from a URL in a full-screen, translucent, title-less dialog containing a zoomable
 * TouchImageView. The view is filled through the shared ImageLoader instance, and the dialog is
 * shown right after the load request is handed over.
 */
package com.talrato.masalarecipes.utils;

import android.app.Dialog;
import android.content.Context;

import com.example.touch.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrato.masalarecipes.R;

public class FullImageViewDialogBox
{
	public static final void showFullImageViewDialog(final String url, final Context context)
	{
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
    	dialog.setContentView(R.layout.full_image_view_popup);
    	dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
    	
    	final TouchImageView ivRecipeFullImageView = (TouchImageView) dialog.findViewById(R.id.iv_recipe_full_view);
		ImageLoader.getInstance().displayImage(url, ivRecipeFullImageView);

    	dialog.show();
	}
}
