/*
 * Feeds banner images to a looping pager built on autolooppager's RecycleAdapter. The caller
 * stores a list of BannerEventModel entries with setData and a tap callback with setListener.
 * getCount reports the list size, onCreateViewHolder inflates item_banner, and onBindViewHolder
 * loads the entry's BannerFileName into the holder's ImageView through PicassoTrustAll and sends
 * taps to the callback. setData only keeps the reference and starts no refresh, so the list should
 * be in place before the pager binds items.
 */
package fenvolix.com.android.adapter;

import fenvolix.com.android.API.ApiHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wfl.autolooppager.RecycleAdapter;

import java.util.List;

import fenvolix.com.android.API.PicassoTrustAll;
import fenvolix.com.android.BaseObject.BaseOnActivity;
import fenvolix.com.android.R;
import fenvolix.com.android.model.BannerEventModel;

public class BannerAdapter extends RecycleAdapter<BannerAdapter.ViewHolder> {
    /**
     * Holds whatever list setData last passed, by reference. It stays null until then, and
     * getCount turns that into zero items.
     */
    public List<BannerEventModel> arLstBannerModel = null;

    public void setListener(onClickBannerInterface listener) {
        this.listener = listener;
    }

    private onClickBannerInterface listener = null;

    public void setData(List<BannerEventModel> arLstBannerModel) {
        this.arLstBannerModel = arLstBannerModel;
    }

    public interface onClickBannerInterface {
        public void onClickBanner(BannerEventModel mBannerModel);
    }

    @Override
    protected int getCount() {
        return this.arLstBannerModel == null ? 0 : this.arLstBannerModel.size();
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position) {
        getUrl(arLstBannerModel.get(position).BannerFileName);
        PicassoTrustAll.getInstance(BaseOnActivity.getInstance(), this.arLstBannerModel.get(position).BannerFileName, holder.ivBanner);
        // The tap handler reads the listener and the list when the tap happens, not at bind time,
        // so a listener set after binding still receives taps. The position it uses is the value
        // captured when the row was bound.
        holder.ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickBanner(arLstBannerModel.get(position));
                }
            }
        });
    }

    @Override
    protected void onRecycleViewHolder(ViewHolder holder) {

    }

    public class ViewHolder extends RecycleAdapter.ViewHolder {

        ImageView ivBanner;

        public ViewHolder(View convertView) {
            super(convertView);
            ivBanner = (ImageView) convertView.findViewById(fenvolix.com.scgpromt.R.id.ivBanner);
        }
    }

    /**
     * Builds a full image address under ApiHelper.URL + "/PromptService". Every occurrence of the
     * text "null" is removed first. A slash is then added only when the name lacks one, so
     * "img/a.jpg" and "/img/a.jpg" both become ApiHelper.URL + "/PromptService/img/a.jpg".
     */
    private String getUrl(String sPic) {
        String name = sPic;
        name = name.replace("null", "");
        // avoid a double slash when the file name already starts with one
        boolean bStartWithSlash = name.length() > 0 && name.charAt(0) == '/';
        if (bStartWithSlash != true) {
            name = ApiHelper.URL + "/PromptService/" + name;
        } else {
            name = ApiHelper.URL + "/PromptService" + name;
        }
        return name;
    }
}
