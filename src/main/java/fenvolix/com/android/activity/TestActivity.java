/*
 * Shows a test layout with two InputFieldView fields and a button, where pressing the button calls
 * showError on the edtName field.
 */
package fenvolix.com.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.customView.InputFieldView;

public class TestActivity extends BaseOnActivity {
    InputFieldView edtName;
    InputFieldView edtLastName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // These casts fail at runtime if the ids in activity_test refer to views of another type.
        edtName = (InputFieldView)findViewById(R.id.edtName);
        edtLastName = (InputFieldView)findViewById(R.id.edtLastName);
        Button btnLogin = (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtName.showError();
            }
        });
    }
}
