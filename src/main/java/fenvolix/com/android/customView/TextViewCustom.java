/*
 * Sets a TextView's typeface once, at construction: "topic" loads a bold font from assets,
 * "content" a regular one, and any other non-empty value applies Typeface.DEFAULT. An empty or
 * missing value keeps the inherited typeface and only logs. The whole lookup is skipped in the
 * layout editor preview.
 */
package fenvolix.com.android.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import fenvolix.com.android.R;

/**
 * TextView whose font comes from the first customTextView attribute. attrs is stored by the
 * two- and three-argument constructors.
 */
public class TextViewCustom extends TextView {
    Context context;
    AttributeSet attrs;

    public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        this.context = context;
        init();
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        this.context = context;
        init();
    }

    /**
     * attrs stays null here, so only the theme can supply the attribute and the empty branch is
     * likely.
     */
    public TextViewCustom(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            Typeface typeface = Typeface.DEFAULT;
            // Index 0 is the only entry read; the array is recycled right after reading it.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customTextView);
            String value = a.getString(0);
            a.recycle();
            if (!TextUtils.isEmpty(value)) {
                // A non-empty unknown value still reaches setTypeface with Typeface.DEFAULT,
                // replacing any typeface set by the style.
                if (value.equals("topic")) {
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DB_Sathorn_X_Bd.ttf");
                } else if (value.equals("content")) {
                    typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/DB_Sathorn_X.ttf");
                }
                setTypeface(typeface);
            } else {
                Log.e("", "isEmpty");
            }
        }
    }
}
