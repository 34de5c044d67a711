/*
 * Offers to send an SMS, shows its price and also links to the terms. Every path ends at
 * GameCompletedActivity. The Sms data comes from the intent extra "extra_response" and the word to
 * send comes from "extra_word". An AppResponse on the bus fills in the price and sets up the
 * buttons according to sms.enabled. Sending first tries an ACTION_SENDTO smsto intent and falls
 * back to an ACTION_VIEW intent with the mms-sms type.
 */
package com.bribelix.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bribelix.R;
import com.bribelix.models.AppResponse;
import com.bribelix.models.GameResponse;
import com.squareup.otto.Subscribe;

import roboguice.inject.InjectView;

public class GameSMSActivity extends GameBaseActivity implements View.OnClickListener {

    @InjectView(android.R.id.button1)
    private TextView buttonRules;
    @InjectView(android.R.id.button2)
    private TextView buttonSend;
    @InjectView(android.R.id.button3)
    private TextView buttonSkip;
    @InjectView(android.R.id.text1)
    private TextView priceText;

    private GameResponse.Sms sms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackerManager.trackView("sms");

        setContentView(R.layout.activity_game_sms);

        buttonRules.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        buttonSkip.setOnClickListener(this);

        sms = (GameResponse.Sms) getIntent().getSerializableExtra("extra_response");
    }

    @Subscribe
    public void handleAppResponse(AppResponse appResponse) {
        try {
            // Responses that arrive while finishing, or that are null, are ignored. Exceptions,
            // for example from missing metadata, are only logged.
            if (!isFinishing() && appResponse != null) {
                handleAppResponseError(appResponse);

                // The price text goes into one of two templates, depending on whether SMS is
                // enabled.
                priceText.setText(String.format(getString(
                                sms.enabled ? R.string.price_text_sms : R.string.price_text_sms_notavailable),
                        appResponse.metadata.price.text));

                // With SMS disabled, the send button reads continue and skip is hidden, which
                // leaves a single way forward.
                buttonSend.setText(sms.enabled ? getString(R.string.game_button_sms_send_sms) : getString(R.string.badge_dialog_continue));
                buttonSkip.setVisibility(!sms.enabled ? View.GONE : View.VISIBLE);
            }
        } catch (Exception ex) {
            logManager.logException(ex);
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is set on every click, including the terms link.
        onStopByUserAction = true;

        soundManager.playClickSound();

        if (v.getId() == buttonRules.getId()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.link_terms)));

            startActivity(intent);
        } else if (v.getId() == buttonSend.getId()) {
            if (sms.enabled) {
                trackSms();

                // The completed screen is started first, so the messaging app launched after it
                // sits on top and returning from it lands on the completed screen.
                startGameCompletedActivity();
                startSmsActivity();
            } else {
                startGameCompletedActivity();
            }
        } else if (v.getId() == buttonSkip.getId()) {
            startGameCompletedActivity();
        }
    }

    private void startSmsActivity() {
        String nr = sms.nr;
        // The body is the prefix, a space and the word. For example, prefix "PLAY" and word
        // "HOUSE" give "PLAY HOUSE".
        String body = String.format("%1$s %2$s", sms.prefix, getIntent().getStringExtra("extra_word"));

        try {
            // If no app takes the smsto intent, the older mms-sms view intent is tried. If that
            // also fails, the error is only logged.
            sendSms(nr, body);
        } catch (ActivityNotFoundException ex) {
            try {
                sendSmsBackup(nr, body);
            } catch (ActivityNotFoundException backupEx) {
                logManager.logException(backupEx);
            }
        }
    }

    private void sendSms(String nr, String body) throws ActivityNotFoundException {
        // The number is URI-encoded so characters such as "+" or spaces keep the smsto URI valid.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(nr)));
        sendIntent.putExtra("sms_body", body);

        startActivity(sendIntent);
    }

    private void sendSmsBackup(String nr, String body) throws ActivityNotFoundException {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.putExtra("address", nr);
        sendIntent.putExtra("sms_body", body);

        startActivity(sendIntent);
    }

    private void trackSms() {
        trackerManager.trackEvent("sms", "sms.send");

        // The server is told about the SMS only when the launching intent carried a type.
        if (getIntent().hasExtra("extra_type")) {
            retroManager.smsGame(getIntent().getStringExtra("extra_type"));
        }
    }

    private void startGameCompletedActivity() {
        startActivity(new Intent(this, GameCompletedActivity.class));
        finish();
    }

}
