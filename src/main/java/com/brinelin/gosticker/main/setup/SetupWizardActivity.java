/*
 * Guides the user through enabling this keyboard and then making it the current input method.
 * getCurrentStep reads the system state: 1 if not enabled, 2 if enabled but not current, 3 if
 * both. A click on step 1 opens the input-method settings, schedules the translucent hint and
 * starts StepHandler polling every 200 ms; once the keyboard is enabled, polling brings the wizard
 * back to the front. A click on step 2 opens the picker and shows SettingsTipDialog.
 * waitingForSettings makes the next focus gain recompute the step; step 3 opens MainActivity and
 * finishes. While the activity is resumed, guideRunnable swaps the guide image every 4 seconds.
 */
package com.brinelin.gosticker.main.setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils;
import com.brinelin.gosticker.main.MainActivity;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.report.event.AnalyticsEvent;
import com.xl.thunder.common.report.event.EventFactory;

public final class SetupWizardActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SetupWizardActivity";
    /**
     * Overlay shown over the input-method picker on step 2; dismissed in onDestroy.
     */
    private SettingsTipDialog translucentDialog;
    private StepHandler stepHandler;
    private ImageView guideImage;
    /**
     * The two guide images, picked by guideIndex modulo 2.
     */
    private int[] guideImages = new int[]{R.drawable.setup_wizard_one, R.drawable.setup_wizard_two};
    private int guideIndex = 0;
    /**
     * Points to the same handler as stepHandler.
     */
    private StepHandler activeHandler;
    private ImageView guestStepOne;
    private ImageView guestStepTwo;
    private TextView stepOneText;
    private ImageView stepOneIcon;
    private TextView stepTwoText;
    private ImageView stepTwoIcon;
    /**
     * 1 = enable, 2 = select, 3 = done; saved under the "step" key across recreation.
     */
    private int step;
    private View enableStepLayout;
    private View selectStepLayout;
    /**
     * used to record if wait for settings
     */
    boolean waitingForSettings;
    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            // Post-increment with modulo 2 alternates the images: guideIndex 0 shows the first
            // image, 1 the second, 2 the first again.
            guideImage.setImageResource(guideImages[(guideIndex++) % 2]);
            // Reposts itself, so the loop runs until onPause or onDestroy removes it.
            stepHandler.postDelayed(guideRunnable, 4000);
        }
    };
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Fullscreen is set before super.onCreate and setContentView, so the window is fullscreen
        // from its first layout.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_wizard);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The handler holds the activity through the leak-guard wrapper and gets the input method
        // manager it needs for polling.
        stepHandler = new StepHandler(this, inputMethodManager);
        activeHandler = stepHandler;

        stepOneText = findViewById(R.id.step_one_text);
        stepOneIcon = findViewById(R.id.step_one_icon);
        stepTwoText = findViewById(R.id.step_two_text);
        stepTwoIcon = findViewById(R.id.step_two_icon);

        guideImage = findViewById(R.id.setting_guide_imageView);


        enableStepLayout = findViewById(R.id.enable_step_layout);
        enableStepLayout.setOnClickListener(this);
        selectStepLayout = findViewById(R.id.select_step_layout);
        selectStepLayout.setOnClickListener(this);

        guestStepOne = findViewById(R.id.guest_step_one);
        guestStepTwo = findViewById(R.id.guest_step_two);

        translucentDialog = new SettingsTipDialog(this);

        if (savedInstanceState == null) {
            // Drops any pending poll message (what 0) before the first step is chosen.
            stepHandler.removeMessages(0);

            int currentStep = getCurrentStep();
            // Keeps step within 1 to 3; any value other than 1 or 2 counts as done.
            this.step = currentStep == 1 ? 1 : (currentStep == 2 ? 2 : 3);
        } else {
            // On recreation the step comes from the state saved in onSaveInstanceState rather than
            // from the system.
            step = savedInstanceState.getInt("step");
        }

        // analysis event
        if (step == 1) {
            // Step 1 logs its page-show event directly and step 2 through the helper; step 3 logs
            // nothing here because onResume leaves for MainActivity.
            GuidanceLogger.logEvent(EventFactory.create("insticker_guidance", "set_enabled_page_show"));
        } else if (step == 2) {
            GuidanceLogger.logTypewritingPageShown();
        }
    }

    @Override
    public void onClick(View v) {
        // The step is read from the system again, not from the field, so the click acts on the
        // current enablement.
        int currentStep = getCurrentStep();
        if (currentStep == 1) {
            // enable step
            Intent intent = new Intent();
            // Opens the system input-method settings screen, where the keyboard is enabled.
            intent.setAction("android.settings.INPUT_METHOD_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
            // Makes the next focus gain after the settings trip recompute the step.
            waitingForSettings = true;

            final SetupWizardActivity context = this;
            // Launches the translucent hint 1 second later, once settings is on screen;
            // guestStepTwo is used only to post the delayed call.
            guestStepTwo.postDelayed(() -> context.showTranslucentSettings(), 1000L);
            // Starts polling every 200 ms so the wizard returns as soon as the keyboard is
            // enabled.
            activeHandler.scheduleCheck();

            // analysis event
            AnalyticsEvent event = EventFactory.create("insticker_guidance", "set_enabled_page_click");
            event.add("clickid", "set_enable");
            GuidanceLogger.logEvent(event);
        } else if (currentStep == 2) {
            // select input method
            inputMethodManager.showInputMethodPicker();
            waitingForSettings = true;
            // The tip overlay goes up together with the picker and times out after 4 seconds.
            translucentDialog.show(this);

            // analysis event
            AnalyticsEvent event = EventFactory.create("insticker_guidance", "select_typewriting_page_click");
            event.add("clickid", "select_typewriting");
            GuidanceLogger.logEvent(event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate and onRestoreInstanceState under the same key.
        outState.putInt("step", step);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        step = savedInstanceState.getInt("step");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The step is refreshed from the system only while it is 1 or 2; a finished wizard keeps
        // step 3.
        if (step > 0 && step <= 2) {
            this.step = getCurrentStep();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Step 3 means both checks pass, so the wizard hands over to MainActivity instead of
        // drawing the steps.
        if (step == 3) {
            // all settings in right state, so open main activity
            openMainActivity();
            finish();
        } else {
            updateStepUi();
            // One guide loop at a time: a return from the system settings restarts it.
            stepHandler.removeCallbacks(guideRunnable);
            // The first image swap happens 4000 ms after resume.
            stepHandler.postDelayed(guideRunnable, 4000);
        }
    }

    /**
     * Step 1 highlights and enables the first row and pulses its hint; step 2 marks the first row
     * done, enables the second row and pulses its hint; step 3 changes nothing.
     */
    private void updateStepUi() {
        if (step == 1) {
            enableStepLayout.setSelected(true);
            enableStepLayout.setClickable(true);
            guestStepOne.setVisibility(View.VISIBLE);
            stepOneIcon.setImageResource(R.drawable.settingup_icon_enter);
            selectStepLayout.setClickable(false);
            // White text while step two is not yet active; onResume redraws it in a dark colour on
            // step 2.
            stepTwoText.setTextColor(Color.parseColor("#FFFFFF"));
            selectStepLayout.setSelected(false);
            guestStepTwo.setVisibility(View.GONE);

            // Each call starts a new repeating pulse on the hint shown for this step.
            playPulse(guestStepOne);
        } else if (step == 2) {
            guestStepOne.setVisibility(View.GONE);
            enableStepLayout.setClickable(false);
            enableStepLayout.setSelected(true);
            stepOneIcon.setImageResource(R.drawable.icon_select);

            selectStepLayout.setClickable(true);
            stepTwoText.setTextColor(Color.parseColor("#5C3500"));
            guestStepTwo.setVisibility(View.VISIBLE);
            selectStepLayout.setSelected(true);
            playPulse(guestStepTwo);
        }
    }

    /**
     * @return step -- 1/2/3
     */
    private int getCurrentStep() {
        // Enablement is checked before current selection, so a keyboard that is neither enabled
        // nor current gives 1, not 2.
        int currentStep;
        if (!UncachedInputMethodManagerUtils.isThisImeEnabled(this, inputMethodManager)) {
            // this keyboard is not enabled, step 1
            currentStep = 1;
        } else if (!UncachedInputMethodManagerUtils.isThisImeCurrent(this, inputMethodManager)) {
            // this keyboard is not the current ime, step 2
            currentStep = 2;
        } else {
            // all keyboards state is ok, step 3
            currentStep = 3;
        }

        return currentStep;
    }

    private void showTranslucentSettings() {
        // The 1-second delayed call can arrive after destruction; no activity is launched then.
        if (!isDestroyed()) {
            TranslucentSettingsActivity.start(this);
        }
    }

    private void openMainActivity() {
        // The success event is logged on every hand-over to MainActivity.
        GuidanceLogger.logTypewritingSuccess();

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus gain after a settings trip triggers a recheck; clearing the flag
        // keeps later focus changes from repeating it.
        if (hasFocus && waitingForSettings) {
            waitingForSettings = false;

            step = getCurrentStep();
            if (step == 3) {
                openMainActivity();
                finish();
            } else {
                updateStepUi();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the guide loop again.
        stepHandler.removeCallbacks(guideRunnable);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every callback and message, which stops both the guide loop and the
        // polling.
        stepHandler.removeCallbacksAndMessages(null);
        // Removes the tip overlay if it is still on screen when the activity goes.
        translucentDialog.dismiss();
        super.onDestroy();
    }


    /**
     * to confirm enable & type writing
     */
    static final class StepHandler extends LeakGuardHandlerWrapper<SetupWizardActivity> {
        /**
         * The manager passed to the enablement check on each poll.
         */
        private final InputMethodManager inputMethodManager;

        public StepHandler(SetupWizardActivity ownerInstance, InputMethodManager im) {
            super(ownerInstance);
            this.inputMethodManager = im;
        }

        @Override
        public void handleMessage(Message msg) {
            // If no owner activity is available, the message is dropped and polling ends.
            SetupWizardActivity outerInstance = getOwnerInstance();
            if (outerInstance == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Once enabled, it logs the step-2 page show and relaunches the wizard.
                    if (UncachedInputMethodManagerUtils.isThisImeEnabled(outerInstance, inputMethodManager)) {
                        GuidanceLogger.logTypewritingPageShown();

                        Intent intent = new Intent();
                        intent.setClass(outerInstance, SetupWizardActivity.class);
                        // SINGLE_TOP with CLEAR_TOP brings the existing wizard instance back to
                        // the front and clears activities above it in its task, instead of
                        // stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        outerInstance.startActivity(intent);
                        // The focus gain that follows then moves the UI on to step 2.
                        outerInstance.waitingForSettings = true;
                    } else {
                        // Not enabled yet, so another check is queued; polling repeats every 200
                        // ms until enabled or cleared in onDestroy.
                        scheduleCheck();
                    }
                    break;
            }
        }

        public void scheduleCheck() {
            // check again after 200 ms
            sendMessageDelayed(obtainMessage(/* what */ 0), /* delayMillis */ 200);
        }
    }


    /**
     * Length in milliseconds of one shrink-and-grow cycle.
     */
    private static long animDuration = 1000;

    private static void playPulse(View target) {
        AnimatorSet scaleAnim = new AnimatorSet();
        // Scaling X and Y together shrinks the view evenly instead of squashing it.
        scaleAnim.play(createPulseAnimator(target, "scaleX", animDuration)).with(createPulseAnimator(target, "scaleY", animDuration));
        scaleAnim.addListener(scaleAnimListener);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnim.start();
    }

    private static ObjectAnimator createPulseAnimator(View target, String prop, long animDuration) {
        // Goes from full size to 80% and back within each 1000 ms cycle, repeating without end.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, prop, 1.0f, 0.8f, 1.0f);
        scaleXAnim.setDuration(animDuration);
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        return scaleXAnim;
    }

    private static AnimatorListenerAdapter scaleAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }
    };
}
