/*
 * Action step that asks the layer to refresh one board cell when the surrounding sequence reaches
 * this point.
 */
package com.lanrario.game.fp.layers;

import com.lanrario.g.fp.data.element.BoardCell;
import p.sunmes.les.action.ActionTask;

final class RefreshCellTask extends ActionTask {

	private GameLayer layer;
	private BoardCell cell;

	RefreshCellTask(GameLayer layer, BoardCell cell) {
		this.layer = layer;
		this.cell = cell;
	}

	public void run() {
		layer.refreshCell(cell);
	}
}
