// Stand-in for the unserved library com.crystal.crystalrangeseekbar (no registry here serves it),
// written from its callers in this app (activity/SearchProductActivity): only the members they call.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {

    void valueChanged(Number minValue, Number maxValue);
}
