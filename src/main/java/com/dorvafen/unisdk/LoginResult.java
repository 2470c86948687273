/*
 * Holds the fields of one channel login and turns them into the JSON text that UniSDK receives.
 * BTGameSDK fills it through the eight-argument constructor, which overwrites every default. The
 * no-argument form keeps the field defaults and leaves sid and channel null.
 */
package com.dorvafen.unisdk;

import org.json.JSONObject;

public class LoginResult {
    /**
     * Defaults used by the no-argument constructor are login type 1 and version "20000". The other
     * text fields start empty, except sid and channel, which start null.
     */
    private int logintype = 1;
    private String sid;
    private String username = "";
    private String password = "";
    private String expansion = "";
    private String channel;
    private String sdkversion = "";
    private String version = "20000";


    public LoginResult() {

    }

    public LoginResult(int logintype, String sid, String channel, String username, String password,
                       String expansion, String sdkversion, String version) {
        this.logintype = logintype;
        this.sid = sid;
        this.channel = channel;
        this.username = username;
        this.password = password;
        this.expansion = expansion;
        this.sdkversion = sdkversion;
        this.version = version;

    }


    /**
     * Writes all eight fields under their own names. org.json drops a key whose value is null, so
     * a null sid or channel is absent from the output rather than written as null. If a put
     * throws, the error is printed and "" is returned; the JSON text is only built after every put
     * succeeds.
     */
    public String toJsonString() {
        String result = "";
        JSONObject json = new JSONObject();
        try {
            json.put("channel", this.channel);
            json.put("logintype", this.logintype);
            json.put("username", this.username);
            json.put("password", this.password);
            json.put("expansion", this.expansion);
            json.put("sdkversion", this.sdkversion);
            json.put("version", this.version);
            json.put("sid", this.sid);
            result = json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public int getLogintype() {
        return logintype;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getExpansion() {
        return expansion;
    }

    public void setExpansion(String expansion) {
        this.expansion = expansion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSdkversion() {
        return sdkversion;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
