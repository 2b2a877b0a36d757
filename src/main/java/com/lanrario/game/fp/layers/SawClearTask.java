/*
 * Action task that reads the item click listener's layer and targetCell when it runs, so the
 * target must be chosen before a sequence reaches it; the clearing is done by GameLayer.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.data.FruitBombType;
import p.sunmes.les.action.ActionTask;

final class SawClearTask extends ActionTask {
    private GameLayer.ItemClickListener owner;
    
    SawClearTask(final GameLayer.ItemClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // Clears the target cell first, then sets off a vertical fruit bomb from it.
        this.owner.layer.clearCell(this.owner.targetCell);
        this.owner.layer.explodeFruitBomb(this.owner.targetCell, FruitBombType.Vertical);
    }
}
