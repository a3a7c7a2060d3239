/*
 * A TextView that takes its default look from the theme attribute textFieldStyle when it is
 * inflated from layout XML.
 */
package fenvolix.com.android.BaseObject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fenvolix.com.android.R;

public class TextField  extends TextView {
    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.textFieldStyle);
    }
}
