/*
 * Runs two kinds of view animation. zoomListItem measures a list item and a container in the
 * container's coordinates, widens the item's rectangle to the container's aspect ratio, then
 * scales and moves an image view from that rectangle to the container's one over a duration from
 * resources. expandOrCollapse slides a view vertically by its own height and, when collapsing,
 * hides it once the slide ends.
 */
package it.torlefen.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import it.torlefen.R;

public class AnimationsHelper {

  public static void zoomListItem(Context context, View listItem, ImageView imageView, View container, AnimatorListenerAdapter listener, boolean isCollapsing) {
    // Duration comes from an integer resource, so it can be tuned without code changes.
    long mAnimationDuration = context.getResources().getInteger(R.integer.zooming_view_anim_time);
    Rect startBounds = new Rect();
    Rect finalBounds = new Rect();
    Point globalOffset = new Point();

    //The start bounds to be the bounds of the expanding thumbnail,
    //and the final bounds to be the bounds of the container view.
    //Adjust the start bounds to be the same aspect ratio as the final bounds using the
    //"center crop" technique – this prevents undesirable stretching during the animation.
    float mStartScaleFinal;

    listItem.getGlobalVisibleRect(startBounds);
    container.getGlobalVisibleRect(finalBounds, globalOffset);
    // Subtracting the container's global offset puts both rectangles relative to the container's
    // origin.
    startBounds.offset(-globalOffset.x, -globalOffset.y);
    finalBounds.offset(-globalOffset.x, -globalOffset.y);

    // Whichever side is relatively shorter gets stretched, keeping the start scale uniform.
    // Example: final 1000x500 (ratio 2), start 200x200 (ratio 1): scale 200/500 = 0.4, startWidth
    // 400, delta 100, so start becomes 400x200, ratio 2.
    if (((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height())) {
      //Extend start bounds horizontally
      mStartScaleFinal = (float) startBounds.height() / finalBounds.height();
      float startWidth = mStartScaleFinal * finalBounds.width();
      float deltaWidth = (startWidth - startBounds.width()) / 2;
      startBounds.left = (int) (startBounds.left - deltaWidth);
      startBounds.right = (int) (startBounds.right + deltaWidth);
    } else {
      //Extend start bounds vertically
      mStartScaleFinal = (float) startBounds.width() / finalBounds.width();
      float startHeight = mStartScaleFinal * finalBounds.height();
      float deltaHeight = (startHeight - startBounds.height()) / 2;
      startBounds.top = (int) (startBounds.top - deltaHeight);
      startBounds.bottom = (int) (startBounds.bottom + deltaHeight);
    }

    if (isCollapsing) {
      // When collapsing, the item and each direct child are hidden so only the image view shows
      // during the zoom.
      listItem.setVisibility(View.GONE);

      if (listItem instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) listItem).getChildCount(); i++) {
          ((ViewGroup) listItem).getChildAt(i).setVisibility(View.GONE);
        }
      }
    }

    imageView.setVisibility(View.VISIBLE);

    //Construct and run the parallel animation of the four translation and scale properties
    //(X, Y, SCALE_X, and SCALE_Y).
    AnimatorSet set = new AnimatorSet();
    // All four animators run together: position moves from the widened start corner to the
    // container's corner while scale grows from the computed start scale to 1.
    set.play(ObjectAnimator.ofFloat(imageView, View.X, startBounds.left, finalBounds.left))
      .with(ObjectAnimator.ofFloat(imageView, View.Y, startBounds.top, finalBounds.top))
      .with(ObjectAnimator.ofFloat(imageView, View.SCALE_X, mStartScaleFinal, 1f))
      .with(ObjectAnimator.ofFloat(imageView, View.SCALE_Y, mStartScaleFinal, 1f));
    set.setDuration(mAnimationDuration);
    set.setInterpolator(new DecelerateInterpolator());
    // The optional listener is how callers react to the animation's end or cancel.
    if (listener != null) {
      set.addListener(listener);
    }
    set.start();
  }

  public static void expandOrCollapse(final View v, boolean expand) {
    TranslateAnimation anim;
    if (expand) {
      // The view starts one full height above its place and slides down; if it has not been laid
      // out its height is 0 and it just appears.
      anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
      v.setVisibility(View.VISIBLE);
    } else {
      anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
      anim.setAnimationListener(new Animation.AnimationListener() {
        public void onAnimationEnd(Animation animation) {
          // Hiding waits for the end because the translation only moves drawing; hiding earlier
          // would cut the slide off.
          v.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
      });
    }
    anim.setDuration(300);
    anim.setInterpolator(new AccelerateInterpolator(0.5f));
    v.startAnimation(anim);
  }
}
