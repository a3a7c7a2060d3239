/*
 * Inflates layout_editext into this LinearLayout as a topic label, an EditTextCustom input and an
 * error label. setupStyleable reads the input type, hint and error text from the InputFieldView
 * styleable before init inflates the views and applies them. init also uses the Done IME action,
 * optional password masking, and listeners for text, keys and focus. showError and showNormal
 * switch between the error look and the normal look, and typing while the error label is visible
 * switches back to normal by itself. The topic label starts hidden and is shown only through
 * setTopicText with non-empty text.
 */
package fenvolix.com.android.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenvolix.com.android.R;

public class InputFieldView extends LinearLayout {
    TextView tvTopic, tvError;
    EditTextCustom edtInput;
    String topicText = "";
    String errorText = "";
    String hintText = "";
    String inputTypeEditText = "";
    View vRoot;
    boolean isError = false;
    Context context;
    AttributeSet attrs;

    public InputFieldView(Context context) {
        super(context);
        // The attrs field is still null here, so setupStyleable reads nothing and all texts stay
        // empty.
        setupStyleable(attrs);
        this.context = context;
        init();
    }

    public InputFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStyleable(attrs);
        this.attrs = attrs;
        this.context = context;
        init();
    }

    public InputFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attrs is not stored by this constructor, so the raw namespace reads in init are skipped;
        // the styleable values still apply.
        setupStyleable(attrs);
        this.context = context;
        init();
    }

    private void setupStyleable(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.InputFieldView);
            // Indices follow the InputFieldView styleable's entry order; an unset attribute yields
            // null.
            inputTypeEditText = a.getString(2);
            hintText = a.getString(1);
            errorText = a.getString(0);
            a.recycle();
        }
    }

    private void init() {
        if (!isInEditMode()) {
            inflate(getContext(), R.layout.layout_editext, this);
            tvTopic = (TextView) findViewById(R.id.tvTopic);
            edtInput = (EditTextCustom) findViewById(R.id.edtInput);
            tvError = (TextView) findViewById(R.id.tvError);
            // The Done action closes the keyboard rather than moving to the next field.
            edtInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            if (!TextUtils.isEmpty(inputTypeEditText)) {
                // Only "textPassword" changes the input type; any other value leaves the layout's
                // setting.
                if (inputTypeEditText.equals("textPassword")) {
                    // Setting the password variation switches the view to a monospace typeface, so
                    // the current typeface is saved and set again afterwards.
                    final Typeface typeface = edtInput.getTypeface();
                    edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    edtInput.setTypeface(typeface);
                }
            }
            // These raw reads replace the styleable hint and error only when set. They give null
            // when the attribute is not set under this namespace.
            if (attrs != null) {
                String rawHint = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.martroutine.android.example",
                        "hintText");
                String rawError = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.martroutine.android.example",
                        "errorText");
                if (rawHint != null) hintText = rawHint;
                if (rawError != null) errorText = rawError;
            }
            // A null hint or error simply leaves that text empty.
            edtInput.setHint(hintText);
            tvError.setText(errorText);
            initialEvent();
        }
    }

    private void initialEvent() {
        // Initial visibility is decided here, while topicText is still empty. setTopicText
        // updates the label's text and visibility.
        if (TextUtils.isEmpty(topicText)) {
            tvTopic.setVisibility(GONE);
        } else {
            tvTopic.setVisibility(VISIBLE);
        }

        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable editable) {
                // Only a visible error label triggers this, so the first edit after showError
                // restores the normal drawable and colour and hides the label.
                if (tvError.getVisibility() == VISIBLE) {
                    showNormal();
                }
            }
        });

        // Every path returns false, so all keys, Enter included, go on to the edit text's default
        // handling.
        edtInput.setOnKeyListener(new OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return false;
                } else if(event.getAction() == KeyEvent.ACTION_DOWN){
                    event.getKeyCode();
                }
                return false;
            }
        });

        // A view keeps only one focus listener, so this replaces the one EditTextCustom installs.
        // Its cursor move and FocusListener callback no longer run for this field.
        edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (TextUtils.isEmpty(edtInput.getText().toString())) {
                        edtInput.setBackground(getResources().getDrawable(R.drawable.bg_edittext_normal));
                    } else {
                        edtInput.setBackground(getResources().getDrawable(R.drawable.bg_edittext_selector));
                    }
                } else {
                    edtInput.setBackground(getResources().getDrawable(R.drawable.bg_edittext_selector));
                }
            }
        });
    }

    /**
     * The error look lasts until the text changes or showNormal is called.
     */
    public void showError() {
        edtInput.setBackground(getResources().getDrawable(R.drawable.bg_edittext_error));
        edtInput.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvError.setVisibility(VISIBLE);
    }

    public void showNormal() {
        // The next focus change replaces this background with the normal or selected drawable.
        edtInput.setBackground(getResources().getDrawable(R.drawable.edittext_selector_state));
        edtInput.setTextColor(getResources().getColor(R.color.black50));
        tvError.setVisibility(GONE);
    }

    /**
     * Hides only the label; the error background and text colour stay.
     */
    public void hideError() {
        tvError.setVisibility(GONE);
    }

    /**
     * Visibility follows the new text, e.g. "" hides the label again.
     */
    public void setTopicText(String topic) {
        this.topicText = topic;
        tvTopic.setText(topic);
        tvTopic.setVisibility(TextUtils.isEmpty(topic) ? GONE : VISIBLE);
    }

    /**
     * Reads the label rather than the topicText field.
     */
    public String getTopicText() {
        return tvTopic.getText().toString();
    }

    public void setHintText(String hint) {
        this.hintText = hint;
        edtInput.setHint(hint);
    }

    /**
     * Reads the hint back from the input, returning null when none is set.
     */
    public String getHintText() {
        CharSequence hint = edtInput.getHint();
        return hint == null ? null : hint.toString();
    }

    /**
     * Changes only the text; showError makes the label visible.
     */
    public void setErrorText(String error) {
        this.errorText = error;
        tvError.setText(error);
    }

    public EditTextCustom getEditText() {
        return edtInput;
    }

    public TextView getTextView() {
        return tvTopic;
    }

    public String getErrorText() {
        return tvError.getText().toString();
    }
}
