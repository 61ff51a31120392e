/*
 * Runnable that, when run, asks the stored InputMethodManager to show the soft keyboard for the
 * stored view with no flags; the caller decides when it runs.
 */
package com.torbedor.iReader.bookshelf.cover;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class SoftInputShower implements Runnable {

	private InputMethodManager inputMethodManager;
	private View view;

	SoftInputShower(InputMethodManager inputMethodManager, View view) {
		this.inputMethodManager = inputMethodManager;
		this.view = view;
	}

	@Override
	public final void run() {
		inputMethodManager.showSoftInput(view, 0);
	}
}
