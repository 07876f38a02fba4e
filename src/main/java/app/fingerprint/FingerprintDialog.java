/*
 * Shows a full-screen fingerprint prompt as a DialogFragment whose status line changes with
 * updateState, and reports cancel and dismissal through FingerprintCallback. The attached Activity
 * and the views found in onCreateView are stored in fields, so updateState works only after both
 * onAttach and onCreateView have run. The showing flag is set by either show overload and cleared
 * by dismiss, dismissAllowingStateLoss and onDismiss. The back key is consumed and touches outside
 * the dialog are ignored, so the title bar's left button is the only user path to close it before
 * success.
 */
package app.fingerprint;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.security.AppResources;

import com.dalletec.token.ui.titile.TitleBar;

import titlebar.TitleBarListener;

public class FingerprintDialog extends DialogFragment {
    /**
     * Set by either onAttach overload and used by updateState to resolve colors and strings; it is
     * null before attachment.
     */
    public Activity activity;
    public TitleBar titleBar;

    public TextView statusText;

    public AppCompatImageView statusIcon;

    public FingerprintCallback callback;

    /**
     * Tracks shown and dismissed requests made through this fragment, not the real window state;
     * isShowing returns it.
     */
    public boolean showing = false;
    
    /**
     * Runs later from a posted callback, so any exception from the dismissal is printed instead of
     * thrown on the UI thread.
     */
    private void dismissSafely() {
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action is stored in the arguments, and onCreateView reads it back with a default of 1
     * when it is absent.
     */
    public static FingerprintDialog newInstance(int action) {

        FingerprintDialog loginDialog = new FingerprintDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        loginDialog.setArguments(bundle);

        return loginDialog;
    }

    /**
     * These are the codes accepted by updateState; any other value falls through the switch and
     * leaves the views unchanged.
     */
    public static final int STATE_TOUCH = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_SUCCEEDED = 4;


    public interface FingerprintStates {
        int INACTIVE = 0;
        int ACTIVE = 1;
    }

    /**
     * In this class, onCancel is called from the title bar's left click and onDismissed from
     * onDismiss.
     */
    public interface FingerprintCallback {
        void onAuthenticated();

        void onCancel();

        void onDismissed();
    }

    /**
     * Each state sets the text color and the message; for example, STATE_FAILED uses red and the
     * failed string. Only STATE_SUCCEEDED also swaps the icon and closes the dialog.
     */
    public void updateState(int state) {
        switch (state) {
            case STATE_TOUCH:
                statusText.setTextColor(ContextCompat.getColor(activity, AppResources.Colors.black));
                statusText.setText(activity.getString(AppResources.Strings.sec_str_touch_2_auth));
                break;
            case STATE_FAILED:
                statusText.setTextColor(ContextCompat.getColor(activity, AppResources.Colors.red));
                statusText.setText(activity.getString(AppResources.Strings.sec_str_biometric_dialog_state_failed));
                break;
            case STATE_ERROR:
                statusText.setTextColor(ContextCompat.getColor(activity, AppResources.Colors.red));
                statusText.setText(activity.getString(AppResources.Strings.sec_str_biometric_dialog_state_error));
                break;
            case STATE_SUCCEEDED:
                statusText.setTextColor(ContextCompat.getColor(activity, AppResources.Colors.text_green));
                statusText.setText(activity.getString(AppResources.Strings.sec_str_biometric_dialog_state_succeeded));
                statusIcon.setImageResource(AppResources.Drawables.ic_fingerpritnt_success);
                // The 500 ms delay, run on the status view's handler, keeps the success message on
                // screen briefly before dismissal.
                statusText.postDelayed(this::dismissSafely, 500);
                break;
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // The flag is set before delegating, so isShowing is true as soon as the show request is
        // made.
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction,
                    @Nullable String tag) {
        showing = true;
        return super.show(transaction, tag);
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void dismiss() {
        // The flag is cleared only after super.dismiss returns, so an exception there leaves it
        // true.
        super.dismiss();
        showing = false;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        showing = false;
    }

    /**
     * Centres the window and sets FLAG_DIM_BEHIND with a dim amount of 0, so the 60%-alpha black
     * background supplies the shading instead. The layout is full screen. A null window is
     * ignored.
     */
    public final void configureWindow(@Nullable Window window) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0f;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(AppResources.Colors.black_alpha60);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateDialog, so these window settings replace the ones made there;
        // getDialog is assumed to be non-null here.
        configureWindow(getDialog().getWindow());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a Context that is not
        // an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.Layouts.sec_dialog_finger_login, container);
        int layoutId = 1;

        if (getArguments() != null) {
            layoutId = getArguments().getInt("action", 1);
        }

        ConstraintLayout rootView = view.findViewById(AppResources.Ids.root_view);
        rootView.setClickable(false);

        statusText = view.findViewById(AppResources.Ids.tv_status);

        statusIcon = view.findViewById(AppResources.Ids.fingerprintIcon);

        titleBar = view.findViewById(AppResources.Ids.titleBar);
        // Only the left click does anything: it notifies onCancel first and then dismisses, which
        // later triggers onDismissed through onDismiss. The other title bar events are ignored.
        titleBar.setTitleBarListener(new TitleBarListener() {
            @Override
            public void onLeftClick() {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();

            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onBack() {
            }

            @Override
            public void onBackClick() {
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public void onTextClick() {
            }
        });

        return view;
    }
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
        if (callback != null) {
            callback.onDismissed();
        }
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the dialog cannot cancel it; the title bar or success is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(AppResources.Colors.black_alpha60);
        }
        // getWindow is used here without the null check applied just above.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

        // Consume the back key so the dialog can only be closed from the title bar
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            // Returning true for both the press and the release of the back key stops the default
            // cancel from running.
            if (i == KeyEvent.KEYCODE_BACK) {
                return true;
            } else {
                return false;
            }
        });

        return dialog;
    }
}
