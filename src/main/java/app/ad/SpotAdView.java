/*
 * Shows an ad spot in two steps: load runs an AdRedirectTask for the spot id, then onRedirectReady
 * loads the returned URL, with the extra parameters Base64-encoded, on the UI thread. parseContent
 * scans the loaded HTML with DataTagParser for creative, task and rec-group ids, and succeeds only
 * when creative and task ids are both present. An internal AdDelegate installed at construction
 * tracks collector events and forwards each callback to the delegate a client sets.
 */
package app.ad;

import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Base64;
import android.view.View;

import app.task.AdRedirectTask;
import sas.mobile.util.Logger;


import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.AdDelegate;
import com.ralnoro.ia.android.sdk.AdUrl;
import com.ralnoro.ia.android.sdk.AdView;
import com.ralnoro.ia.android.sdk.BrowserActivity;
import com.ralnoro.ia.android.sdk.ContentResult;

import sdk.http.ApiException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

public abstract class SpotAdView extends AdView implements AdRedirectTask.RedirectListener
{
	/**
	 * Shared by all instances. It is null until the first lookup, then records whether
	 * BrowserActivity is declared for the app.
	 */
	private static Boolean activityRegistered;
	private final String logTag = SpotAdView.class.getSimpleName();

	private boolean isVisible = true;
	private boolean isWindowVisible = true;
	private String spotId = null;
	private String creativeId = null;
	private String taskId = null;
	private String recGroup = null;
	/**
	 * Set by load. onRedirectReady replaces each value in this same map with its encoded form, so
	 * the caller's map is changed.
	 */
	private Map extraParams = null;
	private AdDelegate internalDelegate = null;
	private AdDelegate clientDelegate = null;
	/**
	 * Set in onError and cleared by load and by a successful parseContent. While it is set, clicks
	 * are not tracked.
	 */
	private boolean adLoadFailed = false;

	public SpotAdView(Context context)
	{
		super(context);
		setupIADelegate(context);
	}

	/**
	 * Null ids become empty strings, and rec_group is added only when it is non-empty. A new map
	 * is built on each call, so callers may add their own keys.
	 */
	private Map<String, String> getEventAttributes()
	{
		Map<String, String> attributes = new HashMap<>(3);
		attributes.put("spot_id", Objects.toString(spotId, ""));
		attributes.put("task_id", Objects.toString(taskId, ""));
		attributes.put("creative_id", Objects.toString(creativeId, ""));
		if (recGroup != null && !recGroup.isEmpty())
		{
			attributes.put("rec_group", recGroup);
		}

		return attributes;
	}

	private void trackEvent(String eventName, Map attributes)
	{
		Collector.getInstance().addAppEventWithAttributes(eventName, attributes);
	}

	/**
	 * The package lookup runs only for the first instance; later views reuse the static result.
	 */
	private void setupIADelegate(final Context context)
	{
		if (activityRegistered == null)
		{
			try
			{
				ComponentName cm = new ComponentName(context, BrowserActivity.class);
				PackageManager pm = context.getPackageManager();
				pm.getActivityInfo(cm, 0);
				activityRegistered = true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Logger.warn(logTag, BrowserActivity.class.getSimpleName()
						+ " activity is not registered, defaulting to external browser for click through.");
				activityRegistered = false;
			}
		}

		// If the BrowserActivity is not registered, click-throughs open in the external browser.
		setActionInBrowser(!activityRegistered);
		// Notification callbacks track their event, then call the client before the base
		// behaviour. The should* callbacks ask the base first and consult the client only when the
		// base allows, so the client can only turn a yes into a no.
		super.setDelegate(internalDelegate = new AdDelegate()
		{
			@Override
			public void onShown(AbstractAd ad)
			{
				if (clientDelegate != null)
				{
					clientDelegate.onShown(ad);
				}

				super.onShown(ad);
			}

			@Override
			public void onClosed(AbstractAd ad)
			{
				if (clientDelegate != null)
				{
					clientDelegate.onClosed(ad);
				}

				super.onClosed(ad);
			}

			@Override
			public void onNoAd(AbstractAd ad)
			{
				Logger.debug(logTag, "Default Ad loaded: " + spotId);
				trackEvent("spot_default_delivered", getEventAttributes());
				if (clientDelegate != null)
				{
					clientDelegate.onNoAd(ad);
				}

				super.onNoAd(ad);
			}

			@Override
			public void onExpanded(AbstractAd ad)
			{
				if (clientDelegate != null)
				{
					clientDelegate.onExpanded(ad);
				}

				super.onExpanded(ad);
			}

			@Override
			public void onError(AbstractAd ad, int errorCode, String reason, String context)
			{
				Logger.debug(logTag, "Ad Load failed: " + spotId);
				adLoadFailed = true;
				Map attribs = getEventAttributes();
				// Only these exact code and reason pairs get an errorCode attribute; for example,
				// code 2 with noExpectedTags means a missing creative or task id. Other pairs are
				// tracked without one.
				if (errorCode == 1 && reason != null && reason.equals("noHtmlContent"))
				{
					attribs.put("errorCode", "No HTML content");
				}
				else if (errorCode == 2 && reason != null && reason.equals("noExpectedTags"))
				{
					attribs.put("errorCode", "no creative_id and/or task_id");
				}
				else if (errorCode == 3 && reason != null && reason.equals("contentParseFailure"))
				{
					attribs.put("errorCode", "Html contains invalid tags");
				}

				trackEvent("spot_failed", attribs);
				if (clientDelegate != null)
				{
					clientDelegate.onError(ad, errorCode, reason, context);
				}

				super.onError(ad, errorCode, reason, context);
			}

			@Override
			public void onLoaded(AbstractAd ad)
			{
				Logger.debug(logTag, "Ad loaded: " + spotId);
				trackEvent("spot_change", getEventAttributes());
				trackEvent("spot_viewable", getEventAttributes());
				if (clientDelegate != null)
				{
					clientDelegate.onLoaded(ad);
				}

				super.onLoaded(ad);
			}

			@Override
			public void onCollapsed(AbstractAd ad)
			{
				if (clientDelegate != null)
				{
					clientDelegate.onCollapsed(ad);
				}

				super.onCollapsed(ad);
			}

			@Override
			public boolean shouldOverrideUrl(AbstractAd ad, String url)
			{
				// Clicks after a failed load are not tracked, but the URL still passes through the
				// delegate chain.
				if (!adLoadFailed)
				{
					Map ats = getEventAttributes();
					ats.put("uri", url);
					trackEvent("spot_clicked", ats);
				}

				boolean ret = super.shouldOverrideUrl(ad, url);
				if (clientDelegate != null && ret)
				{
					ret = clientDelegate.shouldOverrideUrl(ad, url);
				}

				return ret;
			}

			@Override
			public boolean shouldClose(AbstractAd ad)
			{
				boolean ret = super.shouldClose(ad);
				if (clientDelegate != null && ret)
				{
					ret = clientDelegate.shouldClose(ad);
				}

				return ret;
			}

			@Override
			public boolean shouldOpenUrl(AbstractAd ad, String url)
			{
				boolean ret = super.shouldOpenUrl(ad, url);
				if (clientDelegate != null && ret)
				{
					ret = clientDelegate.shouldOpenUrl(ad, url);
				}

				return ret;
			}

			@Override
			public boolean shouldResize(AbstractAd ad, Rect newRect)
			{
				boolean ret = super.shouldResize(ad, newRect);
				if (clientDelegate != null && ret)
				{
					ret = clientDelegate.shouldResize(ad, newRect);
				}

				return ret;
			}
		});
	}

	@Override
	public void onRedirectReady(String redir)
	{
		Logger.debug(logTag, "Loading ad redirect: " + redir);

		// A null or blank redirect is reported as error code 0 through the delegate held by the
		// base view, and nothing is loaded.
		if (redir == null || redir.trim().length() == 0)
		{
			((AdDelegate) delegateRef.get()).onError(this, 0, "Invalid Ad Redirect.", null);
			return;
		}

		try
		{
			// Encode parameters to Base64
			if (extraParams != null)
			{
				// Each value is replaced under its existing key, so no entries are added during
				// iteration. Values must be Strings.
				for (Iterator e = extraParams.entrySet().iterator(); e.hasNext();)
				{
					Entry entry = (Entry) e.next();
					String value = (String) entry.getValue();
					String coded = Base64.encodeToString(value.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
					// Swaps the two Base64 characters that are not URL-safe: "hi?" encodes to
					// "aGk/" and is sent as "aGk-".
					coded = coded.replace('/', '-').replace('+', '.');
					extraParams.put(entry.getKey(), coded);
				}
			}
			
			// Load content on main thread
			final AdUrl adUrl = new AdUrl(redir, extraParams);
			// loadUrl runs on the parent activity's UI thread, and its exceptions are routed to
			// onRedirectFailed like a failed redirect fetch.
			getParentActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						loadUrl(adUrl);
					}
					catch (Exception e)
					{
						onRedirectFailed(new ApiException(e));
					}
				}
			});
		}
		catch (IOException e)
		{
			onRedirectFailed(new ApiException(e));
		}
	}

	@Override
	public void onRedirectFailed(ApiException exception)
	{
		Logger.exception(exception, logTag, "Error fetching ad redirect: " + exception.getLocalizedMessage());
		Map<String, String> attribs = getEventAttributes();
		// A 404 means the spot id is unknown; any other code gets the generic reason. The internal
		// delegate is bypassed, so adLoadFailed is not set here.
		if (exception.getError().getCode() == 404)
		{
			// The client hears the failure; the event below is its one spot_failed.
			if (clientDelegate != null)
			{
				clientDelegate.onError(this, 0, "Spot Not Found", null);
			}
			attribs.put("errorCode", "Spot Not Found");
			trackEvent("spot_failed", attribs);
		}
		else
		{
			// The client hears the failure; the event below is its one spot_failed.
			if (clientDelegate != null)
			{
				clientDelegate.onError(this, 0, "Unable to load spot", null);
			}
			attribs.put("errorCode", "Unable to load spot");
			trackEvent("spot_failed", attribs);
		}
	}

	@Override
	protected ContentResult parseContent(String adContent)
	{
		ContentResult result = null;
		Logger.debug(logTag, "Processing Ad content: %s", adContent);

		// Null or empty HTML is rejected before parsing and leaves the ids unchanged.
		if (adContent == null || adContent.isEmpty())
		{
			return ContentResult.noHtmlContent;
		}

		DataTagParser dataTagParser = new DataTagParser();
		List<DataTagParser.DataTag> dataTags = (List<DataTagParser.DataTag>) dataTagParser.parseDataTags(adContent);
		// If several tags carry the same attribute, the last one wins. Attributes a tag lacks keep
		// earlier values.
		for (DataTagParser.DataTag dataTag : dataTags)
		{
			for (Iterator entries = dataTag.attributes.entrySet().iterator(); entries.hasNext();)
			{
				Entry entry = (Entry) entries.next();
				Logger.debug(logTag, "Data tag attribute: " + entry.getKey() + "=" + entry.getValue());
			}

			String creative = (String) dataTag.attributes.get("data-creativeid");
			if (creative != null)
			{
				creativeId = creative;
			}

			String lTaskId = (String) dataTag.attributes.get("data-taskid");
			if (lTaskId != null)
			{
				taskId = lTaskId;
			}

			String lRecGroup = (String) dataTag.attributes.get("data-recgroup");
			if (lRecGroup != null)
			{
				recGroup = lRecGroup;
			}
		}

		// Rec group is optional. A page with only data-creativeid yields noExpectedTags.
		if (creativeId == null || creativeId.isEmpty() || taskId == null || taskId.isEmpty())
		{
			result = ContentResult.noExpectedTags;
		}
		else
		{
			adLoadFailed = false;
			result = ContentResult.success;
		}

		return result;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		isWindowVisible = (visibility == View.VISIBLE);
	}

	/**
	 * If the collector is not initialized, nothing is requested and the previous spot id,
	 * parameters and ids remain; adLoadFailed is still cleared.
	 */
	public void load(String spotId, Map extraParams)
	{
		Logger.trace("SASCollectorAd.load", spotId, extraParams);
		adLoadFailed = false;
		if (!Collector.getInstance().isInitialized())
		{
			Logger.info(logTag, "SASCollector is not initialized, unable to load spot.");
		}
		else
		{
			this.spotId = spotId;
			this.extraParams = extraParams;
			// Ids are reset first, so spot_requested carries only the spot id and parseContent
			// fills them afresh.
			creativeId = null;
			taskId = null;
			recGroup = null;
			trackEvent("spot_requested", getEventAttributes());
			SASCollectorImpl.getSharedCollector().getTaskExecutor().executeOrDefer(new AdRedirectTask(this.spotId, this), true);
		}
	}

	@Override
	public void setDelegate(AdDelegate delegate)
	{
		// Stores the client delegate without replacing the internal one, so event tracking stays
		// in the chain.
		clientDelegate = delegate;
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		isVisible = (visibility == View.VISIBLE);
	}
}
