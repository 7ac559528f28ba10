/*
 * Plain data holder on BaseBean with three int properties and two string properties, each exposed
 * through an unchecked getter and setter pair.
 */
package me.meia.meiaedu.common.bean.result;

import me.meia.meiaedu.common.bean.BaseBean;

public class APPUpdateBean extends BaseBean {

    /**
     * The int fields start at 0, so a value that was never set reads the same as an explicit 0;
     * the string fields start null.
     */
    private int enforced;
    private int compatVersion;
    private String apkurl;
    private int version;
    private String content;

    public int getEnforced() {
        return enforced;
    }

    public void setEnforced(int enforced) {
        this.enforced = enforced;
    }

    public int getCompatVersion() {
        return compatVersion;
    }

    public void setCompatVersion(int compatVersion) {
        this.compatVersion = compatVersion;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
