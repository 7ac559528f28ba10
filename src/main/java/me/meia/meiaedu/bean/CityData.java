package me.meia.meiaedu.bean;

/**
 * One entry of assets/city.json: a province or a city, by id.
 */
public class CityData {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
