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

/**
 * Dial gauge whose main needle turns between minAngle and maxAngle as the value moves between
 * minValue and maxValue. It also has separate low and high marker needles.
 */
public class GaugeView extends LinearLayout {
    private TextView txtAccuracy, lblGPS, txtSpeed;
    private ImageView lowNeedle;
    private ImageView highNeedle;
    private int deltaXAxis;
    private int deltaYAxis;
    private RelativeLayout guageBack;
    private ImageView gaugeNeedle;
    private LinearLayout layGPSDots;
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
    private float previousAngle;
    private float currentDegrees;
    private boolean animateDeflect;
    float lowPreviewAngle = 0.0f;
    float highPreviewAngle = 0.0f;

    public GaugeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The layout is inflated only at runtime, so in the editor every child view field stays
        // null.
        if (!isInEditMode()) {
            ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sm_gauge_layout, this);
            initView();
        }
    }

    /**
     * Rotates the needle from previousAngle to the given angle. isAnimationEnd stays false until
     * the animation finishes, so setCurrentAngle only records new targets and does not start
     * overlapping animations.
     */
    private void animateNeedle(final float currentAngle) {
        isAnimationEnd = false;
        Animation rotateAnimation = new RotateAnimation(previousAngle, currentAngle, (float) pivotX,
                (float) pivotY);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // previousAngle is updated only on completion, so the next animation starts where
                // this one ended.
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
        // Moving to a higher angle uses deflectTime, while moving back or staying uses
        // releaseTime.
        if (currentAngle > previousAngle) {
            rotateAnimation.setDuration((long) deflectTime);
        } else {
            rotateAnimation.setDuration((long) releaseTime);
        }
        if (!animateDeflect) {
            rotateAnimation.setDuration(0);
        }
        // Keeps the needle at its end angle after the animation finishes, because a view animation
        // does not change the view's real rotation.
        rotateAnimation.setFillAfter(true);
        gaugeNeedle.startAnimation(rotateAnimation);
        gaugeNeedle.refreshDrawableState();
    }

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
        // needleBackground is 0 here, which clears any background until
        // setNeedleBackgroundResource is called.
        gaugeNeedle.setBackgroundResource(needleBackground);
        gaugeNeedle.bringToFront();
    }

    public void createNeedle(int i, int i2, int i3, int i4) {
        needleWidth = i;
        needleHeight = i2;
        needleDeltaX = i3;
        needleDeltaY = i4;
        // Centers the needle horizontally on the dial's middle, plus the delta offset.
        // gaugeDiameter must already be set, and guageBack must be laid out for getLeft/getTop to
        // be meaningful.
        needleX = guageBack.getLeft() + (gaugeDiameter / 2) + needleDeltaX - (needleWidth / 2);
        needleY = guageBack.getTop() + (gaugeDiameter / 2) + needleDeltaY;
        // Rotation pivots are local to the needle view, so the needle spins about its own center.
        pivotX = needleWidth / 2;
        pivotY = needleHeight / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gaugeNeedle.getLayoutParams();
        layoutParams.width = needleWidth;
        layoutParams.height = needleHeight;
        gaugeNeedle.setLayoutParams(layoutParams);
    }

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

    public void removeReferenceBackground() {
        guageBack.setBackgroundResource(gaugeBackground);
    }

    public void resizeNeedleWithScale(float f) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gaugeNeedle.getLayoutParams();
        layoutParams.width = (int) (layoutParams.width * f);
        layoutParams.height = (int) (layoutParams.height * f);
        gaugeNeedle.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) lowNeedle.getLayoutParams();
        layoutParams1.width = (int) (layoutParams1.width * f);
        layoutParams1.height = (int) (layoutParams1.height * f);
        lowNeedle.setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) highNeedle.getLayoutParams();
        layoutParams2.width = (int) (layoutParams2.width * f);
        layoutParams2.height = (int) (layoutParams2.height * f);
        highNeedle.setLayoutParams(layoutParams2);

        pivotX = layoutParams.width / 2;
        pivotY = layoutParams.height / 2;

        txtAccuracy.setScaleX(f);
        txtAccuracy.setScaleY(f);

        txtSpeed.setScaleX(f);
        txtSpeed.setScaleY(f);

        lblGPS.setScaleX(f);
        lblGPS.setScaleY(f);

        layGPSDots.setScaleX(f);
        layGPSDots.setScaleY(f);

    }

    public void setAccuracy(CharSequence charSequence) {
        txtAccuracy.setText(charSequence);
    }

    public void setAccuracyLevel(int lvl) {
        for (int i = 0; i < layGPSDots.getChildCount(); i++) {
            layGPSDots.getChildAt(i).setSelected(lvl > i);
        }
    }

    /**
     * Angles are clamped to 0..360. The code does not check that min is not greater than max.
     */
    public void setAngleRange(float f, float f2) {
        float f3;
        if (f2 > 360.0f) {
            f3 = 360.0f;
        } else {
            f3 = f2;
        }
        if (f < 0.0f) {
            f = 0.0f;
        }
        minAngle = f;
        maxAngle = f3;
    }

    public void setAnimationTime(int i, int i2) {
        releaseTime = i2;
        deflectTime = i;
    }

    public void setCurrentAngle(float f) {
        if (f > maxAngle) {
            currentAngle = maxAngle;
        } else if (f < minAngle) {
            currentAngle = minAngle;
        } else {
            currentAngle = f;
        }
        // While an animation runs, only currentAngle is stored. onAnimationEnd then picks up the
        // latest target.
        if (isAnimationEnd && previousAngle != currentAngle) {
            animateNeedle(currentAngle);
        }
    }

    public void setCurrentValue(float f) {
        if (f > this.maxValue) {
            this.currentValue = this.maxValue;
        } else if (f < this.minValue) {
            this.currentValue = this.minValue;
        } else {
            this.currentValue = f;
        }
        // Linear mapping from value to angle. With the defaults 0..100 and 0..360, a value of 25
        // gives 90. If minValue equals maxValue, this divides by zero.
        setCurrentAngle(this.minAngle + (((this.currentValue - this.minValue) * (this.maxAngle - this.minAngle)) / (this.maxValue - this.minValue)));
    }

    public void setDiameter(int i) {
        this.gaugeDiameter = i;
        this.guageBack.setLayoutParams(new LinearLayout.LayoutParams(this.gaugeDiameter, this.gaugeDiameter));
    }

    public void setGaugeBackgroundResource(int i) {
        this.gaugeBackground = i;
        // Clearing to 0 first makes the new resource apply even when the same id is set again.
        this.guageBack.setBackgroundResource(0);
        this.guageBack.setBackgroundResource(this.gaugeBackground);
        this.guageBack.refreshDrawableState();
    }

    public void setHighCurrentAngle(float f) {
        if (f > this.maxAngle) {
            f = this.maxAngle;
        } else if (f < 50.0f) {
            f = 50.0f;
        }
        final float f2 = f;
        // The marker needles rotate around pivotXLimit/pivotYLimit, which only setPivotsToCenter
        // assigns; before that call they are 0. The marker's duration always uses releaseTime.
        Animation rotateAnimation = new RotateAnimation(highPreviewAngle, f, pivotXLimit, pivotYLimit);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                highPreviewAngle = f2;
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
        highNeedle.startAnimation(rotateAnimation);
        highNeedle.refreshDrawableState();
    }

    public void setHighNeedleVisibility(boolean z) {
        // Visibility is done through alpha, so a hidden needle still takes up layout space.
        highNeedle.setAlpha(z ? 1.f : 0.f);
    }

    public void setLowCurrentAngle(float f) {
        if (f > this.maxAngle) {
            f = this.maxAngle;
        } else if (f < 50.0f) {
            f = 50.0f;
        }
        final float f2 = f;
        Animation rotateAnimation = new RotateAnimation(lowPreviewAngle, f, pivotXLimit, pivotYLimit);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                lowPreviewAngle = f2;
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

    public void setLowNeedleVisibility(boolean z) {
        lowNeedle.setAlpha(z ? 1.f : 0.f);
    }

    public void setNeedleAnimation(boolean z) {
        this.animateDeflect = z;
    }

    public void setNeedleBackgroundResource(int i) {
        this.needleBackground = i;
        this.gaugeNeedle.setBackgroundResource(this.needleBackground);
    }

    public void setPivotsToCenter() {
        // Reads the measured sizes, so this must run after layout. Otherwise every pivot is 0.
        this.pivotX = gaugeNeedle.getWidth() / 2;
        this.pivotY = gaugeNeedle.getHeight() / 2;
        this.pivotXLimit = lowNeedle.getWidth() / 2;
        this.pivotYLimit = lowNeedle.getHeight() / 2;
    }

    public void setReferenceBackground() {
    }

    public void setSpeed(CharSequence charSequence) {
        txtSpeed.setText(charSequence);
    }

    /**
     * The value range is stored without ordering or equality checks, and the current needle
     * position is not recomputed.
     */
    public void setValueRange(float f, float f2) {
        this.minValue = f;
        this.maxValue = f2;
    }
}
