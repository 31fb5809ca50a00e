/*
 * Shares a recipe through the system share sheet. It reads the recipe's cached response from
 * Snappy under "recipes>id>" plus the network id, and parses its "result" into a Recipe. It then
 * copies the recipe's image from the image loader's disc cache into a shareable file and launches
 * an ACTION_SEND chooser with title, description and image. No server call is made, yet the job
 * still requires network.
 */
package com.talrato.masalarecipes.jobs;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.utils.FileUtils;

import java.io.File;

public class ShareRecipeJob extends Job {
    private String recipeNetworkId;
    public static final String TAG = ShareRecipeJob.class.getSimpleName();

    public ShareRecipeJob(final String recipeNetworkId) {
        super(new Params(Priority.MID).requireNetwork().persist().groupBy(TAG));
        this.recipeNetworkId = recipeNetworkId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        final MyApplication app = MyApplication.getInstance();
        // Key format recipes>id><id>. The recipe must already be stored under it; a missing key
        // makes get() throw, and the job is dropped without a retry.
        final String key = "recipes>id>" + recipeNetworkId;
        final String recipeStr =  app.getDb().get(key);
        Recipe  recipe = null ;
        final JsonObject rootObject = app.getGson().fromJson(recipeStr, JsonObject.class);
        // Only a "success" envelope yields a recipe; anything else leaves recipe null and ends the
        // run below.
        if(rootObject.has("response") && rootObject.get("response").getAsString().equalsIgnoreCase("success")){
            final JsonObject resultObj = rootObject.getAsJsonObject("result");
            recipe = app.getGson().fromJson(resultObj,Recipe.class);
        }

        if(recipe == null){
            Log.d(TAG,"Unable to load recipe from db, recipe id  = "+ recipeNetworkId);
            return;
        }

        // The lookup key is the full image URL, server path plus the recipe's image name, and must
        // match how the image was cached.
        final File cacheFile = DiscCacheUtil.findInCache(AppConstants.IMAGES_SERVER_PATH + recipe.getImage(), ImageLoader.getInstance().getDiscCache());
        //copy the cached image to a shareable file
        final File file  = FileUtils.copyFile(app,cacheFile,"recipeimg.jpg");
        // When the copy returns null, nothing is shared and nothing is reported.
        if(file != null){
            Log.d(TAG,"Image = " +file.getAbsolutePath());
            //launch share intent
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, recipe.getTitle()+" (shared using: Masala Recipes)");
            shareIntent.putExtra(Intent.EXTRA_TEXT, recipe.getDescription());
            shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+file.getAbsolutePath()));
            // NEW_TASK is needed because the activity is started from the Application context, not
            // from an Activity.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(shareIntent);
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
