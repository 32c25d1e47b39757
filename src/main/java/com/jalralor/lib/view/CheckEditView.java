/*
 * An EditText that shows an indicator icon on its right and checks its text against an ordered
 * chain of validators. Each text change switches the icon between none and a clear button. A touch
 * on the rightmost 50 pixels runs the action for the current icon: it clears the text or validates
 * again. validate() walks the chain built with addDataValidator. At the first failure it focuses
 * the field, shows the error icon and pops up that validator's message below the field. Icons
 * appear only after setShouldShowIndicator(true).
 */
package com.jalralor.lib.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralor.lib.utils.Res;
import com.jalralor.xiaoqu.R;

import java.util.ArrayList;
import java.util.List;

public class CheckEditView extends EditText {
    private static final int INDICATOR_NONE = 0;
    private static final int INDICATOR_CLEAR = 1;
    private static final int INDICATOR_VALIDATE_ERROR = 2;
    private int mIndicatorType = INDICATOR_NONE;
    private boolean mShouldShowIndicator = false;
    private List<Validator> mValidatorChain = null;

    /**
     * Base for the checks run by validate(); a subclass returns false to reject the text, and
     * getMessage() supplies the text of the popup shown for that failure.
     */
    public static abstract class Validator {
        CharSequence mValidateFailedMessage;

        public Validator(CharSequence validateFailedMessage) {
            try {
                mValidateFailedMessage = validateFailedMessage;
            } catch (Resources.NotFoundException e) {
                mValidateFailedMessage = "";
            }
        }

        public CharSequence getMessage() {
            return mValidateFailedMessage;
        }

        public abstract boolean validate(CharSequence candidate);
    }
    
    public static class NotEmptyValidator extends Validator {
		public NotEmptyValidator(CharSequence validateFailedMessage) {
			super(validateFailedMessage);
		}
		
		/**
		 * Resolves the string resource once, at construction, and keeps the resulting text.
		 */
		public NotEmptyValidator(int validateFailedMessageResId) {
			this(Res.getString(validateFailedMessageResId));
		}
		
		/**
		 * Uses the library's default not-empty message.
		 */
		public NotEmptyValidator() {
			this(R.string.check_edit_view_not_empty_validator_message);
		}

		@Override
		public boolean validate(CharSequence candidate) {
	        return !TextUtils.isEmpty(candidate);
		}
	}

    public static class PhoneNumberValidator extends Validator {
        public PhoneNumberValidator() {
            super(Res.getString(R.string.check_edit_view_phone_validator_message));
        }

        @Override
        public boolean validate(CharSequence candidate) {
            // Accepts exactly 11 characters, all digits; an 11-digit string passes, while one with
            // a letter in it or with only 10 digits fails.
            return TextUtils.isDigitsOnly(candidate) && candidate.length() == 11;
        }
    }

    /**
     * Checks that the text parses as an int within mMinValue..mMaxValue inclusive. The failure
     * message is chosen during validate(), so getMessage() is meaningful only after a failed
     * validate() on the same instance.
     */
    public static class IntegerValidator extends Validator {
        private String mMessage;
        /**
         * When a subclass sets this to true, empty text passes; otherwise empty text fails to
         * parse and reports the not-a-number message.
         */
        protected boolean mNullable = false;
        private int mMinValue = 0, mMaxValue = 100;

        public IntegerValidator(int minValue, int maxValue) {
            super("");
            mMinValue = minValue;
            mMaxValue = maxValue;
        }

        @Override
        public boolean validate(CharSequence candidate) {
            boolean result = true;
            if (!mNullable || !TextUtils.isEmpty(candidate)) {
                try {
                    // With bounds 1 and 10, "12" fails with the max message naming 10 and "0"
                    // fails with the min message naming 1; "abc" or "99999999999" throws while
                    // parsing and fails as not a number.
                    int value = Integer.parseInt(candidate.toString());
                    if (value > mMaxValue) {
                        mMessage = Res.getString(R.string.integer_validator_max_limit_exceeded, mMaxValue);
                        result = false;
                    } else if (value < mMinValue) {
                        mMessage = Res.getString(R.string.integer_validator_min_limit_exceeded, mMinValue);
                        result = false;
                    }
                } catch (Throwable e) {
                    mMessage = Res.getString(R.string.integer_validator_not_a_number);
                    result = false;
                }
            }
            return result;
        }

        @Override
        public CharSequence getMessage() {
            return mMessage;
        }
    }

    /**
     * Checks that the text length lies within mMinLength..mMaxLength inclusive; as in
     * IntegerValidator, the message is set by the latest failing validate().
     */
    public static class CharLengthValidator extends Validator {
        private String mMessage;
        private int mMinLength = 0, mMaxLength = Integer.MAX_VALUE;

		public CharLengthValidator(int minLength, int maxLength) {
			super("");
			mMinLength = minLength;
			mMaxLength = maxLength;
		}

		@Override
		public boolean validate(CharSequence candidate) {
			boolean result = true;
			// Null or empty text counts as length 0, so any positive minimum rejects it.
			int length = 0;
			if (!TextUtils.isEmpty(candidate)) {
				length = candidate.length();
			}
			if (length < mMinLength) {
				mMessage = Res.getString(R.string.char_length_validator_min_limit_exceeded, mMinLength);
				result = false;
			} else if (length > mMaxLength) {
				mMessage = Res.getString(R.string.char_length_validator_max_limit_exceeded, mMaxLength);
				result = false;
			}
			return result;
		}

		@Override
		public CharSequence getMessage() {
			return mMessage;
		}
    }

    public CheckEditView(Context context) {
        super(context);
        init();
    }
    
    public CheckEditView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    
    /**
     * Sets up the touch zone for the indicator and the text watcher that switches between the
     * clear icon and no icon.
     */
    private void init() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    // The hit zone is the rightmost 50 pixels of the view: with a width of 300,
                    // xBound is 250, and a down event at x 260 goes to the indicator.
                    int xBound = v.getRight() - v.getLeft() - 50;
                    if (x > xBound) {
                        onIndicatorClicked();
                        // Returning true consumes the down event in that zone, so the EditText
                        // does not handle it even when no icon is shown.
                        return true;
                    }
                }
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit replaces an error icon with the clear icon, or removes the icon once
                // the text is empty.
                if (s.length() > 0) {
                    showIndicator(INDICATOR_CLEAR);
                } else {
                    showIndicator(INDICATOR_NONE);
                }
            }
        });
    }

    /**
     * The list is created on first use; validators run in the order they were added, and the same
     * one may be added twice.
     */
    public void addDataValidator(Validator validator) {
        if (mValidatorChain == null) {
            mValidatorChain = new ArrayList<Validator>();

        }
        mValidatorChain.add(validator);
    }

    /**
     * Returns true when no validators have been added.
     */
    public boolean validate() {
        boolean result = true;
        if (mValidatorChain != null) {
            for (Validator validator : mValidatorChain) {
                if (!validator.validate(getText())) {
                    result = false;
                    showValidateFailedPrompt(validator.getMessage());
                    // Only the first failing validator is reported, so its message is the only one
                    // shown.
                    break;
                }
            }
        }
        return result;
    }
    
    public void setShouldShowIndicator(boolean shouldShowIndicator) {
        mShouldShowIndicator = shouldShowIndicator;
    }

    private void showIndicator(int type) {
        // When indicators are off nothing changes, not even mIndicatorType, so a touch in the icon
        // zone does nothing.
        if (mShouldShowIndicator) {
            int resId = 0;
            mIndicatorType = type;

            switch (type) {
                case INDICATOR_NONE:
                    break;
                case INDICATOR_CLEAR:
                    resId = R.drawable.ic_input_clear;
                    break;
                case INDICATOR_VALIDATE_ERROR:
                    resId = R.drawable.ic_input_error;
                    break;
            }

            // A resource id of 0 removes the right drawable.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
    }

    /**
     * With the error icon, validate() runs again and pops up the message again if the text still
     * fails; the error icon stays until the next text change.
     */
    private void onIndicatorClicked() {
        switch (mIndicatorType) {
            case INDICATOR_NONE:
                break;
            case INDICATOR_CLEAR:
                setText("");
                break;
            case INDICATOR_VALIDATE_ERROR:
                validate();
                break;
        }
    }

    /**
     * A new popup is built on each failure, and a touch outside it dismisses it.
     */
    private void showValidateFailedPrompt(CharSequence message) {
        requestFocus();
        showIndicator(INDICATOR_VALIDATE_ERROR);

        View contentView = inflate(getContext(), R.layout.view_check_edit_popup, null);
        TextView textView = (TextView) contentView.findViewById(R.id.text);
        textView.setText(message);
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        // measure the contentView
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Puts the popup's right edge 10 pixels past the field's right edge: with a field width of
        // 300 and a popup width of 120, xOff is 190; yOff lifts it 3 pixels onto the field's
        // bottom edge.
        int xOff = getWidth() - contentView.getMeasuredWidth() + 10;
        int yOff = -3;
        popup.showAsDropDown(this, xOff, yOff);
    }
}
