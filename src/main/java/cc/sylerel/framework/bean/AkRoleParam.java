/*
 * Carries one role's data as a mutable bean with empty-string defaults and roleLevel 1.
 * dkmHttp.SdkPushOnline and SdkTipsonline send its id, name, level and server fields.
 */
package cc.sylerel.framework.bean;

/**
 * 角色信息
 */
public class AkRoleParam {

    private String roleId = "";
    private String roleName = "";
    private int roleLevel = 1;
    private String serverId = "";
    private String serverName = "";
    /**
     * Kept as a plain string; no format is enforced here.
     */
    private String roleCreateTime = "";

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }
}
