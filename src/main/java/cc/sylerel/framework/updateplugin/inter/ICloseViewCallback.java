/*
 * Declares a single click handler for a close button that receives the clicked View.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.view.View;

/**
 * 关闭按钮回调
 */
public interface ICloseViewCallback {
    void onClick(View v);
}
