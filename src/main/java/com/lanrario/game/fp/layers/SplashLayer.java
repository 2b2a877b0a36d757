/*
 * Shows a full-screen white loading screen with a logo and a blue progress bar while queued music
 * and sounds load, then switches to the start menu. The constructor builds the actors, attaches an
 * action sequence to the logo, and then queues the audio and starts loading. The sequence runs
 * only when the stage acts, so the queue is always filled before the first progress check. The
 * bar's width follows the asset manager's progress.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.oldad.AdLoader;
import com.lanrario.g.fp.state.GameState;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.util.ConfigParser;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.Assets;
import p.sunmes.les.scene.SceneUtils;

/**
 * Loading layer shown before the start menu.
 *
 */
public final class SplashLayer extends Group {
	private Image       logo;
	/**
	 * Grows from zero width to the full layer width as loading progresses.
	 */
	Image       progressBar;
	/**
	 * Seconds counted by both waiting actions, starting after the fade-in, so time spent loading
	 * also counts toward the 2-second minimum.
	 */
	float       elapsed;
	
	/**
	 * Construct splash scene.
	 */
	public SplashLayer() {
		ConfigParser.fitToScreen(this);
		Image background = ConfigParser.newImage();
		background.setColor(Color.WHITE);
		addActor(background);
		
		this.progressBar = ConfigParser.newImage();
		this.progressBar.setOrigin(Align.bottomLeft);
		this.progressBar.setColor(Color.BLUE);
		// Starts empty and 5 units tall; only its width changes later.
		this.progressBar.setSize(0, 5);
		addActor(this.progressBar);
		
		this.logo = SceneUtils.createImage("kuyou-logo.png");
		addActor(this.logo);
		this.logo
			.setPosition(
				getWidth() / 2.0f,
				getHeight() / 2.0f + 80.0f,
				Align.center
			);
		// Starts fully transparent so the fade-in below takes it from invisible to opaque.
		this.logo.getColor().a = 0;
		
		// load all assets here
		final SplashLayer layer = this;
		this.logo.addAction(Actions.sequence(
			Actions.fadeIn(0.5f),
			new Action() {
				@Override
				public final boolean act(final float delta) {
					// For example, with progress 0.5 and a layer 800 wide, the bar is set to 400.
					layer.elapsed += delta;
					layer.progressBar
						.setWidth(
							Assets.getInstance().getManager().getProgress() * layer.getWidth()
						);
					// The manager's update returns true once every queued asset is loaded, which
					// ends this action and moves the sequence on.
					return Assets.getInstance().getManager().update();
				}
			},
			new Action() {
				@Override
				public final boolean act(final float delta) {
					// Waits out what is left of the 2 seconds counted from the end of the fade-in.
					layer.elapsed += delta;
					// If loading already took 2 seconds or more, this finishes on its first call;
					// if it took 1.5 seconds, it waits about 0.5 more.
					return layer.elapsed >= 2.0f;
				}
			},
			new ActionTask() {
				@Override
				public final void run() {
					// switch to the start menu once loading is done
					com.lanrario.g.fp.state.SceneUtils.switchScene(new StartMenuLayer());
				}
			}
		));
		
		// load sounds
		final ArrayList<String> normals = new ArrayList<String>(Arrays.asList(
			"sound/gamebg.mp3",
			"sound/bg.mp3",
			"sound/music_fail.mp3",
			"sound/music_succ.mp3",
			"sound/music_menu.mp3"
		));
		final ArrayList<String> streamings = new ArrayList<String>(Arrays.asList(
			"sound/sound_time_out.mp3",
			"sound/sound_progress_star.mp3",
			"sound/sound_button_clicked.mp3",
			"sound/sound.step.to.line.mp3",
			"sound/sound.magic.addtime.mp3",
			"sound/sound_dialog_out.mp3",
			"sound/sound_clear_box.mp3",
			"sound/sound.booster.removeone.mp3",
			"sound/sound.ice.crush.mp3",
			"sound/sound.magic.frozen.mp3",
			"sound/sound_clear_lock.mp3",
			"sound/notswap.mp3",
			"sound/sound.conveyor.move.mp3",
			"sound/sound.reward.coin.mp3",
			"sound/candybomb2.mp3",
			"sound/sound.tip.gone.mp3",
			"sound/sound.flytopbar.mp3",
			"sound/sound_throw.mp3",
			"sound/connect.1.mp3",
			"sound/connect.2.mp3",
			"sound/connect.3.mp3",
			"sound/connect.4.mp3",
			"sound/connect.5.mp3",
			"sound/connect.6.mp3",
			"sound/connect.7.mp3",
			"sound/connect.8.mp3",
			"sound/connect.9.mp3",
			"sound/sound.devourer.crush.mp3",
			"sound/sound.devourer.eat.mp3",
			"sound/sound_warning.mp3",
			"sound/match.7.mp3",
			"sound/match.mp3",
			"sound/match.5.mp3",
			"sound/match.11.mp3",
			"sound/sound.star.1.mp3",
			"sound/sound.star.2.mp3",
			"sound/sound.star.3.mp3"
		));
		Assets.getInstance().loadMusic(normals);
		Assets.getInstance().loadSounds(streamings);
		// Uses a path that is also queued in the sound list above.
		ButtonClickListener.clickSound = "sound/sound_button_clicked.mp3";
		// Runs after both lists are queued, so the progress check sees the whole queue.
		Assets.getInstance().startLoading();
		
		// load ad start from here
		AdLoader.loadCachedLists();
		AdLoader.loadConfig();
		

		// Turns both sound and music off each time this layer is built.
		GameState.isSoundOn = false;
		GameState.isMusicOn =false;
	}
}
