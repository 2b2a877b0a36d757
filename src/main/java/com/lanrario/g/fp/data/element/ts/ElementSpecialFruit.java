/*
 * Adds no behaviour to ElementFruit; it is told apart by its class alone.
 */
package com.lanrario.g.fp.data.element.ts;

/**
 * A special fruit. It links like any fruit of its type; bombs and vines leave it alone and the game
 * handles it apart when its chain is cleared.
 */
public class ElementSpecialFruit extends ElementFruit {

    public ElementSpecialFruit(int fruitType) {
        super(fruitType);
    }
}
