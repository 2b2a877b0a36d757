/*
 * Lists the items with their diamond prices; the id that configs and boosters use comes from
 * declaration order.
 */
package com.lanrario.g.fp.data;

/**
 * Items, with itemId = ordinal + 1. Diamond (id 1) is the currency the boosters are bought with;
 * the others are the five boosters of the in-game bar. The price is in diamonds for a pack of two.
 */
public enum ItemType {
    Diamond(0), StepHand(10), Shovel(10), Saw(15), Hammer(15), Bomb(20);

    private final int price;

    ItemType(int price) {
        this.price = price;
    }

    public int getItemId() {
        // Derived from order, so Saw is 4 and Bomb is 6; reordering the constants changes every
        // id.
        return ordinal() + 1;
    }

    public int getPrice() {
        return price;
    }

    /**
     * null when no item has the id.
     */
    public static ItemType getItemTypeById(int id) {
        // A linear scan; 0, or any id above 6, gives null.
        for (ItemType type : values()) {
            if (type.getItemId() == id) {
                return type;
            }
        }
        return null;
    }
}
