package me.meia.meiaedu.common.bean;

import java.util.List;

/**
 * A course category; a top-level one holds its subcategories in categoryList. The entry with id
 * -1 stands for "all of the parent" (parentid).
 */
public class CourseCategoryBean extends BaseBean {

    private int id;
    private int parentid;
    private String name;
    private String icon;
    private List<CourseCategoryBean> categoryList;

    public CourseCategoryBean() {
    }

    public CourseCategoryBean(int id, int parentid, String name) {
        this.id = id;
        this.parentid = parentid;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getParentid() {
        return parentid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<CourseCategoryBean> getCategoryList() {
        return categoryList;
    }
}
