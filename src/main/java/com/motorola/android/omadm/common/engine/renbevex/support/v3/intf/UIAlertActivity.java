/*
 * Shows one server-requested alert dialog and broadcasts the user's answer back inside the app.
 * onCreate reads the dialog type, text, preselection flags, echo type, item list and time limit
 * from the launching intent. It then calls showDialog with the type, so onCreateDialog receives
 * the type as its id and builds a confirm, display, single-choice, text-input or multi-choice
 * dialog. Each button, cancel and timeout path ends in notifyAlertResult, which picks a broadcast
 * action and extras from the type, sends the broadcast, drops any pending timeout and finishes the
 * activity.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;

import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

import java.util.ArrayList;

public class UIAlertActivity extends Activity {
    /**
     * Dialog type from DIALOG_TYPE, used both as the showDialog id and to pick the broadcast
     * action, so the two switches must stay in step: 0 confirm, 1 display, 2 single choice, 3 text
     * input, 4 multiple choice.
     */
    private int mDialogType = -1;
    private String mDialogText = null;
    /**
     * Preselection mask from SELECT_FLAGS: bit i set marks mItems[i] as checked.
     */
    private int mBitflags = -1;
    private String[] mItems = null;
    /**
     * Time limit in milliseconds, as passed to sendEmptyMessageDelayed; 0 or less shows the dialog
     * with no limit.
     */
    private int mMaxTime = 0;
    private static String MAX_TIME = "MAX_TIME";
    /**
     * Created in onCreate before showDialog, so the input dialog can embed it and its OK handler
     * can read the typed text.
     */
    protected EditText mInputEditText;
    /**
     * Echo mode from ECHO_TYPE; 1 masks the typed text as a password, and any other value shows it
     * plainly.
     */
    private int mEchoType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInputEditText = new EditText(this);

        final Bundle bundle = this.getIntent().getExtras();
        // The extras are checked before any field is read from them.
        ArgumentUtils.checkForNull(bundle);

        // Missing int extras read as 0, so a launch that carries only a message shows a confirm
        // dialog with nothing preselected and no time limit.
        mDialogType = bundle.getInt("DIALOG_TYPE");
        mDialogText = bundle.getString("DIALOG_MESSAGE");
        mBitflags = bundle.getInt("SELECT_FLAGS");
        mEchoType = bundle.getInt("ECHO_TYPE");

        final ArrayList<String> choices = this.getIntent().getStringArrayListExtra(
                    "SELECTION_ITEM");

        // Without SELECTION_ITEM, mItems stays null; only the two choice dialogs read it.
        if (choices != null) {
            mItems = new String[choices.size()];
            // toArray fills the presized array in list order, e.g. items "A","B" give a
            // two-element array with "A" first.
            mItems = choices.toArray(mItems);
        }

        mMaxTime = bundle.getInt(MAX_TIME);

        // The id passed here is the dialog type, so onCreateDialog switches on the same values as
        // notifyAlertResult.
        showDialog(mDialogType);

        // Report a timeout result once the maximum display time has passed
        if (mMaxTime > 0) {
            // Message what 1 is the timeout; e.g. MAX_TIME 30000 reports after 30 seconds unless
            // the user answered first.
            mHandler.sendEmptyMessageDelayed(1, mMaxTime);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on that
     * thread's looper, the same thread that runs the dialog callbacks; a timeout and a button
     * press are therefore not handled at the same time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Result 3 comes only from here, which lets receivers tell a timeout from the
                // button results 0 to 2; the flags are 0 and the input is null.
                notifyAlertResult(mDialogType, 3, 0, null);
                break;
            default:
                break;

            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id outside 0 to 4 leaves this null.
        Dialog dialog = null;

        switch (id) {
        case 0:
            // Confirm: YES, NO and CANCEL report results 0, 1 and 2, and a cancel of the dialog,
            // such as with the back key, also reports 2.
            dialog = new AlertDialog.Builder(this).setTitle("Confirm Message From Server")
                        .setMessage(mDialogText).setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 0, 0, null);
                    }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 1, 0, null);
                    }
                        }).setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 2, 0, null);
                    }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        notifyAlertResult(mDialogType, 2, 0, null);

                    }
                        }).create();
            break;
        case 1:
            // Display: OK reports 0, while CANCEL or a cancel of the dialog report 2; this dialog
            // never reports 1.
            dialog = new AlertDialog.Builder(this).setTitle("Display From Server").setMessage(
                        mDialogText).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 0, 0, null);
                    }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 2, 0, null);
                    }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyAlertResult(mDialogType, 2, 0, null);

                            }
                            }).create();
            break;
        case 2:

            // Stays -1, meaning no item is checked, when none of the bits for the listed items is
            // set.
            int checkedItem = -1;

            for (int i = 0; i < mItems.length; i++) {
                // Only the lowest set bit counts, as a single choice shows one mark; e.g. flags 6
                // (binary 110) check item 1.
                if ((mBitflags & (1 << i)) != 0) {
                    checkedItem = i;
                    break;
                }

            }

            // The message text becomes the title here, and a tap on an item answers at once, with
            // no OK button.
            dialog = new AlertDialog.Builder(this).setTitle(mDialogText).setSingleChoiceItems(
                        mItems, checkedItem, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        int bitflags = 0;

                        // The tapped index becomes a one-bit mask, e.g. item 3 gives 8.
                        bitflags |= 1 << item;
                        notifyAlertResult(mDialogType, 0, bitflags, null);

                    }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 2, 0, null);
                    }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        notifyAlertResult(mDialogType, 2, 0, null);

                    }
                        }).create();
            break;
        case 3:
            // Only echo type 1 changes the input type; otherwise the field keeps the EditText
            // default.
            if (mEchoType == 1) {
                // The class and variation constants lie in separate bit ranges, so adding them
                // gives the same value as or-ing them.
                mInputEditText.setInputType(
                            InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            dialog = new AlertDialog.Builder(this).setTitle("User Input Query").setMessage(
                        mDialogText).setView(mInputEditText).setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 2, 0, null);
                    }
                        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The text is copied out of the Editable into a new String so the
                        // broadcast carries a plain string; empty input gives an empty string, not
                        // null.
                        Editable editable = mInputEditText.getText();
                        int etLength = editable.length();
                        char[] dest = new char[etLength];
                        editable.getChars(0, etLength, dest, 0);
                        notifyAlertResult(mDialogType, 0, 0, new String(dest));
                    }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                notifyAlertResult(mDialogType, 2, 0, null);

                            }
                        }).create();
            break;
        case 4:
            // One entry per item, built from mBitflags and handed to the dialog as its checked
            // state; the OK handler reads this same array back.
            final boolean[] selection = new boolean[mItems.length];

            for (int i = 0; i < mItems.length; i++) {
                selection[i] = ((mBitflags & (1 << i)) != 0) ? true : false;
            }

            dialog = new AlertDialog.Builder(this).setTitle(mDialogText).setMultiChoiceItems(
                        mItems, selection, new DialogInterface.OnMultiChoiceClickListener() {
                    // Taps need no handling here; the choice is taken only when OK is pressed.
                    public void onClick(DialogInterface dialog, int whichButton,
                        boolean isChecked) {
                    }
                        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int bitflags = 0;

                        // Packs the checked entries back into bits, e.g. items 0 and 2 checked
                        // give 1 | 4 = 5.
                        for (int i = 0; i < selection.length; i++) {
                            if (selection[i]) {
                                bitflags |= (1 << i);
                            }
                        }

                        notifyAlertResult(mDialogType, 0, bitflags, null);
                    }
                        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        notifyAlertResult(mDialogType, 2, 0, null);
                    }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        notifyAlertResult(mDialogType, 2, 0, null);
                    }
                        }).create();
            break;
        default:
            break;
        }

        return dialog;
    }

    /**
     * dialogType selects the action and the extra attached: choiceFlags only for types 2 and 4,
     * inputResult only for type 3, while AlertResult is added for every type. An unknown type
     * sends an intent with no action.
     */
    private void notifyAlertResult(int dialogType, int result, int choiceFlags,
            String inputResult) {
        Intent intent = new Intent();

        switch (dialogType) {
        case 0:
            intent.setAction("com.motorola.anroid.omadm.UIAlert.Confirm");
            break;
        case 1:
            intent.setAction("com.motorola.android.omadm.UIAlert.MSGInfo");
            break;
        // Both choice dialogs share one action and report their picks as a bit mask in
        // ChoiceResult.
        case 4:
        case 2:
            intent.setAction("com.motorola.android.omadm.UIAlert.ChoiceList");
            intent.putExtra("ChoiceResult", choiceFlags);
            break;
        case 3:

            intent.setAction("com.motorola.android.omadm.UIAlert.UserInput");
            intent.putExtra("InputResult", inputResult);
            break;
        default:
            break;
        }

        intent.putExtra("AlertResult", result);
        // Limiting the intent to this app's package keeps the answer from reaching receivers in
        // other apps.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // The answer is the only result: a pending timeout is dropped.
        mHandler.removeMessages(1);
        // The activity ends right after the broadcast for every result, timeout included.
        finish();

    }

}
