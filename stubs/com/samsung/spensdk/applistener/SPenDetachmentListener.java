/* Stand-in for the Samsung S Pen SDK 2.x listener of the same name (see SDrawLibrary). */
package com.samsung.spensdk.applistener;

public interface SPenDetachmentListener {
    void onSPenDetached(boolean detached);
}
