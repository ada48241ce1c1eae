/*
 * Hosts an in-app push message as a full-screen dimmed overlay fragment. showIn adds it over the
 * activity content under a fixed tag and back-stack entry and keeps the commit id. onCreateView
 * builds the shade and a PushMessageView from the JSON and graphic path in the fragment's
 * arguments. Action clicks, the view's close callback and shade taps each notify the listener and
 * then remove the fragment, setting dismissing so onDetach does not report a second close. A
 * detach by any other route, such as back navigation, reports the close there instead.
 */
package inappmessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;

import sas.mobile.collector.JsonMapper;

import sas.mobile.util.Logger;

public class InAppMessageFragment extends Fragment implements InAppFragment, InAppView.ActionListener
{
    private static final String logTag = "m";

    private PushMessageView messageView;
    private PushData pushData;
    /**
     * Id returned by the commit in showIn; removeFragment pops the back stack down to and
     * including this entry, so showIn must run before any removal.
     */
    private int transactionId;
    private ActionListener listener;

    public static final Object shadeTag = InAppMessageFragment.class.getName() + ".TAG_SHADE";

    private boolean dismissing = false;

    private void removeFragment()
    {
        // While this is set, onDetach does not send its own onClosed. It stays set, because the
        // removal is committed later and this fragment is not shown again.
        dismissing = true;

        // The lookup uses the tag given in showIn rather than this, so whichever fragment
        // currently holds that tag is the one removed.
        Fragment fragmentToRemove = getFragmentManager().findFragmentByTag("sas.mobile.message.tag");

        if (fragmentToRemove != null)
        {
            Logger.debug(logTag, "Removing fragment.");

            getFragmentManager().beginTransaction().remove(fragmentToRemove).commit();
            // Popping inclusively also drops the back-stack entry added in showIn, so a later back
            // press does not replay the add.
            getFragmentManager().popBackStack(transactionId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        else
        {
            Logger.warn(logTag, "Fragment not found.");
        }

    }

    @Override
    public void onClosed()
    {
        if (this.listener != null)
        {
            this.listener.onClosed();
        }

        removeFragment();
    }

    @Override
    public void showIn(FragmentManager fragmentManager)
    {
        transactionId = fragmentManager.beginTransaction()
                .add(android.R.id.content, this, "sas.mobile.message.tag")
                .addToBackStack("In-App Message").commit();
    }

    @Override
    public void setListener(ActionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onActionClicked(InAppView view, String event, String link)
    {
        // The listener hears of the action before the fragment is removed.
        if (this.listener != null) this.listener.onActionClicked(view, event, link);
        removeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        JsonMapper mapper = new JsonMapper();

        DimmedOverlayLayout shade = new DimmedOverlayLayout(getContext());

        shade.setTag(shadeTag);
        shade.setClickable(true);
        shade.setFocusable(true);
        shade.setFocusableInTouchMode(true);

        RelativeLayout.LayoutParams lpm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shade.setLayoutParams(lpm);

        // Requires arguments holding a PushData JSON string under push_data and a graphic path
        // under bmp_parcel; without arguments getArguments() returns null and this line throws.
        this.pushData = (PushData) mapper.fromJson(getArguments().getString("push_data"), PushData.class);

        String graphicPath = getArguments().getString("bmp_parcel");

        this.messageView = new PushMessageView(getContext(), this.pushData, graphicPath);

        messageView.setInAppActionListener(this);

        shade.addView(messageView);

        shade.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                Logger.debug(logTag, "Shade touch!");

                // Only the finger lift closes the message; returning false leaves the event to the
                // clickable shade's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    onShadeTouched();
                }

                return false;
            }
        });

        return shade;
    }

    @Override
    public void onDetach()
    {
        // If the fragment is not removed by one of our specific callbacks, then
        // just send the close.
        if (!dismissing && this.listener != null) this.listener.onClosed();
        super.onDetach();

    }

    @Override
    public void onShadeTouched()
    {
        if (this.listener != null) this.listener.onClosed();
        removeFragment();
    }
}
