/*
 * Three-step progress indicator that inflates its step labels and marks every step up to the
 * current one as selected. back and forword move one step within 0 to 2, and setStep moves one
 * step toward the requested index per call.
 */
package com.galvenex.xyzw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvenex.xyzw.R;

public class ProcessView extends RelativeLayout {
    public static final int STEP_SIZE = 3;
    private TextView[] stepViews = new TextView[STEP_SIZE];

    private int[] stepIds = new int[]{R.id.step_one, R.id.step_two, R.id.step_three};
    private volatile int currentStep;

    public ProcessView(Context context) {
        this(context, null);
    }

    public ProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.process_view, this, true);
        for (int i = 0; i < STEP_SIZE; i++) {
            TextView tv = findViewById(stepIds[i]);
            stepViews[i] = tv;
        }

        currentStep = 0;
        // Starting at 0 selects only the first step.
        highlightSteps(currentStep);
    }

    private void highlightSteps(int curIndex) {
        for (int i = 0; i < STEP_SIZE; i++) {
            // With current step 1, steps 0 and 1 are selected and step 2 is not.
            stepViews[i].setSelected(i <= curIndex);
        }
    }

    public void back() {
        if (currentStep <= 0)
            return;
        currentStep--;
        highlightSteps(currentStep);
    }

    public void forword() {
        if (currentStep >= STEP_SIZE - 1)
            return;
        currentStep++;
        highlightSteps(currentStep);
    }

    /**
     * Only one step moves per call. From step 0, setStep(2) lands on 1 and a second call reaches
     * 2, while an out-of-range index stops at the ends.
     */
    public void setStep(int index) {
        if (index > currentStep) {
            forword();
        } else if (index < currentStep) {
            back();
        }
    }
}
