/*
 * Plain holder for one login option's display name, icon and tag icon, with a toString that prints
 * all three fields.
 */
package com.obbenex.sdk.bean;

public class DkmLoginTypeBean {
    private String name;
    private String loginIcon ;
    private String loginTagIcon ;

    public String getLoginTagIcon() {
        return loginTagIcon;
    }

    public void setLoginTagIcon(String loginTagIcon) {
        this.loginTagIcon = loginTagIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginIcon() {
        return loginIcon;
    }

    public void setLoginIcon(String loginIcon) {
        this.loginIcon = loginIcon;
    }

    @Override
    public String toString() {
        return "DkmLoginTypeBean{" +
                "name='" + name + '\'' +
                ", loginIcon='" + loginIcon + '\'' +
                ", loginTagIcon='" + loginTagIcon + '\'' +
                '}';
    }
}
