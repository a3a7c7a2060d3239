/*
 * Builds a dialog from the dialog_alert layout on a transparent window and routes taps on its
 * confirm and cancel text views to an onRespondListener. onCreate inflates the layout, binds the
 * title, message, confirm and cancel views and attaches their click handlers. It runs during
 * construction, either called directly or through create(), so the setters work right after
 * construction. onStart later sizes the window from the stored activity's display metrics, so
 * setActivity must be given a BaseOnActivity before the dialog is shown.
 */
package fenvolix.com.android.customView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;

public class AlertDialogCustom extends AlertDialog {
	TextView tvCancel, tvConfirm, tvMessage, tvTitle;
	View vRoot = null;
	private Activity activity;
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	private onRespondListener listener;
	private Context context;
	public AlertDialogCustom(Context context) {
		super(context, R.style.dialog_theme);
		// Calling onCreate here binds the views at once; this constructor leaves context and
		// activity unset.
		onCreate(null);
	}

	/**
	 * Reads the display width in pixels through the window manager, falling back to 800 when the
	 * activity or its window manager is null.
	 */
	public static int getScreenWidth(Activity activity) {
		Point size = new Point();
		if(activity != null)
		{
			if(activity.getWindowManager() != null)
				activity.getWindowManager().getDefaultDisplay().getSize(size);
			else
				size.x = 800;
		}
		else
			size.x = 800;
		return size.x;
	}

	public interface onRespondListener {
		void onConfirm();

		void onCancel();
	}

	public AlertDialogCustom(Context context, Activity activity, onRespondListener listener) {
		super(context, R.style.dialog_theme);
		this.context = context;
		// create() dispatches onCreate, so the views and click handlers exist before the listener
		// and activity are stored.
		create();
		setActivity(activity);
		this.listener = listener;
	}

	public AlertDialogCustom(String title, String message,Context context, onRespondListener listener) {
		super(context);
		this.context = context;
		// create() must come first: setMessage and setTitle silently do nothing while their views
		// are still null.
		create();
		setMessage(message);
		setTitle(title);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		init();
		initialEvent();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Casting to int truncates. On a 1080x1920 phone this gives 864 by 960 pixels.
		int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
		int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.5);
		// Tablets get 60% of each side instead, e.g. 960 by 1536 on a 1600x2560 screen.
		if(((BaseOnActivity)activity).isTablet()){
			width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.6);
			height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.6);
			getWindow().setLayout(width, height);
		}else{
			getWindow().setLayout(width, height);
		}
	}

	public void setListener(onRespondListener listener) {
		this.listener = listener;
	}

	private void init() {
		tvConfirm = (TextView) findViewById(R.id.tvConfirm);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvTitle = (TextView) findViewById(fenvolix.com.scgpromt.R.id.tvTitle);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
	}

	/**
	 * Takes a String, so String calls resolve here rather than to the dialog's own setTitle.
	 */
	public void setTitle(String message) {
		if (tvTitle != null) {
			tvTitle.setText(message);
			tvTitle.invalidate();
		}
	}

	public void setMessage(String message) {
		if (tvMessage != null) {
			tvMessage.setText(message);
			tvMessage.invalidate();
		}
	}

	/**
	 * Unlike the title and message setters, this one has no null check.
	 */
	public void setTextPositive(String message) {
		tvConfirm.setText(message);
	}

	public void setTextNegative(String message){
		tvCancel.setText(message);
	}


	private void initialEvent() {
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener, a tap does nothing, not even dismiss. Dismissing before the
				// callback lets the callback open another dialog.
				if (listener != null) {
					dismiss();
					listener.onConfirm();
				}
			}
		});
		try {
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					if (listener != null) {
						dismiss();
						listener.onCancel();
					}
				}
			});
		} catch (Exception e) {
			Log.e("", e.toString() + "");
		}
	}

	/**
	 * These getters expose the bound views for extra styling after construction.
	 */
	public TextView getTvCancel() {
		return tvCancel;
	}

	public TextView getTvConfirm() {
		return tvConfirm;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getTvMessage() {
		return tvMessage;
	}
}
