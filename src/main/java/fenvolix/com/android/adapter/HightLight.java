/*
 * Adapts a list of strings for a Spinner. Its drop-down rows use a layout picked by the gravity
 * setting and mark the spinner's current selection with a dark grey background and white text. The
 * spinner passed in is read on every drop-down bind to find that selection. The context must be an
 * Activity, because it is cast to one for its inflater and resources.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenvolix.com.android.R;

public class HightLight extends ArrayAdapter<String> {
    Activity activity;
    List<String> arLstData;
    Spinner spinner;
    public static int GRAVITY_LEFT = 1;
    public static int GRAVITY_CENTER = 2;
    public static int GRAVITY_RIGHT = 0;
    private int gravity = GRAVITY_LEFT;

    public HightLight(Context context, int resource, ArrayList<String> objects, Spinner spinner) {
        super(context, resource, objects);
        this.activity = (Activity) context;
        this.spinner = spinner;

        if (objects != null)
            arLstData = objects;
    }

    public HightLight(Context context, int resource, String[] objects, Spinner spinner) {
        super(context, resource, objects);
        this.activity = (Activity) context;
        this.spinner = spinner;

        if (objects != null)
            arLstData = Arrays.asList(objects);
    }

    public HightLight(Context context, int resource, String[] objects, Spinner spinner, int gravity) {
        super(context, resource, objects);
        this.activity = (Activity) context;
        this.spinner = spinner;

        if (objects != null)
            arLstData = Arrays.asList(objects);
        this.gravity = gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Any gravity other than LEFT or CENTER picks the right-aligned layout. Padding is zeroed
        // only for exactly GRAVITY_RIGHT, so gravity 5 gets the right layout with its padding
        // kept.
        int layout = 0;
        LayoutInflater inflater = activity.getLayoutInflater();
        if (gravity == GRAVITY_LEFT) {
            layout = R.layout.spinner_item_bg_tranparent;
        } else if (gravity == GRAVITY_CENTER) {
            layout = R.layout.spinner_item_textview_center;
        } else {
            layout = R.layout.spinner_item_textview_right;
        }
        // A new row is inflated on each call instead of reusing convertView, so colours set on the
        // highlighted row never carry over to other rows.
        View row = inflater.inflate(layout, null);
        TextView tv = (TextView) row.findViewById(android.R.id.text1);
        tv.setText(arLstData.get(position));

        // highlight the currently selected entry
        if (position == spinner.getSelectedItemPosition()) {
            row.setBackgroundColor(activity.getResources().getColor(R.color.dark_grey));
            tv.setTextColor(activity.getResources().getColor(R.color.white));
        }
        if (gravity == GRAVITY_RIGHT) {
            // Left and right padding drop to zero, while top and bottom stay as the layout set
            // them.
            row.setPadding(0, row.getPaddingTop(), 0, row.getPaddingBottom());
        }
        return row;
    }
}
