// Stand-in for uCrop's UCrop (not served): starts the crop screen UCropActivity with the source, the
// destination and the options' colours, and reads the cropped image's Uri back from its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    /**
     * Request code 200 in this stub, unlike uCrop, where REQUEST_CROP is 69.
     */
    public static final int REQUEST_CROP = 200;
    static final String EXTRA_INPUT = "input";
    static final String EXTRA_OUTPUT = "output";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT, source);
        intent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        intent.setClassName(activity, "com.yalantis.ucrop.UCropActivity");
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static class Options {
        static final String EXTRA_ACTIVE_WIDGET_COLOR = "activeWidgetColor";
        static final String EXTRA_TOOL_BAR_COLOR = "toolbarColor";
        static final String EXTRA_STATUS_BAR_COLOR = "statusBarColor";
        private final Bundle bundle = new Bundle();

        public void setActiveWidgetColor(int color) {
            bundle.putInt(EXTRA_ACTIVE_WIDGET_COLOR, color);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(EXTRA_TOOL_BAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            bundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }
    }
}
