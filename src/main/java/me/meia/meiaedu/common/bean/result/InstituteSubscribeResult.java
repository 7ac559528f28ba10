/*
 * Extends BaseResult with an Object type argument, so its data payload carries no declared type.
 * It adds a member-user bean, an info bean and a list of package beans, each kept as plain storage
 * behind a getter and setter.
 */
package me.meia.meiaedu.common.bean.result;

import java.util.List;

import me.meia.meiaedu.common.bean.InstitutaInfoBean;
import me.meia.meiaedu.common.bean.InstitutaMemberUserBean;
import me.meia.meiaedu.common.bean.InstitutePackageBean;

public class InstituteSubscribeResult extends BaseResult<Object> {

    private InstitutaMemberUserBean usermember;
    private InstitutaInfoBean info;
    /**
     * Holds the list reference passed to the setter as is, and is null, not empty, until it is
     * set.
     */
    private List<InstitutePackageBean> taocanList;

    public InstitutaMemberUserBean getUsermember() {
        return usermember;
    }

    public void setUsermember(InstitutaMemberUserBean usermember) {
        this.usermember = usermember;
    }

    public InstitutaInfoBean getInfo() {
        return info;
    }

    public void setInfo(InstitutaInfoBean info) {
        this.info = info;
    }

    public List<InstitutePackageBean> getTaocanList() {
        return taocanList;
    }

    public void setTaocanList(List<InstitutePackageBean> taocanList) {
        this.taocanList = taocanList;
    }
}
