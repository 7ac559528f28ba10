package me.meia.meiaedu.bean;

/**
 * A preset reward amount (whole yuan) and whether it is chosen.
 */
public class RewardBean {

    private boolean selected;
    private int price;

    public RewardBean(boolean selected, int price) {
        this.selected = selected;
        this.price = price;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPrice() {
        return price;
    }
}
