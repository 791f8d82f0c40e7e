/*
 * Holds one server configuration read from the XML. The config parser sets its fields one at a
 * time as matching child tags appear, so a tag missing from a module leaves its field at the Java
 * default.
 */
package com.torvora.app.sjkh.xml.config;

/**
 * crh_servers.xml 中一个 module 节点: 一种开户业务(type)的服务器配置
 */
public class ConfigBean {

    /**
     * Parsed with Integer.parseInt. It stays 0 when the module has no crh_app_type tag, so 0
     * cannot tell a missing type from an explicit one.
     */
    private int crh_app_type;
    private String crh_server_url;
    private String crh_server_domain;
    private String crh_cookie_path;
    private String crh_upload_url;
    private String crh_exit_tip_msg;

    public int getCrh_app_type() {
        return crh_app_type;
    }

    public void setCrh_app_type(int crh_app_type) {
        this.crh_app_type = crh_app_type;
    }

    public String getCrh_server_url() {
        return crh_server_url;
    }

    public void setCrh_server_url(String crh_server_url) {
        this.crh_server_url = crh_server_url;
    }

    public String getCrh_server_domain() {
        return crh_server_domain;
    }

    public void setCrh_server_domain(String crh_server_domain) {
        this.crh_server_domain = crh_server_domain;
    }

    public String getCrh_cookie_path() {
        return crh_cookie_path;
    }

    public void setCrh_cookie_path(String crh_cookie_path) {
        this.crh_cookie_path = crh_cookie_path;
    }

    public String getCrh_upload_url() {
        return crh_upload_url;
    }

    public void setCrh_upload_url(String crh_upload_url) {
        this.crh_upload_url = crh_upload_url;
    }

    public String getCrh_exit_tip_msg() {
        return crh_exit_tip_msg;
    }

    public void setCrh_exit_tip_msg(String crh_exit_tip_msg) {
        this.crh_exit_tip_msg = crh_exit_tip_msg;
    }

    /**
     * Lists every field, with unset ones shown as null, for logging.
     */
    @Override
    public String toString() {
        return "ConfigBean{crh_app_type=" + crh_app_type
                + ", crh_server_url=" + crh_server_url
                + ", crh_server_domain=" + crh_server_domain
                + ", crh_cookie_path=" + crh_cookie_path
                + ", crh_upload_url=" + crh_upload_url
                + ", crh_exit_tip_msg=" + crh_exit_tip_msg + "}";
    }
}
