/*
 * Shows picked items as chips flowing in rows above a text input, inside a scroll view capped at
 * 100dp tall. Chips are added through addSpan and removed by a second tap, by jid, or by the
 * delete key on an empty input, and each change runs a 150 ms scale and fade animation. Layout
 * works by translation: SpansContainer.onMeasure computes every child's position, and queues slide
 * animations whenever a transition is pending. Typed text is debounced and sent to
 * IGroupSpanListener.onSearchQuery, and user-driven removals are reported through onSpanRemoved.
 * The two classes share suppressScroll and contentOffset to control how far the view scrolls after
 * a change.
 */
package com.elvavo.elvavo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Scroll container to manage groups.
 */
public class SpansScrollContainer extends ScrollView {
	/**
	 * The only child of this scroll view; it holds both the chips and the input.
	 */
	final SpansContainer spansContainer;
	/**
	 * Set by removeSpan and cleared by the next requestChildRectangleOnScreen, so exactly one
	 * focus-driven scroll is skipped after a removal.
	 */
	boolean suppressScroll;
    /**
     * The y translation of the input row, written by SpansContainer.onMeasure and used to shift
     * scroll requests down to that row.
     */
    int contentOffset;
    /**
     * A value of zero or less means the default hint is used.
     */
    private int hintResId;
    
	public SpansScrollContainer(Context context) {
		super(context);
        setVerticalScrollBarEnabled(false);
		setClickable(true);

		// The container keeps a reference to this view to read the hint, the listener and the
		// shared scroll fields.
		spansContainer = new SpansContainer(this, context);
		addView(spansContainer);
	}

    public void setEditTextHint(int resId)
    {
        // The hint is refreshed at once, but it only appears while no chips are present.
        hintResId = resId;
        spansContainer.updateHint();
    }

    final int getHint()
    {
        // Example: a hint set to 0 falls back to R.string.hint_type_users.
        return (hintResId>0)?hintResId: R.string.hint_type_users;
    }

	public void addSpan(GroupCreateSpan span)
	{
        // The container clears the input text, so focus is requested again afterwards to let
        // typing continue.
        spansContainer.addSpan(span);
		focusInput();
	}

	public void removeSpan(String jid)
	{
		// This path does not call onSpanRemoved, and nothing happens when no chip has the given
		// jid.
		spansContainer.removeSpanByJid(jid);
	}

	/**
	 * Chip taps and the delete key call onSpanRemoved on this without a null check, so it must be
	 * set before users can interact with the chips.
	 */
	IGroupSpanListener listener;
	public void setGroupSpanListener(IGroupSpanListener listener)
	{
		this.listener = listener;
	}

	public void focusInput()
	{
		spansContainer.input.requestFocus();
	}

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        if (suppressScroll) {
            suppressScroll = false;
            return false;
        }

        // Moves the rect from the child's coordinates into this view's content coordinates.
        rect.offset(child.getLeft() - child.getScrollX(), child.getTop() - child.getScrollY());
        // Shifts the rect down to the input row, with a 20dp margin above it and 50dp below, so
        // the input is what scrolls into view.
        rect.top += contentOffset + UiUtils.dpToPixelsDefault(20f);
        rect.bottom += contentOffset + UiUtils.dpToPixelsDefault(50f);
        return super.requestChildRectangleOnScreen(child, rect, immediate);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the height at 100dp; AT_MOST keeps short content short, and anything taller
        // scrolls.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(UiUtils.dpToPixelsDefault(100f), MeasureSpec.AT_MOST));
    }

    final void scrollToBottom()
    {
        // Posted so it runs after the current call returns, once the chip just added is the last
        // child; ScrollView clamps smoothScrollBy to the end of the scroll range.
        post(new Runnable() {
            @Override
            public void run() {
                int count = spansContainer.getChildCount();
                if (count > 0) {
                    int bottom = spansContainer.getChildAt(count - 1).getBottom();
                    smoothScrollBy(0, bottom + spansContainer.getPaddingBottom());
                }
            }
        });
    }

	/**
	 * Child 0 is the input and the chips follow it. onLayout puts every child at 0,0, and
	 * onMeasure then places each one through translationX/Y.
	 */
	static class SpansContainer extends ViewGroup implements OnClickListener
	{
        final SpansScrollContainer scrollContainer;
		final EditText input;
		/**
		 * The chip being animated out; it stays a child until its animator set ends.
		 */
		View removingSpan;
		View addingSpan;
		private final ArrayList<GroupCreateSpan> spans = new ArrayList<GroupCreateSpan>();
		/**
		 * Pending animators, filled by addSpan/removeSpan and by onMeasure, and played together
		 * once.
		 */
		private final ArrayList<Animator> animators = new ArrayList<Animator>();
		/**
		 * Non-null while a transition is pending or running.
		 */
		AnimatorSet animatorSet;
		/**
		 * Becomes true once onMeasure starts the set, so later measure passes stop queueing
		 * animators.
		 */
		boolean animating;
		private int measuredHeight;
		private int containerHeight;
        private Disposable textChangeSubscription;

		public SpansContainer(SpansScrollContainer scrollParent, Context context) {
			super(context);
            scrollContainer = scrollParent;
			setClickable(true);
			//初始化搜索输入框
			input = createInput();
			addView(input);
		}

		@Override
		public void onClick(View v) {
			// Only chips get this click listener (addSpan sets it and removeSpan clears it), so
			// the cast holds.
			onSpanClick((GroupCreateSpan)v);
		}

		@Keep
		public void setContainerHeight(int value) {
			containerHeight = value;
			requestLayout();
		}

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            // Stops the debounced search stream, so no queries are delivered after the view is
            // detached.
            if (textChangeSubscription != null && !textChangeSubscription.isDisposed()) {
                textChangeSubscription.dispose();
            }
        }

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int objectCount = getChildCount();
			final int width = MeasureSpec.getSize(widthMeasureSpec);
			final int availableWidth = width - UiUtils.dpToPixelsDefault(32f);
			int rowWidth = 0;
			int lastRowWidth = 0;
			// Despite its name, this holds the y of the current row; it starts at a 12dp top
			// margin.
			int allCurrentLineWidth = UiUtils.dpToPixelsDefault(12f) ;

			int lastAllLineWidth = UiUtils.dpToPixelsDefault(12f);
			int spanLeft = UiUtils.dpToPixelsDefault(16f);

			for (int i = 0; i < objectCount; i++) 
			{
				final View child = getChildAt(i);
				if (child instanceof GroupCreateSpan) 
				{
					child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
						UiUtils.dpToPixelsDefault(32f), MeasureSpec.EXACTLY));
					if (child != removingSpan && rowWidth + child.getMeasuredWidth() > availableWidth) 
					{
						rowWidth = 0;
                        allCurrentLineWidth += UiUtils.dpToPixelsDefault(12f) + child.getMeasuredHeight();
					}
					if (lastRowWidth + child.getMeasuredWidth() > availableWidth) 
					{
						lastAllLineWidth += UiUtils.dpToPixelsDefault(12f) + child.getMeasuredHeight();
						lastRowWidth = 0;
					}
					int x = rowWidth + spanLeft;
					// While a transition runs, the running animators own the translations.
					if (!animating) 
					{
						if (child == removingSpan) 
						{
							child.setTranslationX(lastRowWidth + UiUtils.dpToPixelsDefault(16f));
							child.setTranslationY(lastAllLineWidth);
						} 
						else if (removingSpan != null) 
						{
							if (child.getTranslationX() != x) 
							{
								animators.add(ObjectAnimator.ofFloat(child, TRANSLATION_X, x));
							}
							if (child.getTranslationY() != allCurrentLineWidth) 
							{
								animators.add(ObjectAnimator.ofFloat(child, TRANSLATION_Y, allCurrentLineWidth));
							}
						} 
						else 
						{
							child.setTranslationX(x);
							child.setTranslationY(allCurrentLineWidth);
						}
					}
					if (child != removingSpan) 
					{
						rowWidth += child.getMeasuredWidth() + UiUtils.dpToPixelsDefault(9f);
					}
					lastRowWidth += child.getMeasuredWidth() + UiUtils.dpToPixelsDefault(9f);
				}
			}

            //一行能分配的最小宽度
            int minEdit=(Math.min(GroupCreateSpan.screenSize.x,GroupCreateSpan.screenSize.y)-UiUtils.dpToPixelsDefault(164f))/3;
            if (availableWidth - rowWidth < minEdit) {
				rowWidth = 0;
                allCurrentLineWidth += UiUtils.dpToPixelsDefault(44f);
			}
            if (availableWidth - lastRowWidth < minEdit) {
                lastAllLineWidth += UiUtils.dpToPixelsDefault(44f);
            }

			//设置输入搜索框的大小
			input.measure(
                    MeasureSpec.makeMeasureSpec(availableWidth - rowWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(UiUtils.dpToPixelsDefault(32f), MeasureSpec.EXACTLY)
            );
			if (!animating) 
			{
				// The height is the input row's y plus 32dp for the input and 12dp of bottom
				// margin.
				int newContainerHeight = allCurrentLineWidth + UiUtils.dpToPixelsDefault(44f);
				int x = rowWidth + UiUtils.dpToPixelsDefault(16f);
				scrollContainer.contentOffset = allCurrentLineWidth;
				// A transition is pending: add the height and input slides, then start everything
				// as one set.
				if (animatorSet != null) 
				{
					if (containerHeight != newContainerHeight) 
					{
						animators.add(ObjectAnimator.ofInt(this, "containerHeight", newContainerHeight));
					}
					if (input.getTranslationX() != x) {
						animators.add(ObjectAnimator.ofFloat(input, TRANSLATION_X, x));
					}
					if (input.getTranslationY() != scrollContainer.contentOffset) {
						animators.add(ObjectAnimator.ofFloat(input, TRANSLATION_Y, scrollContainer.contentOffset));
					}
					animatorSet.playTogether(animators);
					animatorSet.start();
					animating = true;
				} 
				else 
				{
					// Only this branch updates measuredHeight, so during a transition the reported
					// height keeps its earlier value.
					measuredHeight = lastAllLineWidth + UiUtils.dpToPixelsDefault(44f);
					input.setTranslationX(x);
					input.setTranslationY(scrollContainer.contentOffset);
				}
			} 
			else if (animatorSet != null && !scrollContainer.suppressScroll && removingSpan == null) 
			{
				input.bringPointIntoView(input.getSelectionStart());
			}
			setMeasuredDimension(width, measuredHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			final int objectCount = getChildCount();
			for (int i = 0; i < objectCount; i++) {
				final View child = getChildAt(i);
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}

		//删除成员
		private void removeSpanByJid(String itemid)
		{
			GroupCreateSpan item = null;
			for(GroupCreateSpan span: spans)
			{
				if(span.getJid().equals(itemid))
				{
					item = span;
					break;
				}
			}
			
			if(item == null)
				return;
			
			removeSpan(item);
		}

		/**
		 * Works in two steps: the first tap selects the chip, and a tap on a selected chip removes
		 * it and notifies the listener.
		 */
		private void onSpanClick(GroupCreateSpan span) {
			if (!span.isSpanSelected()) {
				span.select();
			} else {
				removeSpan(span);
				scrollContainer.listener.onSpanRemoved(span.getJid());
			}
		}

		private void removeSpan(final GroupCreateSpan span) {
			// Set first so the layout caused by this removal does not scroll.
			scrollContainer.suppressScroll = true;
			spans.remove(span);
			updateHint();
			span.setOnClickListener(null);
			// Jumps the previous transition to its end values before cancelling, so it stops in
			// its final state.
			if (animatorSet != null) {
				animatorSet.setupEndValues();
				animatorSet.cancel();
			}
			animating = false;
			animatorSet = new AnimatorSet();
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					removeView(span);
					removingSpan = null;
					animatorSet = null;
					animating = false;
				}
			});
			animatorSet.setDuration(150);
			// A chip still marked as removing is dropped at once, so only one chip animates out.
			if (removingSpan != null) 
				removeView(removingSpan);
			
			removingSpan = span;
			animators.clear();
			animators.add(ObjectAnimator.ofFloat(removingSpan, View.SCALE_X, 1.0f, 0.01f));
			animators.add(ObjectAnimator.ofFloat(removingSpan, View.SCALE_Y, 1.0f, 0.01f));
			animators.add(ObjectAnimator.ofFloat(removingSpan, View.ALPHA, 1.0f, 0.0f));
			// The measure pass started here adds slide animations for the rest and starts the set.
			requestLayout();
		}

		final void addSpan(final GroupCreateSpan span)
		{
			spans.add(span);
			updateHint();
			// Clearing the text also sends an empty query to the listener once the debounce ends.
			input.setText("");
			input.clearFocus();
			if (animatorSet != null) 
			{
				animatorSet.setupEndValues();
				animatorSet.cancel();
			}
			animating = false;
			animatorSet = new AnimatorSet();
			animatorSet.addListener(new AnimatorListenerAdapter() 
			{
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					addingSpan = null;
					animatorSet = null;
					animating = false;
				}
			});
			animatorSet.setDuration(150);
			// Grows and fades in from 1%; the other chips snap into place because removingSpan is
			// null.
			addingSpan = span;
			animators.clear();
			animators.add(ObjectAnimator.ofFloat(addingSpan, View.SCALE_X, 0.01f, 1.0f));
			animators.add(ObjectAnimator.ofFloat(addingSpan, View.SCALE_Y, 0.01f, 1.0f));
			animators.add(ObjectAnimator.ofFloat(addingSpan, View.ALPHA, 0.0f, 1.0f));
			//添加组成员
			addView(span);
			span.setOnClickListener(this);
			
			input.setSelection(input.length());
            scrollContainer.scrollToBottom();
		}

        /**
         * Reads scrollContainer.getHint, so the constructor must assign scrollContainer before
         * calling this.
         */
        private EditText createInput() {
            LongKeyEventEditText editText = new LongKeyEventEditText(getContext());
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            editText.setHintTextColor(ContextCompat.getColor(getContext(),R.color.select_participant_hint_edit_text));
			editText.setTextColor(ContextCompat.getColor(getContext(),R.color.select_participant_edit_text));
            editText.setInputType(655536);
            editText.setSingleLine(true);
            editText.setVerticalScrollBarEnabled(false);
            editText.setHorizontalScrollBarEnabled(false);
            editText.setTextIsSelectable(false);
            editText.setPadding(0, 0, 0, 0);
            // The Done action plus no full-screen extract editor while typing.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            editText.setHint(scrollContainer.getHint());
            editText.setCursorVisible(true);
            editText.setFocusableInTouchMode(true);
            editText.setBackground(null);

            //添加事件监听器
            textChangeSubscription = RxTextView.afterTextChangeEvents(editText).debounce(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).map(new Function<TextViewAfterTextChangeEvent, String>() {
                @Override
                public String apply(TextViewAfterTextChangeEvent changeEvent) {
                    return changeEvent.editable().toString();
                }
            }).doOnNext(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    if (scrollContainer.listener != null) {
                        scrollContainer.listener.onSearchQuery(s);
                    }
                }
            }).subscribe();
            editText.setKeyListen(KeyEvent.KEYCODE_DEL);
            // Acts only on delete with an empty input. A short press goes through onSpanClick on
            // the last chip, selecting it first and removing it next time; a long press removes
            // every chip from last to first, notifying each. It returns false either way, so the
            // key event is not consumed.
            editText.setExtKeyListener((v, keyCode, event, isLongClick) -> {
                if (editText.getText().length() == 0 && !spans.isEmpty()) {
                    if (!isLongClick) {
                        onSpanClick(spans.get(spans.size() - 1));
                    } else {
                        for (int i = spans.size() - 1; i >= 0; i--) {
                            GroupCreateSpan span = spans.get(i);
                            removeSpan(span);
                            scrollContainer.listener.onSpanRemoved(span.getJid());
                        }
                    }
                    return false;
                }
                return false;
            });

            return editText;
        }

        //显示搜索框的提示
        final void updateHint()
		{
			if(spans.size()>0)
			{
				input.setHint(null);
			}
			else
			{
				input.setHint(scrollContainer.getHint());
			}
		}
	}

	/**
	 * onSpanRemoved fires only for removals made by the user, not for removeSpan(jid);
	 * onSearchQuery receives the debounced input text.
	 */
	public interface IGroupSpanListener
	{
		public void onSpanRemoved(String jid);
		public void onSearchQuery(String query);
	}
}
