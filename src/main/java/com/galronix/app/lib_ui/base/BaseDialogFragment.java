/*
 * Base for dialog fragments that show a subclass's layout in a title-less window with a
 * transparent background, whose gravity, inset and cancelability come from fields a subclass sets
 * before the dialog is created. onCreateView styles the window and inflates getContentViewId().
 * onActivityCreated then calls initViews once mRootView is in place. show() only passes the call
 * to the framework when the fragment is not already added, visible, removing or tagged and the
 * manager's state is not saved. onDismiss relays to an optional outside listener.
 */
package com.galronix.app.lib_ui.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.galronix.app.sdk_util.utils.AndroidUtil;

public abstract class BaseDialogFragment extends DialogFragment {
  public Context mContext;
  
  public int mGravity;
  
  public boolean mIsCancelable;
  
  public View mRootView;
  
  private DialogInterface.OnDismissListener onDismissListener = null;
  
  public abstract int getContentViewId();
  
  public abstract void initViews();
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The hosting activity is captured here, so mContext is null until onCreate runs.
    this.mContext = getActivity();
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The no-title feature must be requested before content is added, which is why it comes first.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    // mGravity is 0 unless a subclass assigns it, and 0 takes the non-center branch below.
    getDialog().getWindow().setGravity(this.mGravity);
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Centered dialogs get a 20dp inset on every side; any other gravity sits flush against the
    // screen edge.
    if (this.mGravity != Gravity.CENTER) {
      getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
    } else {
      int padding = AndroidUtil.dp2px(20.0F);
      getDialog().getWindow().getDecorView().setPadding(padding, padding, padding, padding);
    } 
    // mIsCancelable must already be set by this point, because it decides whether the dialog can
    // be cancelled.
    setCancelable(this.mIsCancelable);
    this.mRootView = inflater.inflate(getContentViewId(), container);
    return this.mRootView;
  }
  
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This runs after onCreateView, so subclasses can look up their views from mRootView here.
    initViews();
  }
  
  public void onResume() {
    super.onResume();
  }
  
  public void onPause() {
    super.onPause();
  }
  
  public View getRootView() {
    return this.mRootView;
  }
  
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // The outside listener is called only after the framework's own dismissal handling has run.
    if (this.onDismissListener != null)
      this.onDismissListener.onDismiss(dialog); 
  }
  
  public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
    this.onDismissListener = onDismissListener;
  }
  
  public void show(FragmentManager manager, String tag) {
    // Skipping while state is saved avoids committing a transaction after onSaveInstanceState, and
    // a non-null tag means this instance was already shown once.
    if (manager != null && 
      !manager.isStateSaved() && 
      !isAdded() && 
      !isVisible() && 
      !isRemoving() && 
      getTag() == null)
      try {
        // Any exception from the framework is printed and swallowed, so a failed show leaves no
        // dialog and reports no error to the caller.
        super.show(manager, tag);
        return;
      } catch (Exception exception) {
        exception.printStackTrace();
        return;
      }  
  }
}
