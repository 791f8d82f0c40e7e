/*
 * Runnable that calls finish on its controller field, which must be set first.
 */
package com.torvora.app.sjkh.ui;

class FinishRunnable implements Runnable{
	DoubleVideoController controller;

	@Override
	public void run() {
		controller.finish();
	}
}
