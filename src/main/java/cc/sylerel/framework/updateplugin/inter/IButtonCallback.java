/*
 * Single-method click callback that receives the clicked View.
 */
package cc.sylerel.framework.updateplugin.inter;

import android.view.View;

/**
 * 准备界面及开始/暂停按钮回调
 */
public interface IButtonCallback {
    void onClick(View v);
}
