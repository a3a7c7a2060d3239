package fenvolix.com.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import fenvolix.com.android.R;

/**
 * String adapter for the logistic type spinner. The context must be an Activity because it is
 * cast.
 */
public class TypeLogisticAdapter extends ArrayAdapter<String> {

    Activity activity;
    List<String> arLstData;
    Spinner spinner;

    public TypeLogisticAdapter(Context context, int textViewResourceId,
                               String[] objects, Spinner spinner) {
        super(context, textViewResourceId, objects);
        activity = (Activity) context;
        this.spinner = spinner;
        this.arLstData = Arrays.asList(objects);
    }

    /**
     * A new row is inflated for every position, convertView is ignored, and no item text is bound.
     * Inflating with a null parent drops the root's layout params.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflator = activity.getLayoutInflater();
        View mView = inflator.inflate(R.layout.dialog_type_logistic, null);


        return mView;
    }
}
