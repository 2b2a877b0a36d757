/*
 * Counts rounds through fire and, on every count-th call, resets and hands its own cell to the
 * listener, which does the turning.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import p.sunmes.les.callback.EventHandler;

/**
 * A rotating flower. It counts rounds; when current reaches count it starts again from 0 and its
 * listener turns the eight elements around it one step clockwise. It stands in the board's
 * interior, so all eight neighbours exist.
 */
public class RotatingElement extends ElementBase {
    private final int count;
    private int current;
    private EventHandler<BoardCell> listener;

    public RotatingElement(int count) {
        super(ElementLevel.Land);
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getCurrent() {
        return current;
    }

    public void bindListener(EventHandler<BoardCell> listener) {
        this.listener = listener;
    }

    @Override
    public boolean isSolid() {
        return false;
    }

    /**
     * Counts one round; true when it turned.
     */
    @Override
    protected boolean fire() {
        // With count 3, the first two fires give current 1 and 2 and return false; the third
        // reaches 3, resets to 0 and turns. A count of 0 or 1 turns on every fire.
        if (++current < count) {
            return false;
        }
        current = 0;
        if (listener != null) {
            // Passes the flower's cell, which the listener takes as the centre of the turn.
            listener.handle(getCell());
        }
        return true;
    }
}
