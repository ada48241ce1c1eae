package inappmessage;

import android.content.Intent;

/**
 * Entry point for a custom handler to interact with the library.
 */
public interface MessagingDelegate {

    /**
     * Tells onAction where the link came from; MobileMessageHandler passes IN_APP_MESSAGE for
     * in-app actions, and the collector's activity tracker PUSH_NOTIFICATION when an activity is
     * opened from a push notification.
     */
    enum Source { IN_APP_MESSAGE, PUSH_NOTIFICATION };

    /**
    * Called by the library to determine the Notification Intent for a link. The 
    * library will call this while creating the notification Intent
    * so that the application is able to set desired flags, etc. on the Intents
    * for their notification links. 
    *
    * @param link page link from the push notification action
    */
	public Intent getNotificationIntent(String link) throws ClassNotFoundException;

	/**
	* Called by the library when an In-App message or push notification action is
	* clicked by the user.  
	*
	* @param link page link
	*/
	public void onAction(String link, MessagingDelegate.Source source);

	/**
	* Called when an In-App Message has been Dismissed. 
	*/
	public void onDismissed();

}
