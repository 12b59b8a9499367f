package com.velvitra.stash.login.pin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvitra.stash.R;

import unnamed.PinKeypadAdapter;

/**
 * Four-digit PIN entry: a phone keypad ({@link PinKeypadAdapter}), four digit indicators and a
 * backspace. A complete PIN is checked against the blocked PIN and the compare PIN before it is
 * reported as entered.
 */
public class PINKeyboard extends LinearLayout implements PinKeypadAdapter.OnKeyPickedListener {

    /**
     * Exactly one of onPinEntered, onMismatch and onBlockedPin fires when the fourth digit is
     * typed; onPinChanged fires before it on every added or removed digit.
     */
    public interface PinEntryListener {
        void onPinEntered(String pin);

        void onMismatch();

        void onPinChanged();

        void onBlockedPin();
    }

    /**
     * Must match the four indicator views in digits().
     */
    private static final int PIN_LENGTH = 4;

    ImageView mPinCode1;
    ImageView mPinCode2;
    ImageView mPinCode3;
    ImageView mPinCode4;
    ImageView mBackspace;

    private final StringBuilder pin = new StringBuilder();
    private String comparePin;
    private String blockedPin;
    private PinEntryListener listener;

    public PINKeyboard(Context context) {
        this(context, null);
    }

    public PINKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_pin_keyboard, this, true);
        // Binds the mPinCode and mBackspace fields; it needs the inflated layout, so it must
        // follow inflate.
        new PINKeyboard_ViewBinding(this, this);

        PinKeypadAdapter adapter = new PinKeypadAdapter();
        adapter.setOnKeyPickedListener(this);
        RecyclerView keypad = findViewById(R.id.pin_keypad);
        keypad.setLayoutManager(new GridLayoutManager(context, 3));
        keypad.setAdapter(adapter);
        // Starts with all four indicators empty.
        updateDigits();
    }

    public void setListener(PinEntryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onKeyPicked(String key) {
        // An empty key does nothing, and keys past the fourth digit are ignored until a backspace
        // or reset.
        if (key.isEmpty() || pin.length() >= PIN_LENGTH) {
            return;
        }
        pin.append(key);
        updateDigits();
        // Without a listener, digits still show but the full PIN is never checked or reported.
        if (listener == null) {
            return;
        }
        listener.onPinChanged();
        // The PIN stays full after it is reported, so the caller must reset() before another
        // entry. The blocked PIN is checked first: with both set to "1234", typing "1234" reports
        // onBlockedPin. With only the compare PIN "1234", "1235" reports onMismatch and "1234"
        // onPinEntered; with neither set, any four digits are entered.
        if (pin.length() == PIN_LENGTH) {
            String entered = pin.toString();
            if (blockedPin != null && blockedPin.equals(entered)) {
                listener.onBlockedPin();
            } else if (comparePin != null && !comparePin.equals(entered)) {
                listener.onMismatch();
            } else {
                listener.onPinEntered(entered);
            }
        }
    }

    /** Removes the last digit. */
    void decreasePIN() {
        // Backspace on an empty PIN is a no-op and sends no onPinChanged.
        if (pin.length() == 0) {
            return;
        }
        pin.deleteCharAt(pin.length() - 1);
        updateDigits();
        if (listener != null) {
            listener.onPinChanged();
        }
    }

    /** Clears the digits entered; the compare and blocked PINs stay. */
    public void reset() {
        // Sends no onPinChanged.
        pin.setLength(0);
        updateDigits();
    }

    /** Shows the digit indicators in the error colour until the next key. */
    public void highlightDigits() {
        int color = ContextCompat.getColor(getContext(), R.color.error_critical);
        for (ImageView digit : digits()) {
            digit.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public boolean hasComparePin() {
        return comparePin != null;
    }

    public void setComparePin(String comparePin) {
        this.comparePin = comparePin;
    }

    public void setBlockedPIN(String blockedPin) {
        this.blockedPin = blockedPin;
    }

    private ImageView[] digits() {
        return new ImageView[]{mPinCode1, mPinCode2, mPinCode3, mPinCode4};
    }

    private void updateDigits() {
        ImageView[] digits = digits();
        for (int i = 0; i < digits.length; i++) {
            // Clearing the filter here is what ends highlightDigits() on the next key or
            // backspace.
            digits[i].clearColorFilter();
            digits[i].setImageResource(i < pin.length() ? R.drawable.pin_digit_filled : R.drawable.pin_digit_empty);
        }
    }
}
