package me.meia.meiaedu.common.bean;

/**
 * A hot search keyword.
 */
public class SearchHotKeyBean extends BaseBean {

    private String name;

    public String getName() {
        return name;
    }
}
