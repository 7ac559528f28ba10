package me.meia.meiaedu.bean;

/**
 * The activity's place, kept as JSON in the detail's info.jsondata.
 */
public class ActivitiesAddress {

    private String address;

    public String getAddress() {
        return address;
    }
}
