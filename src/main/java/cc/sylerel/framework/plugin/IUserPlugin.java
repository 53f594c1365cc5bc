package cc.sylerel.framework.plugin;

/**
 * 用户插件: AkUser 按类名加载, 负责登录与注销
 */
public interface IUserPlugin {

    void login();

    void logout();
}
