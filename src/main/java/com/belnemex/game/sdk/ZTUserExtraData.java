/*
 * Mutable holder for the role data a game reports: a type code, the role name and the role level.
 * toString prints all three fields so the object can be logged whole, as
 * ZTUserAdapter.submitExtraData does.
 */
package com.belnemex.game.sdk;

/** 游戏上报的角色数据 */
public class ZTUserExtraData {

    /** 2 创建角色, 4 角色升级 */
    private int dataType;
    private String roleName;
    private String roleLevel;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    @Override
    public String toString() {
        return "ZTUserExtraData{dataType=" + dataType + ", roleName=" + roleName + ", roleLevel=" + roleLevel + "}";
    }
}
