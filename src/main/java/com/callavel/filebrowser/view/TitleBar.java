/*
 * Builds its whole view in code: a vertical layout holding a 48 dp bar and a 1 px divider below
 * it. The bar has a left TextView that carries both image and text, a centred column of title and
 * a subtitle that starts hidden, and a right-aligned row of actions. The setters change those
 * child views directly. addAction appends a view for each action and applies any action text
 * colour set earlier; later colour changes recolour the existing text actions.
 */
package com.callavel.filebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The screens' own title bar: a left item (image and text), a centred title over a subtitle line,
 * actions on the right and a divider line below.
 */
public class TitleBar extends LinearLayout {
	private final TextView mLeftText;
	private final TextView mTitleText;
	private final TextView mSubTitleText;
	private final LinearLayout mActionLayout;
	private final View mDivider;
	/**
	 * 8 dp in pixels, used as the side padding of the left item and of every action.
	 */
	private final int mPadding;
	/**
	 * 0 means unset, and text actions then keep the TextView's default colour.
	 */
	private int mActionTextColor;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Vertical, so the bar sits above the divider.
		setOrientation(VERTICAL);
		mPadding = dp(8);
		RelativeLayout bar = new RelativeLayout(context);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

		mLeftText = new TextView(context);
		mLeftText.setGravity(Gravity.CENTER_VERTICAL);
		mLeftText.setPadding(mPadding, 0, mPadding, 0);
		mLeftText.setCompoundDrawablePadding(dp(4));
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The left item fills the bar's height, so its whole height is tappable.
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bar.addView(mLeftText, leftParams);

		LinearLayout center = new LinearLayout(context);
		center.setOrientation(VERTICAL);
		center.setGravity(Gravity.CENTER);
		mTitleText = new TextView(context);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mTitleText.setSingleLine(true);
		center.addView(mTitleText);
		mSubTitleText = new TextView(context);
		mSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mSubTitleText.setVisibility(GONE);
		center.addView(mSubTitleText);
		RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Centred on the whole bar, not on the space between the left item and the actions.
		centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(center, centerParams);

		mActionLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bar.addView(mActionLayout, actionParams);

		mDivider = new View(context);
		// 1 px high, not dp, so it is one pixel on every density. It has no colour until
		// setDividerColor.
		addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5, plus 0.5 gives 11.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Immersive: the window draws under the status bar, so the content moves below it.
	 */
	public void setImmersive(boolean immersive) {
		int top = 0;
		// Looks up the platform's status_bar_height dimension by name. An id of 0 means it was not
		// found, and then no padding is added.
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (immersive && id > 0) {
			top = getResources().getDimensionPixelSize(id);
		}
		// Padding is set in both cases, so passing false undoes an earlier true. Left, right and
		// bottom padding are reset to 0 too.
		setPadding(0, top, 0, 0);
	}

	public void setLeftImageResource(int resId) {
		// The image goes left of the text in the same TextView. 0 removes it.
		mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public void setLeftText(String text) {
		mLeftText.setText(text);
	}

	public void setLeftTextColor(int color) {
		mLeftText.setTextColor(color);
	}

	public void setLeftVisible(boolean visible) {
		mLeftText.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setLeftClickListener(OnClickListener listener) {
		mLeftText.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		mTitleText.setText(title);
	}

	public void setTitleColor(int color) {
		mTitleText.setTextColor(color);
	}

	public void setSubTitleColor(int color) {
		mSubTitleText.setTextColor(color);
	}

	public void setDividerColor(int color) {
		mDivider.setBackgroundColor(color);
	}

	public void setActionTextColor(int color) {
		mActionTextColor = color;
		// Recolours text actions that were already added. Image actions are skipped.
		for (int i = 0; i < mActionLayout.getChildCount(); i++) {
			View child = mActionLayout.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(color);
			}
		}
	}

	/**
	 * Adds the action at the right end: an ImageView for an ImageAction, a TextView for a
	 * TextAction. A tap calls its performAction.
	 */
	public View addAction(final Action action) {
		View view;
		// Every action that is not an ImageAction is cast to TextAction, so actions must extend
		// one of the two nested classes.
		if (action instanceof ImageAction) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(((ImageAction) action).mDrawable);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			view = imageView;
		} else {
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setText(((TextAction) action).mText);
			// A colour of 0, which is fully transparent, counts as unset and is not applied.
			if (mActionTextColor != 0) {
				textView.setTextColor(mActionTextColor);
			}
			view = textView;
		}
		view.setPadding(mPadding, 0, mPadding, 0);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tapped view is passed on, so the action can anchor a popup to it.
				action.performAction(view);
			}
		});
		// Each action goes after the earlier ones, so the first one added ends up leftmost.
		mActionLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	public interface Action {
		void performAction(View view);
	}

	/**
	 * Subclasses supply performAction. The drawable resource id is fixed at construction.
	 */
	public static abstract class ImageAction implements Action {
		private final int mDrawable;

		public ImageAction(int drawable) {
			mDrawable = drawable;
		}
	}

	/**
	 * Subclasses supply performAction. The label is fixed at construction.
	 */
	public static abstract class TextAction implements Action {
		private final String mText;

		public TextAction(String text) {
			mText = text;
		}
	}
}
