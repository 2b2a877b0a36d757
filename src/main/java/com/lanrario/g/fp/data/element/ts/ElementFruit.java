/*
 * Models a fruit on the Land level whose cage state decides what it may do: isMovable, isLocked
 * and hasDetail all read cageType, and isFrozen holds only for a vine. The cover count is stored
 * apart from the cage. A fruit counts as processed once it has no cell. When the base class
 * reports a move, moved forwards the cells to the one bound listener.
 */
package com.lanrario.g.fp.data.element.ts;

import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import p.sunmes.les.callback.EventMapper;

/**
 * A fruit of type 1..6 on the Land level. A fruit in any cage stays where it is: a vine comes off
 * with one hit, a cage opens with a key of the chain, a cover loses one layer per hit. Only uncaged
 * fruits fall and may be shuffled. The listener hears each fall with the cells passed, the last one
 * being the fruit's new cell.
 */
public class ElementFruit extends ElementBase {

    public enum CageType {
        None, Vine, Cage, Cover
    }

    private final int fruitType;
    private FruitBombType bombType = FruitBombType.None;
    private CageType cageType = CageType.None;
    /**
     * Nothing in this class changes it except setCoverCount.
     */
    private int coverCount;
    private EventMapper<ElementFruit, Array<BoardCell>> listener;

    public ElementFruit(int fruitType) {
        super(ElementLevel.Land);
        this.fruitType = fruitType;
    }

    public int getFruitType() {
        return fruitType;
    }

    public FruitBombType getBombType() {
        return bombType;
    }

    public void setBombType(FruitBombType bombType) {
        this.bombType = bombType;
    }

    public CageType getCageType() {
        return cageType;
    }

    public void setCageType(CageType cageType) {
        this.cageType = cageType;
    }

    /**
     * Only a vine counts as frozen; a Cage or Cover fruit is locked but not frozen.
     */
    public boolean isFrozen() {
        return cageType == CageType.Vine;
    }

    public boolean isLocked() {
        return cageType != CageType.None;
    }

    /**
     * The exact opposite of isLocked here; ElementKey overrides it to false, so a key with no cage
     * is neither locked nor movable.
     */
    public boolean isMovable() {
        return cageType == CageType.None;
    }

    /**
     * It has left the board.
     */
    public boolean isProcessed() {
        return getCell() == null;
    }

    public void setCoverCount(int coverCount) {
        this.coverCount = coverCount;
    }

    /**
     * The covers left.
     */
    public int getCoverLevel() {
        return coverCount;
    }

    public void bindListener(EventMapper<ElementFruit, Array<BoardCell>> listener) {
        this.listener = listener;
    }

    @Override
    public boolean hasDetail() {
        return cageType != CageType.None;
    }

    @Override
    protected void moved(Array<BoardCell> cells) {
        // With no listener bound, the move goes unreported.
        if (listener != null) {
            listener.apply(this, cells);
        }
    }
}
