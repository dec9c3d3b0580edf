/*
 * Callback for a dialog's confirm button, passing a file along with the dialog and the pressed
 * button.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.DialogInterface;

import java.io.File;

public interface SureBtnClickEvent {
	public abstract void fireEvent(File pathFile,DialogInterface dialog, int whichButton);
}
