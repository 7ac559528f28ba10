/*
 * One node of a two-level interest tree: a group lists its interests in categoryList, and each
 * interest's isFollow 1 marks it chosen.
 */
package me.meia.meiaedu.common.bean;

import java.util.List;

/**
 * An interest group with its interests (categoryList); isFollow 1 marks a chosen interest.
 */
public class MeiaInterestBean extends BaseBean {

    private int id;
    private String name;
    private int isFollow;
    private List<MeiaInterestBean> categoryList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIsFollow() {
        return isFollow;
    }

    /**
     * Lets the choice be flipped on the held object itself.
     */
    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public List<MeiaInterestBean> getCategoryList() {
        return categoryList;
    }
}
