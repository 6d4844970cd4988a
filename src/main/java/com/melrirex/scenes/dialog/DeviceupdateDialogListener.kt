package com.melrirex.scenes.dialog

interface DeviceupdateDialogListener {
    /**
     * isSelfDismiss: true when the user closed the dialog (Back twice), false when the update ended.
     */
    fun dismissListener(isSelfDismiss: Boolean)
}
