/*
 * Adds Facebook link sharing on top of GameBaseActivity. onCreate builds a CallbackManager and a
 * ShareDialog bound to this activity, and onActivityResult forwards every result to the
 * CallbackManager. shareFB builds a ShareLinkContent and shows the dialog only when the SDK
 * reports that link content can be shown.
 */
package com.bribelix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Basic facebook enabled activity. Contains the facebook share dialog
 */
public class FacebookActivity extends GameBaseActivity {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void shareFB(String name, String image, String description, String link) {
        // Marks the coming stop as user-caused, so GameBaseActivity.onStop keeps the game and this
        // activity alive while the share dialog covers the screen. onResume clears the flag again.
        onStopByUserAction = true;

        try {
            // When link content cannot be shown, nothing happens and nothing is reported. A
            // FacebookException is only logged.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                publishShareDialog(name, image, description, link);
            }
        } catch (FacebookException ex) {
            logManager.logException(ex);
        }
    }

    private void publishShareDialog(String name, String image, String description, String link) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(name)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(link))
                .setImageUrl(Uri.parse(image))
                .build();
        shareDialog.show(content);
    }
}
