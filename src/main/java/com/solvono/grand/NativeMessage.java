/*
 * Holds one input event's coordinates, key value, mode and action, and posts itself to a handler
 * as an INPUT_MESSAGE placed ahead of all queued messages.
 */
package com.solvono.grand;

import android.os.Handler;

class NativeMessage {

    public int touchMode;
    public int touchAction; //down, up or move
    public int touchX;
    public int touchY;
    public int keyValue;
    private static final int INPUT_MESSAGE = 2;

    public NativeMessage(int x, int y, int key, int mode, int action) {
        touchX = x;
        touchY = y;
        keyValue = key;
        touchMode = mode;
        touchAction = action;
    }

    public void SendMessage(Handler mHandler) {
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(INPUT_MESSAGE, this));
    }
}
