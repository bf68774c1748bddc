/*
 * Drives a speedometer gauge built from an inflated layout: a rotating main needle, two limit
 * needles, speed and accuracy texts, and a row of GPS dots. setValueRange and setAngleRange define
 * a linear map. setCurrentValue clamps a value and converts it to an angle, and setCurrentAngle
 * clamps that angle and starts animateNeedle. While an animation runs, new targets are only
 * recorded, and the end listener chases the latest one. setDiameter must come before createNeedle,
 * and setPivotsToCenter only gives real pivots after layout, because it reads measured sizes. In
 * edit mode nothing is inflated, so the view fields stay null.
 */
package com.dordevex.smarttools.nova.speedometer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevex.smarttools.nova.R;

public class GaugeView extends LinearLayout {
    private TextView txtAccuracy, lblGPS, txtSpeed;
    private ImageView lowNeedle;
    private ImageView highNeedle;
    private int deltaXAxis;
    private int deltaYAxis;
    private RelativeLayout guageBack;
    private ImageView gaugeNeedle;
    private LinearLayout layGPSDots;
    /**
     * False while the main needle animates. setCurrentAngle then only stores the new target
     * instead of starting a second animation.
     */
    private boolean isAnimationEnd = true;
    private int gaugeBackground;
    private int needleBackground;
    private int gaugeDiameter;
    private int needleWidth;
    private int needleHeight;
    private int needleX;
    private int needleY;
    private int needleDeltaX;
    private int needleDeltaY;
    private float currentValue;
    private float minValue;
    private float maxValue;
    private float currentAngle;
    private float minAngle;
    private float maxAngle;
    private int deflectTime;
    private int releaseTime;
    private int pivotX;
    private int pivotXLimit;
    private int pivotY;
    private int pivotYLimit;
    /**
     * Angle at which the last main-needle animation finished. It is the start angle of the next
     * animation.
     */
    private float previousAngle;
    private float currentDegrees;
    private boolean animateDeflect;
    /**
     * End angles of the last finished low and high limit-needle animations. They are updated only
     * when an animation ends.
     */
    float lowPreviousAngle = 0.0f;
    float highPreviousAngle = 0.0f;

    public GaugeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (!isInEditMode()) {
            ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sm_gauge_layout, this);
            initView();
        }
    }

    /**
     * Rotates the main needle from previousAngle to the given angle around (pivotX, pivotY), in
     * pixels relative to the needle. When the animation ends it records the angle and, if the
     * target moved meanwhile, starts again toward it. A burst of updates therefore produces a
     * chain of animations rather than overlapping ones.
     */
    private void animateNeedle(final float currentAngle) {
        isAnimationEnd = false;
        Animation rotateAnimation = new RotateAnimation(previousAngle, currentAngle, (float) pivotX,
                (float) pivotY);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                previousAngle = currentAngle;
                isAnimationEnd = true;
                // The target may have changed while this animation was running
                if (currentAngle != GaugeView.this.currentAngle) {
                    GaugeView.this.animateNeedle(GaugeView.this.currentAngle);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Rising angles use deflectTime. Falling or equal angles use releaseTime.
        if (currentAngle > previousAngle) {
            rotateAnimation.setDuration((long) deflectTime);
        } else {
            rotateAnimation.setDuration((long) releaseTime);
        }
        // With needle animation disabled, the duration is 0, so the needle jumps but the end
        // listener still runs.
        if (!animateDeflect) {
            rotateAnimation.setDuration(0);
        }
        // Keeps the needle at the end angle after the animation instead of snapping back to its
        // unrotated pose.
        rotateAnimation.setFillAfter(true);
        gaugeNeedle.startAnimation(rotateAnimation);
        gaugeNeedle.refreshDrawableState();
    }

    /**
     * Resets every setting to its default: values 0..100, angles 0..360, zero animation times and
     * sizes, animation enabled. It then looks up the child views from the inflated layout.
     */
    private void initView() {
        gaugeBackground = 0;
        needleBackground = 0;
        gaugeDiameter = 0;
        needleWidth = 0;
        needleHeight = 0;
        needleX = 0;
        needleY = 0;
        needleDeltaX = 0;
        needleDeltaY = 0;
        currentValue = 0.0f;
        minValue = 0.0f;
        maxValue = 100.0f;
        currentAngle = 0.0f;
        minAngle = 0.0f;
        maxAngle = 360.0f;
        deflectTime = 0;
        releaseTime = 0;
        pivotX = 0;
        pivotY = 0;
        previousAngle = 0.0f;
        deltaXAxis = 0;
        deltaYAxis = 0;
        currentDegrees = 0.0f;
        animateDeflect = true;
        txtAccuracy = findViewById(R.id.txtAccuracy);
        lblGPS = findViewById(R.id.lblGPS);
        layGPSDots = findViewById(R.id.layGPSDots);
        txtSpeed = findViewById(R.id.txtSpeedGauge);
        gaugeNeedle = findViewById(R.id.gaugeNeedleLay);
        lowNeedle = findViewById(R.id.lowNeedle);
        highNeedle = findViewById(R.id.highNeedle);
        guageBack = findViewById(R.id.gaugeFrame);
        // needleBackground is 0 here, so this clears the needle's background until
        // setNeedleBackgroundResource is called.
        gaugeNeedle.setBackgroundResource(needleBackground);
        gaugeNeedle.bringToFront();
    }

    /**
     * Sizes the main needle and places its pivot at the needle's center. The position it computes
     * depends on gaugeDiameter and on the frame's left and top, which are 0 before layout.
     */
    public void createNeedle(int width, int height, int deltaX, int deltaY) {
        needleWidth = width;
        needleHeight = height;
        needleDeltaX = deltaX;
        needleDeltaY = deltaY;
        // For example, left 0, diameter 300, deltaX 0 and width 20 give 0 + 150 + 0 - 10 = 140:
        // the needle's center sits on the gauge center shifted by deltaX.
        needleX = guageBack.getLeft() + (gaugeDiameter / 2) + needleDeltaX - (needleWidth / 2);
        needleY = guageBack.getTop() + (gaugeDiameter / 2) + needleDeltaY;
        pivotX = needleWidth / 2;
        pivotY = needleHeight / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gaugeNeedle.getLayoutParams();
        layoutParams.width = needleWidth;
        layoutParams.height = needleHeight;
        gaugeNeedle.setLayoutParams(layoutParams);
    }

    /**
     * Clears the running flag, so the next setCurrentAngle may start an animation even if one is
     * still in flight.
     */
    public void enableAnimation() {
        isAnimationEnd = true;
    }

    public float getCurrentAngle() {
        return currentAngle;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public int getDeflectTime() {
        return deflectTime;
    }

    public int getDiameter() {
        return gaugeDiameter;
    }

    public int getGaugeBackgroundResource() {
        return gaugeBackground;
    }

    public float getMaxAngle() {
        return maxAngle;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinAngle() {
        return minAngle;
    }

    public float getMinValue() {
        return minValue;
    }

    public int getNeedleAxisX() {
        return pivotX;
    }

    public int getNeedleAxisY() {
        return pivotY;
    }

    public int getNeedleBackgroundResource() {
        return needleBackground;
    }

    public int getNeedleHeight() {
        return needleHeight;
    }

    public int getNeedlePositionX() {
        return needleX;
    }

    public int getNeedlePositionY() {
        return needleY;
    }

    public int getNeedleWidth() {
        return needleWidth;
    }

    public boolean getNeedletAnimation() {
        return animateDeflect;
    }

    public int getReleaseTime() {
        return releaseTime;
    }

    /**
     * Applies the stored gauge background resource to the frame again.
     */
    public void removeReferenceBackground() {
        guageBack.setBackgroundResource(gaugeBackground);
    }

    /**
     * Multiplies the current sizes, so repeated calls compound: scaling by 2 twice gives 4 times
     * the size. Each size is truncated to int.
     */
    public void resizeNeedleWithScale(float scale) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gaugeNeedle.getLayoutParams();
        layoutParams.width = (int) (layoutParams.width * scale);
        layoutParams.height = (int) (layoutParams.height * scale);
        gaugeNeedle.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lowNeedleParams = (RelativeLayout.LayoutParams) lowNeedle.getLayoutParams();
        lowNeedleParams.width = (int) (lowNeedleParams.width * scale);
        lowNeedleParams.height = (int) (lowNeedleParams.height * scale);
        lowNeedle.setLayoutParams(lowNeedleParams);

        RelativeLayout.LayoutParams highNeedleParams = (RelativeLayout.LayoutParams) highNeedle.getLayoutParams();
        highNeedleParams.width = (int) (highNeedleParams.width * scale);
        highNeedleParams.height = (int) (highNeedleParams.height * scale);
        highNeedle.setLayoutParams(highNeedleParams);

        // The main pivot follows the scaled needle, so later rotations turn about its new center.
        pivotX = layoutParams.width / 2;
        pivotY = layoutParams.height / 2;

        // Text views and the dot row are scaled visually with scaleX/scaleY, which leaves the
        // space they take in layout unchanged.
        txtAccuracy.setScaleX(scale);
        txtAccuracy.setScaleY(scale);

        txtSpeed.setScaleX(scale);
        txtSpeed.setScaleY(scale);

        lblGPS.setScaleX(scale);
        lblGPS.setScaleY(scale);

        layGPSDots.setScaleX(scale);
        layGPSDots.setScaleY(scale);

    }

    public void setAccuracy(CharSequence charSequence) {
        txtAccuracy.setText(charSequence);
    }

    /**
     * Marks the first lvl dots as selected. For example, lvl 3 with five dots selects dots 0 to 2,
     * and lvl 0 or below selects none.
     */
    public void setAccuracyLevel(int lvl) {
        for (int i = 0; i < layGPSDots.getChildCount(); i++) {
            layGPSDots.getChildAt(i).setSelected(lvl > i);
        }
    }

    /**
     * Only caps max at 360 and raises min to 0. It does not check that min is below max.
     */
    public void setAngleRange(float min, float max) {
        float clampedMax;
        if (max > 360.0f) {
            clampedMax = 360.0f;
        } else {
            clampedMax = max;
        }
        if (min < 0.0f) {
            min = 0.0f;
        }
        minAngle = min;
        maxAngle = clampedMax;
    }

    public void setAnimationTime(int deflectMillis, int releaseMillis) {
        releaseTime = releaseMillis;
        deflectTime = deflectMillis;
    }

    public void setCurrentAngle(float angle) {
        if (angle > maxAngle) {
            currentAngle = maxAngle;
        } else if (angle < minAngle) {
            currentAngle = minAngle;
        } else {
            currentAngle = angle;
        }
        // Starts an animation only when none is running and the target differs from the last
        // finished angle. Otherwise the running animation's end listener picks up currentAngle.
        if (isAnimationEnd && previousAngle != currentAngle) {
            animateNeedle(currentAngle);
        }
    }

    public void setCurrentValue(float value) {
        if (value > this.maxValue) {
            this.currentValue = this.maxValue;
        } else if (value < this.minValue) {
            this.currentValue = this.minValue;
        } else {
            this.currentValue = value;
        }
        // Linear map from the value range onto the angle range. For example, values 0..100, angles
        // 0..270 and value 40 give 0 + 40 * 270 / 100 = 108 degrees.
        setCurrentAngle(this.minAngle + (((this.currentValue - this.minValue) * (this.maxAngle - this.minAngle)) / (this.maxValue - this.minValue)));
    }

    public void setDiameter(int diameter) {
        this.gaugeDiameter = diameter;
        // Makes the gauge frame a square of diameter by diameter.
        this.guageBack.setLayoutParams(new LinearLayout.LayoutParams(this.gaugeDiameter, this.gaugeDiameter));
    }

    public void setGaugeBackgroundResource(int resId) {
        this.gaugeBackground = resId;
        // Clears the frame's background and then applies the new resource.
        this.guageBack.setBackgroundResource(0);
        this.guageBack.setBackgroundResource(this.gaugeBackground);
        this.guageBack.refreshDrawableState();
    }

    public void setHighCurrentAngle(float angle) {
        if (angle > this.maxAngle) {
            angle = this.maxAngle;
        } else if (angle < 50.0f) {
            angle = 50.0f;
        }
        final float targetAngle = angle;
        // Starts from the last finished angle and rotates about the limit-needle pivots set by
        // setPivotsToCenter. A call made mid-animation restarts from that recorded angle.
        Animation rotateAnimation = new RotateAnimation(highPreviousAngle, angle, pivotXLimit, pivotYLimit);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                highPreviousAngle = targetAngle;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Limit needles always use releaseTime, whichever way they turn.
        rotateAnimation.setDuration((long) releaseTime);
        rotateAnimation.setFillAfter(true);
        highNeedle.startAnimation(rotateAnimation);
        highNeedle.refreshDrawableState();
    }

    public void setHighNeedleVisibility(boolean visible) {
        // Uses alpha rather than visibility, so the needle keeps its layout space and its
        // rotation.
        highNeedle.setAlpha(visible ? 1.f : 0.f);
    }

    public void setLowCurrentAngle(float angle) {
        if (angle > this.maxAngle) {
            angle = this.maxAngle;
        } else if (angle < 50.0f) {
            angle = 50.0f;
        }
        final float targetAngle = angle;
        Animation rotateAnimation = new RotateAnimation(lowPreviousAngle, angle, pivotXLimit, pivotYLimit);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                lowPreviousAngle = targetAngle;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        rotateAnimation.setDuration((long) releaseTime);
        rotateAnimation.setFillAfter(true);
        lowNeedle.startAnimation(rotateAnimation);
        lowNeedle.refreshDrawableState();
    }

    public void setLowNeedleVisibility(boolean visible) {
        lowNeedle.setAlpha(visible ? 1.f : 0.f);
    }

    public void setNeedleAnimation(boolean animate) {
        this.animateDeflect = animate;
    }

    public void setNeedleBackgroundResource(int resId) {
        this.needleBackground = resId;
        this.gaugeNeedle.setBackgroundResource(this.needleBackground);
    }

    /**
     * Reads measured sizes, which are 0 before layout, so call this after the views are laid out.
     */
    public void setPivotsToCenter() {
        this.pivotX = gaugeNeedle.getWidth() / 2;
        this.pivotY = gaugeNeedle.getHeight() / 2;
        // Both limit needles rotate about the center of the low needle.
        this.pivotXLimit = lowNeedle.getWidth() / 2;
        this.pivotYLimit = lowNeedle.getHeight() / 2;
    }

    public void setReferenceBackground() {
    }

    public void setSpeed(CharSequence charSequence) {
        txtSpeed.setText(charSequence);
    }

    /**
     * Does not re-clamp currentValue. The new range applies from the next setCurrentValue.
     */
    public void setValueRange(float min, float max) {
        this.minValue = min;
        this.maxValue = max;
    }
}
