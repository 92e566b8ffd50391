/*
 * Base class for activation wizard steps: each step is a RelativeLayout whose Context must be the
 * ActivationWizardActivity. Progress helpers forward to that activity under the step's
 * getLayoutKey, lifecycle hooks are no-ops for subclasses to override, and onCanLeave lets a step
 * refuse a move.
 */
package sk.zalriro.kassandra.view.activationwizard.base;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import sk.zalriro.kassandra.view.activationwizard.ActivationWizardActivity;

public abstract class ActivationWizardRelativeLayout extends RelativeLayout {
	/**
	 * Direction of a requested step change, passed to onCanLeave.
	 */
	public enum Action {
		PREVIOUS,
		NEXT,
		DONE
	} 

	public ActivationWizardRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The cast assumes the layout was inflated with an ActivationWizardActivity as its Context;
	 * any other Context throws ClassCastException.
	 */
	public ActivationWizardActivity getMyActivity() {
		return (ActivationWizardActivity) getContext();
	}
	
	public void showProgress() {
		getMyActivity().showProgress(getLayoutKey(), null, true);
	}
	public void showProgress(int stringResId) {
		getMyActivity().showProgress(getLayoutKey(), getMyActivity().getString(stringResId), true);
	}
	public void showProgress(String text) {
		getMyActivity().showProgress(getLayoutKey(), text, true);
	}
	/**
	 * Hides by calling showProgress with no text and false for this step's key.
	 */
	public void hideProgress() {
		getMyActivity().showProgress(getLayoutKey(), null, false);
	}
	public void setProgressText(String text) {
		getMyActivity().setProgressText(text);
	}
	public void setProgressText(int stringResId) {
		getMyActivity().setProgressText(getMyActivity().getString(stringResId));
	}
	public void onActivityCreated(Bundle savedInstanceState) {
	}
	public void onActivityPause() {
	}
	public void onShow(ActivationWizardRelativeLayout from) {
	}
	public void onPrevious(ActivationWizardRelativeLayout from) {
	}
	public void onNext(ActivationWizardRelativeLayout from) {
	}
	/**
	 * Default allows every move; returning false is how a step refuses one.
	 */
	public boolean onCanLeave(Action action, ActivationWizardRelativeLayout to) {
		return true;
	}
	public abstract String getLayoutKey(); 
}
