package inappmessage;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.ralnoro.mkt.mobile.sdk.domain.PushData;

import sas.mobile.util.DisplayUtils;

/**
 * Basic view used to render IAM in non fragment based apps. The {@link MobileMessageHandler} adds the
 * <code>InAppContainer</code> to the current activity when the IAM is to be displayed; the container
 * removes itself from its parent when it is closed or acted on.
 * inAppView展示的父容器InAppContainer，继承自DimmedOverlayLayout
 */
public class InAppContainer extends DimmedOverlayLayout implements InAppView.ActionListener {

	/**
	 * Every container carries this tag.
	 */
	public static final Object TAG_NON_FRAGMENT_WRAPPER = InAppContainer.class.getName() + ".TAG_NON_FRAGMENT_WRAPPER";

	private InAppView.ActionListener listener;
	private PushData pushData;
	private String graphicPath;

	/**
	 * Initializes the IAM view container and adds the InAppView matching the message template as
	 * a child view that will be responsible for rendering the IAM.
	 * @param context -- the current activity context.
	 * @param pushData -- {@link PushData} for the IAM message.
	 * @param graphicPath -- local path of the downloaded message graphic.
	 */
	public InAppContainer(Activity context, PushData pushData, String graphicPath) {
		super(context);

		// Returning true consumes BACK so the activity does not also handle it; the base class
		// makes the container focusable for this.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				if (i == android.view.KeyEvent.KEYCODE_BACK) {
					close();
					return true;
				}
				return false;
			}
		});

		// The handler stores this generated id to find the container again.
		setId(View.generateViewId());
		setTag(TAG_NON_FRAGMENT_WRAPPER);

		InAppView inAppView = null;

		this.pushData = pushData;
		this.graphicPath = graphicPath;

		// get in-app
		if ("creative.mobileInAppMessage.large"
				.equals(pushData.template)) {
			// The large template gets a fixed 320x480 dp view in portrait, swapped to 480x320 dp
			// in landscape, centered in the overlay.
			inAppView = new LargeInAppView(context, pushData, graphicPath);
			RelativeLayout.LayoutParams params = null;
			if (context.getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_PORTRAIT) {
				params =	new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context,320), DisplayUtils.dpToPx(context,480));
			} else {
				params =	new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context,480), DisplayUtils.dpToPx(context,320));
			}
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			inAppView.setLayoutParams(params);
		} else if ("creative.mobileInAppMessage.small"
				.equals(pushData.template)) {
			inAppView = new PushMessageView(context, pushData, graphicPath);
			RelativeLayout.LayoutParams params =	new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context,360), DisplayUtils.dpToPx(context,76));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		// interaction listener (close / button / etc)
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});

		// An unknown template leaves an empty dimmed overlay that still closes on click or BACK.
		if (inAppView != null) {
			// add listener to listen for interactions on the in-app message
			inAppView.setInAppActionListener(this);
			// add in-app as a child view
			addView(inAppView);
		}
	}

	/**
	 * Removes the view from the parent view group. Used by {@link InAppContainer#close()} and the listener callbacks
	 * to remove the <code>InAppContainer</code> and any child views associated with it.
	 */
	private void removeSelf() {
		// After the first removal the parent is null, so repeat calls change nothing.
		ViewParent p = getParent();
		if (p instanceof ViewGroup) {
			((ViewGroup)p).removeView(this);
		}
	}

	/**
	 * Removes the <code>InAppContainer</code> from the activity in which the IAM is being displayed
	 * and notifies the listener of the dismissal.
	 */
	public void close() {
		// The view is removed before the listener is notified; the handler then records the
		// dismissal and resets to IDLE.
		removeSelf();
		if(listener != null){
			listener.onDismissed();
		}
	}

	/**
	 * Implementation of {@link InAppView.ActionListener}.
	 */
	@Override
	public void onDismissed() {
		removeSelf();
		if(listener != null) {
			listener.onDismissed();
		}
	}

	/**
	 * Implementation of {@link InAppView.ActionListener}. Removes the container and passes the action
	 * on to the listener.
	 * @param source -- the {@link InAppView} that was acted on.
	 * @param eventName -- event name to use for the event that's collected.
	 * @param actionUrl -- URL that is associated with the action.
	 */
	@Override
	public void onInAppAction(InAppView source, String eventName, String actionUrl) {
		// The container removes itself before forwarding, so the handler never has to remove it
		// after an action.
		removeSelf();
		if(listener != null) {
			listener.onInAppAction(source, eventName, actionUrl);
		}
	}

	/**
	 * Sets the {@link InAppView.ActionListener} that receives the dismiss and action callbacks,
	 * usually the {@link MobileMessageHandler}.
	 * @param listener
	 */
	public void setInAppActionListener(InAppView.ActionListener listener) {
		this.listener = listener;
	}
}
