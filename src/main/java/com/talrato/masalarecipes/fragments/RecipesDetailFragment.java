/*
 * Shows one recipe's details, with a popup for its comments, favoriting from the menu and sharing
 * to Facebook. On each onResume the fragment registers with the application's event bus and queues
 * a FetchRecipeDetailJob for the recipe id in its arguments. The FetchedRecipeDetailEvent handler
 * stores the recipe, builds the comments adapter over the recipe's own comment list and fills
 * every view through updateUi. Adding, removing and favoriting change local state first and then
 * queue a background job; later events replace the comment list or adjust the favorite count. Most
 * handlers dereference the recipe field, so they assume a fetch has already completed.
 */
package com.talrato.masalarecipes.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.talrato.masalarecipes.AppConstants;
import com.talrato.masalarecipes.MyApplication;
import com.talrato.masalarecipes.R;
import com.talrato.masalarecipes.activities.widget.OverScrollListView;
import com.talrato.masalarecipes.adaptors.CommentsListAdapter;
import com.talrato.masalarecipes.controllers.UserController;
import com.talrato.masalarecipes.events.ErrorEvent;
import com.talrato.masalarecipes.events.FetchedCommentsAddEvent;
import com.talrato.masalarecipes.events.FetchedCommentsRemoveEvent;
import com.talrato.masalarecipes.events.FetchedRecipeDetailEvent;
import com.talrato.masalarecipes.events.RecipeFavoriteEvent;
import com.talrato.masalarecipes.events.RecipeUnFavoriteEvent;
import com.talrato.masalarecipes.jobs.CommentsAddJob;
import com.talrato.masalarecipes.jobs.CommentsRemoveJob;
import com.talrato.masalarecipes.jobs.FavoriteRecipeJob;
import com.talrato.masalarecipes.jobs.FetchRecipeDetailJob;
import com.talrato.masalarecipes.jobs.UnFavoriteRecipeJob;
import com.talrato.masalarecipes.models.Comment;
import com.talrato.masalarecipes.models.Recipe;
import com.talrato.masalarecipes.models.User;
import com.talrato.masalarecipes.utils.FullImageViewDialogBox;

import java.util.Date;
import java.util.List;

public class RecipesDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OverScrollListView.OnRefreshListener, OverScrollListView.OnLoadMoreListener {

    public static final String TAG = RecipesDetailFragment.class.getSimpleName();
    private View rootView;
    private TextView tvTitle;
    private TextView tvCookTime;
    private TextView tvServing;
    private TextView tvCategory;
    private TextView tvShow;
    private TextView tvChef;
    private TextView tvSkillLevel;
    private TextView tvPublishedAt;
    private TextView tvFavBy;
    private TextView tvComments;
    private TextView tvIngredients;
    private TextView tvInstructions;
    private TextView tvDescription;
    private TextView tvOtherInfo;
    Recipe recipe;
    LinearLayout llRecipeDetailParent;
    ProgressBar pbProgress;
    /**
     * Argument key under which the caller stores the recipe id; fetchRecipesDetail reads it on
     * every resume.
     */
    public static final String ARG_RECIPE_MID = "recipeId";
    /**
     * Per-instance value passed to every FetchRecipeDetailJob this fragment queues; it is set once
     * in onCreate.
     */
    private long tag;
    EditText etComment;
    ImageButton ibPost;
    private OverScrollListView lvComments;
    private ImageView ivRecipe;
    private CommentsListAdapter commentsAdapter;
    private ImageView ivLikeNext;
    Context context;
    /**
     * Kept from onCreateOptionsMenu so updateUi can set the favorite icon; it stays null until the
     * menu has been created.
     */
    Menu menu;
    Bundle bundle;
    String mId;

    public RecipesDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds a random fraction in [0, 10) to the current millisecond time and truncates it, so
        // 1000 plus 7.3 gives 1007.
        tag = (long) (System.currentTimeMillis() + Math.random() * 10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recipes_detail_fragment, container, false);
        llRecipeDetailParent = (LinearLayout) rootView.findViewById(R.id.ll_recipe_detail_parent);
        pbProgress = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        ivRecipe = (ImageView) rootView.findViewById(R.id.iv_recipe);
        // The context comes from the container, so this assumes the fragment is inflated into a
        // parent view rather than with a null container.
        context = container.getContext();
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvCookTime = (TextView) rootView.findViewById(R.id.tv_cook_time);
        tvServing = (TextView) rootView.findViewById(R.id.tv_serving);
        tvCategory = (TextView) rootView.findViewById(R.id.tv_category);
        tvShow = (TextView) rootView.findViewById(R.id.tv_show);
        tvChef = (TextView) rootView.findViewById(R.id.tv_chef);
        tvPublishedAt = (TextView) rootView.findViewById(R.id.tv_published_at);
        tvFavBy = (TextView) rootView.findViewById(R.id.tv_fav_by);
        tvComments = (TextView) rootView.findViewById(R.id.tv_comments);
        tvIngredients = (TextView) rootView.findViewById(R.id.tv_ingredients);
        tvInstructions = (TextView) rootView.findViewById(R.id.tv_instructions);
        tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
        tvSkillLevel = (TextView) rootView.findViewById(R.id.tv_skill_level);
        tvOtherInfo = (TextView) rootView.findViewById(R.id.tv_other_info);
        // Only these four views get click listeners here; the post button and the like view are
        // wired when the comment dialog is built.
        tvShow.setOnClickListener(this);
        tvChef.setOnClickListener(this);
        tvComments.setOnClickListener(this);
        ivRecipe.setOnClickListener(this);
        return rootView;
    }

    /**
     * Handlers named onEventMainThread receive bus events only between register in onResume and
     * unregister in onPause.
     */
    public void onEventMainThread(FetchedRecipeDetailEvent event) {
        recipe = event.getRecipe();
        // The adapter is given the recipe's comment list itself; later code mutates that same list
        // and then calls notifyDataSetChanged to refresh the popup.
        commentsAdapter = new CommentsListAdapter(getActivity(), recipe.getComments());
        updateUi(event.getRecipe());
    }

    public void onEventMainThread(FetchedCommentsAddEvent event) {
        updateCommentsUi(event.getComments());
    }

    public void onEventMainThread(FetchedCommentsRemoveEvent event) {
        updateCommentsUi(event.getComments());
    }

    public void onEventMainThread(RecipeFavoriteEvent event) {
        Toast.makeText(getActivity(), "Recipe added to favorite list successfully", Toast.LENGTH_LONG).show();
        // The count is bumped locally only after the favorite event arrives, then updateUi
        // re-renders the label, so 1 becomes "2 Favorites".
        int count = recipe.getFavCount();
        recipe.setFavCount(count + 1);
        updateUi(recipe);
    }

    public void onEventMainThread(RecipeUnFavoriteEvent event) {
        Toast.makeText(getActivity(), "Recipe removed from favorite list successfully", Toast.LENGTH_LONG).show();
        int count = recipe.getFavCount();
        // Mirror of the favorite handler: a count of 1 drops to 0, and updateUi then shows the
        // bare label "Favorite".
        recipe.setFavCount(count - 1);
        updateUi(recipe);
    }

    public void onEventMainThread(ErrorEvent event) {
        Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void fetchRecipesDetail() {
        // Runs on every resume, so returning to this fragment, for example from a chef or show
        // screen, fetches the recipe again.
        String mId = getArguments().getString(ARG_RECIPE_MID);
        FetchRecipeDetailJob job = new FetchRecipeDetailJob(mId, tag);
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    private void addNewComment() {

        // The text is read before the field is cleared, and the comment is appended locally before
        // the job is queued, so it appears at once without waiting for the server.
        String mId = recipe.getmId();
        String postedBy = UserController.getInstance().getUser().getmId();
        String text = etComment.getText().toString();
        User user = UserController.getInstance().getUser();
        etComment.setText("");
        Comment comment = new Comment(user, text, new Date());
        recipe.getComments().add(comment);
        commentsAdapter.notifyDataSetChanged();
        // Scrolls toward the end of the list so the new comment, which is now the last entry,
        // comes into view.
        lvComments.smoothScrollToPosition(recipe.getComments().size());
        CommentsAddJob job = new CommentsAddJob(mId, postedBy, text);
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    private void removeComment(String recipeId, String commentId) {
        // The confirm dialog has already removed the entry from the recipe's list, so this refresh
        // shows the list without the deleted comment.
        commentsAdapter.notifyDataSetChanged();
        lvComments.smoothScrollToPosition(recipe.getComments().size());
        CommentsRemoveJob job = new CommentsRemoveJob(recipeId, commentId);
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    private void updateUi(Recipe recipe) {
        // Enabling the menu here means the options only appear once data is loaded; that triggers
        // onCreateOptionsMenu, which calls updateUi again now that the menu exists.
        setHasOptionsMenu(true);
        pbProgress.setVisibility(View.GONE);
        llRecipeDetailParent.setVisibility(View.VISIBLE);
        String imgPath = AppConstants.IMAGES_SERVER_PATH + recipe.getImage();
        ImageLoader.getInstance().displayImage(imgPath, ivRecipe);
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        // Assumes the host activity is an ActionBarActivity; the cast fails under any other host.
        activity.getSupportActionBar().setTitle(recipe.getTitle());

        tvTitle.setText(recipe.getTitle());

        /** set published at **/
        CharSequence d = DateUtils.getRelativeTimeSpanString(recipe.getPublishedAt().getTime()*1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        tvPublishedAt.setText(d);

        // On the first render the menu may not exist yet; the icon is set on the second pass that
        // onCreateOptionsMenu triggers.
        if(menu != null) {
            MenuItem menuItem = menu.findItem(R.id.action_favorite);
            if(menuItem != null) {
                if(recipe.isFavorite()) {
                    menuItem.setIcon(R.drawable.ic_favorite);
                } else {
                    menuItem.setIcon(R.drawable.ic_unfavorite);
                }
            }
        }
        // Each optional text field is compared to the empty string and its view is hidden when
        // empty; the getters must not return null, since equals is called on the result.
        String txt = recipe.getCookTime();
        if(!txt.equals("")) {
            tvCookTime.setText(txt);
        } else {
            tvCookTime.setVisibility(View.GONE);
        }

        txt = recipe.getServing();
        if(!txt.equals("")) {
            tvServing.setText(txt);
        } else {
            tvServing.setVisibility(View.GONE);
        }
        txt = recipe.getCategory();
        if(!txt.equals("")) {
            tvCategory.setText(txt);
        } else {
            tvCategory.setVisibility(View.GONE);
        }
        txt = recipe.getShow().getTitle();
        if(!txt.equals("")) {
            // Show and chef names are wrapped in underline tags and rendered through Html.fromHtml
            // so they read as links; onClick opens their detail screens.
            txt = "<u>" +txt + "<u>";
            tvShow.setText(Html.fromHtml(txt));
        } else {
            tvShow.setVisibility(View.GONE);
        }

        txt = recipe.getChef().getName();
        if(!txt.equals("")) {
            txt = "<u>" +txt + "<u>";
            tvChef.setText(Html.fromHtml(txt));
        } else {
            tvChef.setVisibility(View.GONE);
        }
        txt = recipe.getSkillLevel();
        if(!txt.equals("")) {
            tvSkillLevel.setText(txt);
        } else {
            tvSkillLevel.setVisibility(View.GONE);
        }

        /** set fav by and comments*/

        int favCount = recipe.getFavCount();
        // Above 1 uses the plural, exactly 1 the singular, and 0 or below shows just the word: 3
        // gives "3 Favorites" and 1 gives "1 Favorite".
        if(favCount > 1) {
            tvFavBy.setText(favCount + " Favorites");
        } else if(favCount > 0) {
            tvFavBy.setText(favCount + " Favorite");
        } else {
            tvFavBy.setText("Favorite");
        }
        if(recipe.getComments().size() > 1) {
            tvComments.setText(recipe.getComments().size() + " Comments");
        } else if(recipe.getComments().size() > 0) {
            tvComments.setText(recipe.getComments().size() + " Comment");
        } else {
            tvComments.setText("Comment");
        }
        /**ingredients detail**/
        txt = recipe.getIngredients();
        if(!txt.equals("")) {
            // Html.fromHtml does not keep raw newlines, so each newline becomes a br tag; "2 cups
            // rice\n1 onion" then renders as two lines under a bold heading.
            String heading = "<b><font color='#333333'>Recipe Ingredients:</font></b> <br>" + txt.replaceAll("\n", "<br>");
            tvIngredients.setText(Html.fromHtml(heading));
        } else {
            tvIngredients.setVisibility(View.GONE);
        }

        txt = recipe.getInstructions();
        if(!txt.equals("")) {
            String heading = "<b><font color='#333333'>Recipe Method:</font></b> <br>" + txt.replaceAll("\n", "<br>");
            tvInstructions.setText(Html.fromHtml(heading));
        } else {
            tvInstructions.setVisibility(View.GONE);
        }

        txt = recipe.getDescription();
        if(!txt.equals("")) {
            String heading = "<b><font color='#333333'>Description:</font></b> <br>" + txt.replaceAll("\n", "<br>");
            tvDescription.setText(Html.fromHtml(heading));
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        txt = recipe.getOtherInfo();
        if(!txt.equals("")) {
            tvOtherInfo.setText(txt);
        } else {
            tvOtherInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The backend's comments replace the recipe's own list, which the adapter displays and the
     * count is taken from.
     */
    private void updateCommentsUi(List<Comment> comments) {
        // Clearing and refilling the existing list, rather than replacing it, keeps the adapter
        // pointing at the same list object.
        recipe.getComments().clear();
        recipe.getComments().addAll(comments);
        commentsAdapter.notifyDataSetChanged();
        // Same pluralising rule as updateUi, so the label matches the refreshed list size: 0 gives
        // "Comment" and 2 gives "2 Comments".
        if(recipe.getComments().size() > 1) {
            tvComments.setText(recipe.getComments().size() + " Comments");
        } else if(recipe.getComments().size() > 0) {
            tvComments.setText(recipe.getComments().size() + " Comment");
        } else {
            tvComments.setText("Comment");
        }
    }

    /**
     * Replaces the host's frame container with a new chef screen and adds the swap to the back
     * stack, so Back returns here and onResume fetches again.
     */
    private void launchChefDetailsFragment(String chefId) {
        Bundle args = new Bundle();
        args.putString(ChefDetailFragment.ARG_CHEF_MID, chefId);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ChefDetailFragment fragment = new ChefDetailFragment();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Same navigation as the chef screen, keyed by the show id under the show fragment's own
     * argument key.
     */
    private void launchShowDetailsFragment(String showId) {
        Bundle args = new Bundle();
        args.putString(ShowDetailFragment.ARG_SHOW_MID, showId);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ShowDetailFragment fragment = new ShowDetailFragment();
        fragment.setArguments(args);
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * A new dialog is built on every open, and the fields for the input, post button, list and
     * like view are rebound to its views; addNewComment and onItemLongClick use whichever dialog
     * was opened last.
     */
    private void showCommentDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.comments_popup);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        etComment = (EditText) dialog.findViewById(R.id.et_comment);
        ibPost = (ImageButton) dialog.findViewById(R.id.ib_post);
        lvComments = (OverScrollListView) dialog.findViewById(R.id.lv_commits);
        ivLikeNext = (ImageView) dialog.findViewById(R.id.iv_like_next);
        TextView tvLiked = (TextView) dialog.findViewById(R.id.tv_liked);
        String likedBy = "";
        // likedBy starts with " and " so it can be appended after the commenter summary: 2
        // favorites gives " and 2 persons like it".
        if(recipe.getFavCount() > 1) {
            likedBy = " and " + recipe.getFavCount() + " persons like it";
        } else if(recipe.getFavCount() > 0) {
            likedBy = " and " + recipe.getFavCount() + " person like it";
        }
        
        // The summary names the first comment's poster and counts the rest: 3 comments and 2
        // favorites give "<name> and 2 others comments on this recipe and 2 persons like it."
        if(recipe.getComments().size() > 0) {
            Comment c = recipe.getComments().get(0);
            User user = c.getPostedBy();
            int count ;
            if(recipe.getComments().size() > 1) {
                count = recipe.getComments().size() - 1;
                tvLiked.setText(user.getName() + " and " + count + " others comments on this recipe" + likedBy + ".");
            } else {
                tvLiked.setText(user.getName() + " comment on this recipe" + likedBy + ".");
            }
        } else if(recipe.getFavCount() > 0) {
            // With no comments, the leading " and " is stripped, so 2 favorites leave "2 persons
            // like it".
            tvLiked.setText(likedBy.replaceAll(" and ", ""));
        } else {
            tvLiked.setText("");
        }
        lvComments.setOnItemClickListener(this);
        lvComments.setOnItemLongClickListener(this);
        ibPost.setOnClickListener(this);

        // The adapter created in the fetch handler is reused, so the dialog shows the same list
        // that add and remove mutate.
        lvComments.setAdapter(commentsAdapter);
        dialog.show();
    }

    private void favoriteRecipe() {
        // The current user's local favorites are updated before the job is queued; the favorite
        // count changes only when the success event arrives.
        UserController.getInstance().getUser().favoriteRecipe(recipe);
        FavoriteRecipeJob job = new FavoriteRecipeJob(recipe.getmId());
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    private void unFavoriteRecipe() {
        // Mirror of favoriteRecipe: updates the user locally, then queues the unfavorite job for
        // this recipe id.
        UserController.getInstance().getUser().unfavoriteRecipe(recipe);
        UnFavoriteRecipeJob job = new UnFavoriteRecipeJob(recipe.getmId());
        MyApplication.getInstance().getJobManager().addJob(job);
    }

    /**
     * index is the list position from the long press and is used to remove the entry locally;
     * recipeId and commentId go to the background job.
     */
    private void showDeleteDialog(final String recipeId, final String commentId, final int index) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Comment")
                .setMessage("Are you sure you want to remove this comment?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The toast and the local removal happen as soon as Yes is tapped, before
                        // the job has run.
                        Toast.makeText(getActivity(), "Your comment removed successfully", Toast.LENGTH_SHORT).show();
                        recipe.getComments().remove(index);
                        removeComment(recipeId, commentId);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        // Registering before the fetch is queued means the detail event for this fetch can reach
        // the handlers.
        MyApplication.getInstance().getEventBus().register(this);
        super.onResume();
        fetchRecipesDetail();
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so bus events stop reaching this fragment
        // while it is paused.
        MyApplication.getInstance().getEventBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshAnimationEnd() {

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and these branches read recipe, so they assume a fetch
        // has completed.
        if(v == tvChef) {
            launchChefDetailsFragment(recipe.getChef().getmId());
        }
        if(v == tvShow) {
            launchShowDetailsFragment(recipe.getShow().getmId());
        }
        if(v == tvFavBy || v == ivLikeNext) {
            if(recipe.isFavorite()) {

            }
        }
        if(v == tvComments) {
            showCommentDialog();
        }
        if(v == ibPost) {
            // Text that is blank after trimming, such as "   ", posts nothing.
            if(!etComment.getText().toString().trim().equals("")) {
                addNewComment();
            } else {
                return;
            }

        }
        if(v == ivRecipe) {
            // An empty image name opens no full-size viewer; otherwise the same server path as the
            // header image is shown.
            if(recipe.getImage().equals("")) {
                return;
            }
            FullImageViewDialogBox.showFullImageViewDialog(AppConstants.IMAGES_SERVER_PATH+recipe.getImage(), context);
        }
    }

    /**
     * The recipe's flag is flipped before the job is queued, so a second tap before the server
     * answers takes the opposite branch.
     */
    private void toggleFavorite() {
        if(recipe.isFavorite()) {
            recipe.setFavorite(false);
            unFavoriteRecipe();
        } else {
            recipe.setFavorite(true);
            favoriteRecipe();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list in the most recently opened comment dialog, which is the
        // only place these listeners are attached.
        Comment comment = (Comment) lvComments.getItemAtPosition(position);
        User user = comment.getPostedBy();
        // The delete dialog opens only when the comment's poster id matches the logged-in user's
        // id; long presses on other users' comments do nothing.
        if (UserController.getInstance().getUser().getmId().equals(user.getmId())) {
            showDeleteDialog(recipe.getmId(), comment.getCommentId(), position);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void shareOnFacebook() {
        // The post uses the recipe title, description and image URL plus a fixed store link; the
        // publish listener toasts either the response or the failure reason.
        String imagePath = AppConstants.IMAGES_SERVER_PATH + recipe.getImage();
        Feed feed = new Feed.Builder()
                .setName(recipe.getTitle())
                .setDescription(recipe.getDescription())
                .setPicture(imagePath)
                .setLink("https://play.google.com/store/apps/details?id=com.talrato.masalarecipes")
                .build();
        SimpleFacebook.getInstance().publish(feed, true, new OnPublishListener() {

            @Override
            public void onComplete(String response) {
                Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(String reason) {
                Toast.makeText(getActivity(), reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept so updateUi can set the favorite icon; if the recipe is already loaded,
        // updateUi runs again to apply it.
        inflater.inflate(R.menu.recipes_detail_frag_actions, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        if(recipe != null) {
            updateUi(recipe);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true; any other id goes to the superclass.
        switch (id) {
            case R.id.action_favorite:
                toggleFavorite();
            break;
            case R.id.action_share:
                shareOnFacebook();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
