/*
 * Singleton holding the player's persistent state. getInstance() loads it lazily on first use, the
 * static getCoins, getBooster and getStamina reach its counters through that same instance, and
 * the instance getters and setters edit everything else in place. Nothing is written until save()
 * is called, which serializes the whole object over the local file, so callers must call it after
 * any change they want kept. The maps returned by the getters are the live fields, so entries put
 * into them are saved with the rest.
 */
package com.lanrario.g.fp.state;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.MissionStatus;
import p.sunmes.les.data.Data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The player's saved progress. The whole object is written with Java serialization to the local
 * file "gamedata" by save() and read back by the first getInstance(); without a readable file it
 * starts from the defaults: level 1, 20 diamonds, 3 of each booster, 5 stamina, music and sound on.
 * Diamonds (item id 1) are the coins the boosters are bought with.
 */
public final class GameData implements Serializable {
    /**
     * Fixed so that saves stay readable while the class changes compatibly; changing it makes
     * existing files fail to deserialize, and load() then falls back to a fresh default object.
     */
    private static final long serialVersionUID = 1L;
    private static final String FILE = "gamedata";

    /**
     * Static, so it is never part of the serialized data.
     */
    private static GameData instance;

    private final Data coins = new Data(20);
    private final Data stamina = new Data(5);
    /**
     * Item id to its counter; ids are filled in by the constructor and on demand by getBooster.
     */
    private final HashMap<Integer, Data> boosters = new HashMap<Integer, Data>();
    private int currentLevelId = 1;
    private final HashMap<Integer, Integer> levelRecords = new HashMap<Integer, Integer>();
    private final HashMap<Integer, MissionStatus> achiveRecords = new HashMap<Integer, MissionStatus>();
    private final HashMap<Integer, MissionStatus> dailyMissionRecords = new HashMap<Integer, MissionStatus>();
    private final HashMap<String, String> recordMsgs = new HashMap<String, String>();
    private float mapLayerScrollY;
    private long loginRecordTime;
    private boolean musicOn = true;
    private boolean soundEffectOn = true;

    private GameData() {
        // Every ItemType except Diamond gets its own counter starting at 3; Diamond needs none
        // here because getBooster sends its id to coins.
        for (ItemType type : ItemType.values()) {
            if (type != ItemType.Diamond) {
                boosters.put(type.getItemId(), new Data(3));
            }
        }
    }

    public static GameData getInstance() {
        if (instance == null) {
            // Only the first call touches the file; later calls return the same object even if the
            // file changes.
            instance = load();
        }
        return instance;
    }

    private static GameData load() {
        FileHandle file = Gdx.files.local(FILE);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(file.read())) {
                // Every field type must be serializable for this object to round-trip; a failed
                // read is only printed and falls through to the defaults, which the next save then
                // writes over the old file.
                return (GameData) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                System.out.println("GameData: " + FILE + " not readable, starting anew: " + e);
            }
        }
        return new GameData();
    }

    public static void save() {
        // write(false) replaces the file rather than appending; getInstance() here loads the state
        // first if nothing has used it yet.
        try (ObjectOutputStream out = new ObjectOutputStream(Gdx.files.local(FILE).write(false))) {
            out.writeObject(getInstance());
        } catch (IOException e) {
            System.out.println("GameData: save failed: " + e);
        }
    }

    public static Data getCoins() {
        return getInstance().coins;
    }

    /**
     * The counter of an item; item id 1 is the coins counter.
     */
    public static Data getBooster(int itemId) {
        if (itemId == ItemType.Diamond.getItemId()) {
            return getCoins();
        }
        GameData data = getInstance();
        Data counter = data.boosters.get(itemId);
        // An id with no counter yet gets a new Data() stored in the map, so repeated calls share
        // one counter and it is saved with the rest.
        if (counter == null) {
            counter = new Data();
            data.boosters.put(itemId, counter);
        }
        return counter;
    }

    public static Data getStamina() {
        return getInstance().stamina;
    }

    public int getCurrentLevelId() {
        return currentLevelId;
    }

    public void setCurrentLevelId(int currentLevelId) {
        this.currentLevelId = currentLevelId;
    }

    /**
     * Level id to the best star count; a level with a record has been cleared.
     */
    public Map<Integer, Integer> getLevelRecords() {
        return levelRecords;
    }

    public Map<Integer, MissionStatus> getAchiveRecords() {
        return achiveRecords;
    }

    public Map<Integer, MissionStatus> getDailyMissionRecords() {
        return dailyMissionRecords;
    }

    public String getRecordMsg(String key) {
        return recordMsgs.get(key);
    }

    public void setRecordMsg(String key, String value) {
        recordMsgs.put(key, value);
    }

    public float getMapLayerScrollY() {
        return mapLayerScrollY;
    }

    public void setMapLayerScrollY(float mapLayerScrollY) {
        this.mapLayerScrollY = mapLayerScrollY;
    }

    public long getLoginRecordTime() {
        return loginRecordTime;
    }

    public void setLoginRecordTime(long loginRecordTime) {
        this.loginRecordTime = loginRecordTime;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public boolean isSoundEffectOn() {
        return soundEffectOn;
    }

    public void setSoundEffectOn(boolean soundEffectOn) {
        this.soundEffectOn = soundEffectOn;
    }
}
