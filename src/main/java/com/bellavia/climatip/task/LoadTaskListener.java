/*
 * Declares a one-method callback interface whose onFinish takes no arguments.
 */
package com.bellavia.climatip.task;

public interface LoadTaskListener {
    void onFinish();

}
