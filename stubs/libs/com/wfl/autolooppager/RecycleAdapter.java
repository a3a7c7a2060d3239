// Stand-in for the unserved library com.wfl.autolooppager (no registry here serves it), written from
// its only caller in this app (adapter/BannerAdapter, itself used nowhere): only the members it uses.
package com.wfl.autolooppager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of the library's looping pager, which creates, binds and recycles view holders through
 * these methods. It is not a PagerAdapter itself: the caller overrides getCount() as protected, which
 * PagerAdapter's public getCount() would not allow. The pager is not used by the app, so it is not
 * written here.
 */
public abstract class RecycleAdapter<VH extends RecycleAdapter.ViewHolder> {

    protected abstract int getCount();

    protected abstract VH onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(VH holder, int position);

    protected abstract void onRecycleViewHolder(VH holder);

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
