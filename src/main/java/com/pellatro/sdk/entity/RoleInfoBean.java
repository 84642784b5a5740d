/*
 * Carries one role report: server and role identity, level, and the event being reported. Each
 * ReportType holds a fixed action string; for example, LEVEL_UP.getType() gives "level_up". Fields
 * start null and change only through their setters.
 */
package com.pellatro.sdk.entity;

/**
 * A role report from the game; getType() is the "ac" the server is sent.
 */
public class RoleInfoBean {

    public enum ReportType {
        ENTER_SERVICE("enter_server"),
        CREATE_ROLE("create_role"),
        LEVEL_UP("level_up");

        private final String type;

        ReportType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Null until setReportType is called, so getReportType().getType() throws NullPointerException
     * on a report with no type set.
     */
    private ReportType reportType;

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

    public String getRoleLeveL() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public void setReportType(ReportType reportType) {
        this.reportType = reportType;
    }
}
