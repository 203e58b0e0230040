/*
 * Static helpers that fill two layouts. The omadm_ui helpers draw a title, a content line and one
 * right button for the CIDC, CIPRL and NI start, success, error and cancel screens. Each one calls
 * setContentView, so it replaces the earlier screen and its listeners. The hfa helpers draw a
 * checklist with CIDC and CIPRL rows, an info line, a clickable "or" link, a navigation bar with
 * left and right buttons, and an emergency-call view. showHFAStart sets up and resets this layout.
 * The other HFA helpers change its views in place, so they need showHFAStart to have run first.
 * Error screens fill a format string with TaskError.getDesc(errorNumber).
 */
package com.motorola.android.omadm.sprint.client.task.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.motorola.android.omadm.sprint.client.R;
import com.motorola.android.omadm.sprint.client.task.base.TaskError;
import com.renbevex.android.RbException;

public class UIHelper {

    /**
     * show normal ui with filled title, content and button
     * @param activity
     * @param titleStringId
     * @param contentStringId
     * @param buttonStringId
     * @param buttonListener
     */
    public static void showNormalUI(Activity activity,
                            int titleStringId,
                            int contentStringId,
                            int buttonStringId,
                            OnClickListener buttonListener) {
        // After this call findViewById returns the views of this newly inflated layout.
        activity.setContentView(R.layout.omadm_ui);
        updateTitle(activity, titleStringId);
        updateContent(activity, contentStringId);
        setButton(activity, R.id.rightButton, buttonStringId, buttonListener);
    }

    /**
     * actual execution is #showNormalUI(Activity, int, int, int, OnClickListener)
     * @param activity
     * @param buttonListener
     */
    public static void showCIDCStart(Activity activity, OnClickListener buttonListener) {
        showNormalUI(activity, R.string.dc_title, R.string.dc_start, R.string.btn_cancel, buttonListener);
    }

    private static void updateTitle(Activity activity, int titleStringId) {
        TextView titleTextView = (TextView) activity.findViewById(R.id.hfaTitle);
        titleTextView.setText(titleStringId);
    }

    private static void updateContent(Activity activity, int contentStringId) {
        TextView contentTextView = (TextView) activity.findViewById(R.id.hfaContent);
        contentTextView.setText(contentStringId);
    }

    /**
     * The button is enabled again because the OK and Cancel listeners disable it when clicked;
     * this matters on the hfa layout, where buttons are reused without new inflation.
     */
    private static void setButton(Activity activity, int buttonId, int buttonStringId, OnClickListener buttonListener) {
        Button button = (Button) activity.findViewById(buttonId);
        button.setText(buttonStringId);
        button.setEnabled(true);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(buttonListener);
    }

    /**
     * actual execution is #showNormalUI(Activity, int, int, int, OnClickListener)
     * @param activity
     * @param okButtonListener
     */
    public static void showCIDCSuccess(Activity activity, OnClickListener okButtonListener) {
        showNormalUI(activity, R.string.dc_title, R.string.dc_succeed, R.string.btn_ok, okButtonListener);
    }

    /**
     * show error ui with title of R.string.dc_title, content of R.string.dc_error
     * and button of R.string.btn_ok
     * @param activity
     * @param errorNumber
     * @param okButtonListener
     */
    public static void showCIDCError(Activity activity, int errorNumber, OnClickListener okButtonListener) {
        // Error 1005 and the authentication error both show the fixed dc_no_profile text; every
        // other number is formatted into dc_error.
        if (errorNumber == 1005
                || errorNumber == RbException.VdmError.AUTHENTICATION.val) {
            //for no profile and authentication failed errors, we provide a special error content
            showNoProfileErrorUI(activity, R.string.dc_title, R.string.btn_ok, okButtonListener);
        } else {
            showErrorUI(activity, R.string.dc_title, R.string.dc_error, errorNumber,
                    R.string.btn_ok, okButtonListener);
        }
    }

    private static void showErrorUI(Activity activity,
                                    int titleStringId,
                                    int contentStringId,
                                    int errorNumber,
                                    int buttonStringId,
                                    OnClickListener buttonListener) {
        activity.setContentView(R.layout.omadm_ui);
        updateTitle(activity, titleStringId);
        // The content resource must hold one format slot; getString fills it with
        // TaskError.getDesc(errorNumber).
        updateContent(activity, activity.getString(contentStringId, TaskError.getDesc(errorNumber)));
        setButton(activity, R.id.rightButton, buttonStringId, buttonListener);
    }

    /**
     * Java picks this overload for a String argument and the other for an int resource id, so the
     * int overload cannot be used for error text.
     */
    private static void updateContent(Activity activity, String errorContent) {
        TextView contentTextView = (TextView) activity.findViewById(R.id.hfaContent);
        contentTextView.setText(errorContent);
    }

    /**
     * actual execution is #showNormalUI(Activity, int, int, int, OnClickListener)
     * @param activity
     * @param okButtonListener
     */
    public static void showCIDCCancel(Activity activity, OnClickListener okButtonListener) {
        showNormalUI(activity, R.string.dc_title, R.string.dc_cancelled, R.string.btn_ok, okButtonListener);
    }

    /**
     * actual execution is #showNormalUI(Activity, int, int, int, OnClickListener)
     * @param activity
     * @param cancelButtonListener
     */
    public static void showCIPRLStart(Activity activity, OnClickListener cancelButtonListener) {
        showNormalUI(activity, R.string.prl_title, R.string.prl_start, R.string.btn_cancel, cancelButtonListener);
    }

    /**
     * actual execution is #showNormalUI(Activity, int, int, int, OnClickListener)
     * @param activity
     * @param okButtonListener
     */
    public static void showCIPRLSuccess(Activity activity, OnClickListener okButtonListener) {
        showNormalUI(activity, R.string.prl_title, R.string.prl_succeed, R.string.btn_ok, okButtonListener);
    }

    /**
     * actual execution is #showNormalUI(Activity, int, int, int, OnClickListener)
     * @param activity
     * @param okButtonListener
     */
    public static void showCIPRLEmpty(Activity activity, OnClickListener okButtonListener) {
        showNormalUI(activity, R.string.prl_title, R.string.prl_empty, R.string.btn_ok, okButtonListener);
    }

    /**
     * show error ui with title of R.string.prl_title, content of R.string.prl_error
     * and button of R.string.btn_ok
     * @param activity
     * @param errorNumber
     * @param okButtonListener
     */
    public static void showCIPRLError(Activity activity, int errorNumber, OnClickListener okButtonListener) {
        showErrorUI(activity, R.string.prl_title, R.string.prl_error, errorNumber,
                R.string.btn_ok, okButtonListener);
    }


    /**
     * actual execution is #showNormalUI(Activity, int, int, int, OnClickListener)
     * @param activity
     * @param okButtonListener
     */
    public static void showCIPRLCancel(Activity activity, OnClickListener okButtonListener) {
        showNormalUI(activity, R.string.prl_title, R.string.prl_cancelled, R.string.btn_ok, okButtonListener);
    }

    /**
     * Resets the hfa layout to its starting look. Both rows are grey and unchecked, the info line
     * is hidden, the navigation bar and the "or" link are gone, and emergency call is visible.
     * Both typefaces are loaded from assets on every call.
     */
    public static void showHFAStart(Activity activity) {
        activity.setContentView(R.layout.hfa);
        View hfaItems = activity.findViewById(R.id.hfa_items);
        hfaItems.setVisibility(View.VISIBLE);

        TextView title = (TextView) activity.findViewById(R.id.hfa_title);
        Typeface roboto_thin = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Thin.ttf");
        title.setTypeface(roboto_thin);

        TextView sub_title = (TextView) activity.findViewById(R.id.hfa_sub_title);
        Typeface roboto_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        sub_title.setTypeface(roboto_light);

        TextView cidcView = (TextView) activity.findViewById(R.id.hfa_cidc);
        cidcView.setTextColor(Color.GRAY);

        TextView ciprlView = (TextView) activity.findViewById(R.id.hfa_ciprl);
        ciprlView.setTextColor(Color.GRAY);

        CheckBox cidcCheckBox = (CheckBox) activity.findViewById(R.id.checkbox_cidc);
        cidcCheckBox.setChecked(false);


        CheckBox ciprlCheckBox = (CheckBox) activity.findViewById(R.id.checkbox_ciprl);
        ciprlCheckBox.setChecked(false);

        hideHFAInfo(activity);
        hideNavigationBar(activity);
        hideHFAOr(activity);
        showEmergencyCall(activity);
    }

    /**
     * Resets the layout first, then marks the CIDC row active in white and offers skip as the "or"
     * link.
     */
    public static void showHFACIDCStart(Activity activity, OnClickListener skipButtonListener) {
        showHFAStart(activity);
        TextView cidcTextView = (TextView) activity.findViewById(R.id.hfa_cidc);
        cidcTextView.setTextColor(Color.WHITE);
        showHFAOr(activity, R.string.hfa_or, R.string.skip, skipButtonListener);
    }

    /**
     * Changes the existing checkbox in place, so the hfa layout must already be set.
     */
    public static void showHFACIDCSuccess(Activity activity) {
        CheckBox cidcCheckBox = (CheckBox) activity.findViewById(R.id.checkbox_cidc);
        cidcCheckBox.setChecked(true);
    }

    private static void showLeftButton(Activity activity) {
        Button leftBtn = (Button) activity.findViewById(R.id.leftButton);
        leftBtn.setVisibility(View.VISIBLE);
    }

    private static void hideLeftButton(Activity activity) {
        Button leftBtn = (Button) activity.findViewById(R.id.leftButton);
        // INVISIBLE keeps the left button's space in the layout, so the right button does not
        // move.
        leftBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Single-action footer: the emergency call view gives way to the navigation bar, and only the
     * right button shows, labelled next.
     */
    private static void showNext(Activity activity, OnClickListener nextButtonListener) {
        showNavigationBar(activity);
        hideEmergencyCall(activity);
        hideLeftButton(activity);
        setButton(activity, R.id.rightButton, R.string.next, nextButtonListener);
    }

    /**
     * Two-action footer with emergency call still visible: the left button skips and the right
     * button activates.
     */
    private static void showSkipActivate(Activity activity, OnClickListener skipButtonListener, OnClickListener activateButtonListener) {
        showNavigationBar(activity);
        showEmergencyCall(activity);
        showLeftButton(activity);
        setButton(activity, R.id.leftButton, R.string.hfa_skip, skipButtonListener);
        setButton(activity, R.id.rightButton, R.string.hfa_activate, activateButtonListener);
    }

    private static void showHFAOr(Activity activity, int formatStringId, int linkStringId, OnClickListener listener) {
        TextView hfaOr = (TextView) activity.findViewById(R.id.hfa_or);
        hfaOr.setVisibility(View.VISIBLE);
        String orString = activity.getString(formatStringId);
        String linkString = activity.getString(linkStringId);
        // The format string must contain one format slot for the link text. The result is made
        // spannable so that part of it can be coloured.
        hfaOr.setText(String.format(orString, linkString), BufferType.SPANNABLE);
        Spannable spannable = (Spannable)hfaOr.getText();

        // Colours the first occurrence of the link text. Example: a formatted length of 20 with
        // a 4-character link text at index 16 gives span 16..20. If the link text is not found,
        // indexOf gives -1 and no span is set.
        int objStart = spannable.toString().indexOf(linkString);
        int objEnd = objStart + linkString.length();
        // Also checks that the span stays inside the text's length before it is set.
        if (objStart >= 0 && objEnd >= 0 && objEnd <= spannable.length()) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#33B5E5")), objStart, objEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The listener is set on the whole TextView, so a tap anywhere on it counts, not only on
        // the coloured part.
        hfaOr.setOnClickListener(listener);
    }

    public static void hideHFAOr(Activity activity) {
        TextView hfaOr = (TextView) activity.findViewById(R.id.hfa_or);
        hfaOr.setVisibility(View.GONE);
    }

    private static void showEmergencyCall(Activity activity) {
        View emergencyCall = activity.findViewById(R.id.emergency_call);
        emergencyCall.setVisibility(View.VISIBLE);
    }

    private static void hideEmergencyCall(Activity activity) {
        View emergencyCall = activity.findViewById(R.id.emergency_call);
        emergencyCall.setVisibility(View.GONE);
    }

    private static void showNavigationBar(Activity activity) {
        View navigationBar = activity.findViewById(R.id.navigation_bar);
        navigationBar.setVisibility(View.VISIBLE);
    }

    private static void hideNavigationBar(Activity activity) {
        View navigationBar = activity.findViewById(R.id.navigation_bar);
        navigationBar.setVisibility(View.GONE);
    }

    private static void showHFAInfo(Activity activity, String info) {
        TextView view = (TextView) activity.findViewById(R.id.hfa_info);
        view.setVisibility(View.VISIBLE);
        view.setText(info);
    }

    private static void hideHFAInfo(Activity activity) {
        TextView view = (TextView) activity.findViewById(R.id.hfa_info);
        // INVISIBLE, unlike GONE, keeps the info line's space, so the rest of the layout stays in
        // place.
        view.setVisibility(View.INVISIBLE);
    }

    private static void hideProgressBar(Activity activity) {
        View pBar = activity.findViewById(R.id.pBar);
        pBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Only 1005 gets the no-profile text here; unlike showCIDCError, the authentication error is
     * formatted into dc_error like every other number.
     */
    public static void showHFACIDCError(Activity activity, int errorNumber, OnClickListener okButtonListener) {
        hideProgressBar(activity);
        if (errorNumber == 1005) {
            showHFAInfo(activity, activity.getString(R.string.dc_no_profile));
        } else {
            showHFAInfo(activity, activity.getString(R.string.dc_error, TaskError.getDesc(errorNumber)));
        }
        showNext(activity, okButtonListener);
        hideHFAOr(activity);
    }

    private static void showNoProfileErrorUI(Activity activity, int titleStringId,
                                             int buttonStringId, OnClickListener buttonListener) {
        activity.setContentView(R.layout.omadm_ui);
        updateTitle(activity, titleStringId);
        updateContent(activity, activity.getString(R.string.dc_no_profile));
        setButton(activity, R.id.rightButton, buttonStringId, buttonListener);
    }

    public static void showHFACIDCWaitForRetry(final Activity activity,
                                               OnClickListener activateButtonListener,
                                               OnClickListener retryCancelButtonListener,
                                               final HFAActivity.RetrySyncTool retrySyncTool,
                                               int retryDelay,
                                               int retried,
                                               int retryMaxCount) {
        // The checklist is removed so that the retry text and buttons replace it.
        View hfaItems = activity.findViewById(R.id.hfa_items);
        hfaItems.setVisibility(View.GONE);
        // hfa_retry takes two slots, tries so far and the maximum; for example, retried 2 and
        // retryMaxCount 5 fill them with 2 and 5.
        showHFAInfo(activity, activity.getString(R.string.hfa_retry, retried, retryMaxCount));
        hideHFAOr(activity);
        showSkipActivate(activity, retryCancelButtonListener, activateButtonListener);
        // Must follow showSkipActivate, so the tool gets the buttons with their labels and
        // listeners already set.
        linkButtonToRetrySyncTool(activity, retrySyncTool);
    }

    /**
     * The right button goes to the tool as the activate button and the left as the retry-cancel
     * button, the same roles showSkipActivate gave them.
     */
    private static void linkButtonToRetrySyncTool(Activity activity,
                                                  HFAActivity.RetrySyncTool retrySyncTool) {
        Button button = (Button) activity.findViewById(R.id.rightButton);
        retrySyncTool.setActivateButton(button);
        button = (Button) activity.findViewById(R.id.leftButton);
        retrySyncTool.setRetryCancelButton(button);
    }

    /**
     * Only turns the CIPRL row white; the rest of the screen stays as the CIDC steps left it.
     */
    public static void showHFACIPRLStart(Activity activity, OnClickListener skipButtonListener) {
        TextView ciprlTextView = (TextView) activity.findViewById(R.id.hfa_ciprl);
        ciprlTextView.setTextColor(Color.WHITE);
    }

    /**
     * With needRebootBeforeClose, the reboot link replaces the next button, and nextButtonListener
     * runs when the link is tapped. Without it, the link is hidden and next shows in the footer.
     */
    public static void showHFACIPRLSuccess(Activity activity, OnClickListener nextButtonListener, boolean needRebootBeforeClose) {
        hideProgressBar(activity);
        CheckBox ciprlCheckBox = (CheckBox) activity.findViewById(R.id.checkbox_ciprl);
        ciprlCheckBox.setChecked(true);
        showHFAInfo(activity, activity.getString(R.string.hfa_success));

        if (needRebootBeforeClose) {
            hideEmergencyCall(activity);
            showHFAOr(activity, R.string.hfa_reboot, R.string.reboot, nextButtonListener);
        } else {
            hideHFAOr(activity);
            showNext(activity, nextButtonListener);
        }

    }

    /**
     * Follows the same reboot-or-next choice as showHFACIPRLSuccess, with the prl_error text
     * filled from TaskError.getDesc.
     */
    public static void showHFACIPRLError(Activity activity, int errorNumber, OnClickListener okButtonListener, boolean needReboot) {
        hideProgressBar(activity);
        showHFAInfo(activity, activity.getString(R.string.prl_error, TaskError.getDesc(errorNumber)));

        if (needReboot) {
            hideEmergencyCall(activity);
            showHFAOr(activity, R.string.hfa_reboot, R.string.reboot, okButtonListener);
        } else {
            hideHFAOr(activity);
            showNext(activity, okButtonListener);
        }
    }

    /**
     * Same choice again. Both branches end with the "or" link hidden or replaced, whatever order
     * the calls come in.
     */
    public static void showHFACIPRLCancel(Activity activity, OnClickListener okButtonListener, boolean needReboot) {
        hideProgressBar(activity);
        showHFAInfo(activity, activity.getString(R.string.prl_cancelled));

        if (needReboot) {
            hideEmergencyCall(activity);
            showHFAOr(activity, R.string.hfa_reboot, R.string.reboot, okButtonListener);
        } else {
            showNext(activity, okButtonListener);
            hideHFAOr(activity);
        }
    }

    /**
     * Each NI helper uses the ni_ strings. Start gets a cancel button and the other screens an OK
     * button, all on the omadm_ui layout.
     */
    public static void showNIStart(Activity activity, OnClickListener buttonListener) {
        showNormalUI(activity, R.string.ni_title, R.string.ni_start, R.string.btn_cancel, buttonListener);
    }

    public static void showNISuccess(Activity activity, OnClickListener okButtonListener) {
        showNormalUI(activity, R.string.ni_title, R.string.ni_succeed, R.string.btn_ok, okButtonListener);
    }

    /**
     * ni_error must hold one format slot for the error description, as showErrorUI fills it.
     */
    public static void showNIError(Activity activity, int errorNumber, OnClickListener okButtonListener) {
        showErrorUI(activity, R.string.ni_title, R.string.ni_error, errorNumber,
                    R.string.btn_ok, okButtonListener);
    }

    public static void showNICancel(Activity activity, OnClickListener okButtonListener) {
        showNormalUI(activity, R.string.ni_title, R.string.ni_cancelled, R.string.btn_ok, okButtonListener);
    }
}
