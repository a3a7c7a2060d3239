/*
 * Extends AppCompatEditText with a single line, a grey hint and backgrounds that switch between a
 * normal and a selected drawable as focus and content change. On focus gain it moves the cursor to
 * the end, calls an optional FocusListener and shows the selected drawable. Text-change reporting
 * is opt-in: setChangeTextListener stores the callback and a caller-chosen index, and
 * addWatcher/clearWatcher attach and detach the shared textWatcher. The watcher reports the
 * current text without commas, plus the full text captured just before the edit.
 */
package fenvolix.com.android.customView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import fenvolix.com.android.R;

public class EditTextCustom extends AppCompatEditText {
    Context context;
    AttributeSet attrs;
    View vRoot;
    Drawable drawableNormalState;
    Drawable drawableSelectorState;
    private FocusListener focusListener;
    private edittextListener listener;
    int index;

    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStyleable(attrs);
        this.context = context;
        init();

    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStyleable(attrs);
        this.attrs = attrs;
        this.context = context;
        init();
    }

    public EditTextCustom(Context context) {
        super(context);
        setupStyleable(attrs);
        this.context = context;
        init();
    }


    private void setupStyleable(AttributeSet attrs) {

    }

    private void init() {
        if (!isInEditMode()) {
            // The focus handler is installed before the drawables are loaded; it reads them only
            // on a later focus change, by which point both are set.
            initialEvent();
            setHintTextColor(getResources().getColor(R.color.greyCCCCCC));
            drawableSelectorState = getResources().getDrawable(R.drawable.bg_edittext_selector);
            drawableNormalState = getResources().getDrawable(R.drawable.bg_edittext_normal);
            // With no initial text the layout's own background stays until the first focus change.
            if(getText().toString().length() > 0){
                setBackground(drawableSelectorState);
            }
            setSingleLine(true);
            clearFocus();
        }
    }

    public void setFocusListener(FocusListener listener) {
        this.focusListener = listener;
    }

    public interface FocusListener {
        void onFocus();
    }

    public interface edittextListener {
        void onTextChange(String value, int index, String beforeTextChanged);

    }

    /**
     * The index is passed back unchanged on every report, so one listener can tell several fields
     * apart.
     */
    public void setChangeTextListener(int index, edittextListener listener) {
        this.listener = listener;
        this.index = index;
    }

    /**
     * Detaching first lets text be set in code without reporting to the listener; addWatcher
     * re-attaches it.
     */
    public void clearWatcher() {
        removeTextChangedListener(textWatcher);
    }

    public void addWatcher() {
        addTextChangedListener(textWatcher);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        // Holds the whole text as it was before the latest edit, passed to the listener as the
        // third argument.
        String beforeTextChanged = "";

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Moving the cursor to the end before each edit keeps typed input appended at the end.
            setSelection(getText().length());
            beforeTextChanged = getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (listener != null) {
                // Empty text is reported as "" together with the previous text.
                if (TextUtils.isEmpty(getText().toString())) {
                    listener.onTextChange("", index, beforeTextChanged);
                } else {
                    String value = getText().toString();
                    // Commas are dropped from the reported value only, e.g. "1,250" is reported as
                    // "1250", while beforeTextChanged keeps its commas.
                    if (value.contains(",")) {
                        value = value.replace(",", "");
                    }
                    listener.onTextChange(value, index, beforeTextChanged);
                }
            }
        }
    };

    private void initialEvent() {
        clearFocus();
        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On losing focus a filled field keeps the selected look and an empty one returns
                // to normal.
                if (!b) {
                    if (TextUtils.isEmpty(getText().toString())) {
                        setBackground(drawableNormalState);
                    } else {
                        setBackground(drawableSelectorState);
                    }
                } else {
                    // Focus gain moves the cursor to the end before notifying the focus listener.
                    if (getText() != null) {
                        setSelection(getText().length());
                    }
                    if (focusListener != null) {
                        focusListener.onFocus();
                    }
                    setBackground(drawableSelectorState);
                }
            }
        });
    }

}
