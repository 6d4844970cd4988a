package com.melrirex.scenes.dialog

interface DeviceupdateDialogListener {
    /**
     * isShelfDis: true when the user closed the dialog (Back twice), false when the update ended.
     */
    fun dismissListener(isShelfDis: Boolean)
}
