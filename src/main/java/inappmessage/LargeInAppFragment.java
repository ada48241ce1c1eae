/*
 * Takes the shade view built by the parent fragment and clears its children. It rebuilds the
 * message from the "push_data" JSON argument and the graphic path in "bmp_parcel", then centres a
 * LargeInAppView of fixed size in the shade.
 */
package inappmessage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;

import sas.mobile.collector.JsonMapper;
import sas.mobile.util.DisplayUtils;

/** Shows the large message, centred over the dimmed shade, in the small message's fragment. */
public class LargeInAppFragment extends InAppMessageFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup shade = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        shade.removeAllViews();
        PushData pushData = (PushData) new JsonMapper().fromJson(getArguments().getString("push_data"), PushData.class);
        LargeInAppView view = new LargeInAppView(requireActivity(), pushData, getArguments().getString("bmp_parcel"));
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The size is 320 by 480 dp in portrait and 480 by 320 dp otherwise. RelativeLayout params
        // are used, so the centring rule needs the shade to be a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dpToPx(requireContext(), portrait ? 320 : 480), DisplayUtils.dpToPx(requireContext(), portrait ? 480 : 320));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);
        // The fragment itself receives the view's close and action reports.
        view.setInAppActionListener(this);
        shade.addView(view);
        return shade;
    }
}
