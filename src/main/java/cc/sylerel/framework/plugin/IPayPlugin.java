package cc.sylerel.framework.plugin;

import cc.sylerel.framework.bean.AkPayParam;

/**
 * 支付插件: AkPay 按类名加载, 负责支付
 */
public interface IPayPlugin {

    void pay(AkPayParam param);
}
