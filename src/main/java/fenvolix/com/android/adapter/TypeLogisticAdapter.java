/*
 * Adapts a fixed String array of logistic options for a `Spinner`, using the given row layout for
 * each item and default drop-down rows. It also keeps the context as an `Activity`, the spinner,
 * and a list view of the array.
 */
package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;


public class TypeLogisticAdapter extends ArrayAdapter<String> {

    Activity activity;
    List<String> arLstData;
    Spinner spinner;

    public TypeLogisticAdapter(Context context, int textViewResourceId,
                               String[] objects, Spinner spinner) {
        super(context, textViewResourceId, objects);
        // The context is cast, so passing a non-Activity context throws `ClassCastException` here.
        activity = (Activity) context;
        this.spinner = spinner;
        // `Arrays.asList` returns a fixed-size list backed by `objects`, so writes to the array
        // are visible through it.
        this.arLstData = Arrays.asList(objects);
    }

    /**
     * The returned row comes from the base adapter, which reuses convertView and binds the item
     * text.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return super.getDropDownView(position, convertView, parent);
    }
}
