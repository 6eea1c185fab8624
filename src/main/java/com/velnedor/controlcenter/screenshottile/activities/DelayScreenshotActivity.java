/*
 * Shows a full-screen countdown and, when it runs out, hides itself and opens NoDisplayActivity to
 * take a screenshot. The count starts from the "delay" intent extra, and a runnable reposts itself
 * once a second on the text view until the count drops below zero.
 */
package com.velnedor.controlcenter.screenshottile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;


import com.velnedor.controlcenter.freegg.R;

import databinding.TextViewBinding;

import app.control.settings.MultiActionClickListener;

public final class DelayScreenshotActivity extends Activity
{
    public static final int DEFAULT_FLAG = 0;

    public TextViewBinding binding;
    public int remainingSeconds = 3;

    public final Runnable tickRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            DelayScreenshotActivity activity = DelayScreenshotActivity.this;

            ((TextView) activity.binding.view).setText(String.valueOf(activity.remainingSeconds--));

            // The post-decrement shows the old value first. With delay 3 the view shows 3, 2, 1
            // and 0, and the count is then -1, so hideAndFinish runs in the same tick that set 0.
            if(activity.remainingSeconds < 0)
            {
                activity.hideAndFinish();
            }
            else
            {
                activity.binding.view.postDelayed(this, 1_000);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_delay, null, false);
        if(view == null)
        {
            throw new NullPointerException("rootView");
        }
        TextView textView = (TextView) view;
        binding = TextViewBinding.bind(textView);
        setContentView(textView);

        // An absent extra keeps the field's default of 3 seconds.
        remainingSeconds = getIntent().getIntExtra("delay", remainingSeconds);

        binding.view.setOnClickListener(new MultiActionClickListener(this, 1));

        // Posting rather than calling run directly makes the first tick run after onCreate
        // returns.
        binding.view.post(tickRunnable);
    }

    public final void hideAndFinish()
    {
        binding.view.setVisibility(View.GONE);

        // Finishing and launching the screenshot are posted, so they run in a later message after
        // the view has been set to GONE; createIntent with true sets both the extra and the action
        // for a full screenshot.
        binding.view.post(() -> {
            finish();
            startActivity(NoDisplayActivity.createIntent(this, true));
        });
    }
}
