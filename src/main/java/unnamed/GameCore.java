/*
 * Runs the game on a Canvas. The constructor reads the settings and the career from record stores,
 * builds the one Model3DScreen and picks its first menu state. A thread started by setActive then
 * calls the screen's update and repaints, sleeping 20 ms between frames, while paint and
 * keyPressed reach the screen under the same lock. The career lives in static fields; save writes
 * them as one record and load reads them back in the same order, while the settings are a separate
 * five-byte record. Purchases go through a TransactionModule whose processed callback grants the
 * item and saves.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.payment.TransactionListener;
import javax.microedition.payment.TransactionModule;
import javax.microedition.payment.TransactionRecord;
import javax.microedition.rms.RecordStore;

// The game: its frame loop, keys, sound, settings, the career kept in a RecordStore, and purchases.
final class GameCore extends Canvas implements Runnable, TransactionListener {
    /**
     * Set by the constructor; scheduleEvent, vibration and purchases read it, so a GameCore must
     * exist before any of them run.
     */
    static GameMIDlet midlet;

    // Pairs of resource id and flags; flag 2: loaded by the menu's loading screen.
    static long[] resourceTable = { 66, 2, 67, 2, 70, 2, 80, 2, 81, 2, 82, 2, 83, 2 };

    /**
     * The number of id and flag pairs in resourceTable.
     */
    int resourceCount = 7;

    // Cars: texture, body, detail and ground mesh, name text, price, sell value.
    private static final int[][] MODELS = { { 80, 1560, 1570, 1580, 18, 1500, 1500 }, { 81, 1561, 1571, 1581, 19, 6000, 4000 },
            { 82, 1562, 1572, 1582, 20, 12000, 8000 }, { 83, 1563, 1573, 1583, 21, 20000, 14000 } };

    // Upgrade costs: a row per slot, the cost of each level; cars cost (model + 2) / 2 times more.
    private static final int[][] UPGRADES = { { 500, 1000, 2000, 4000 }, { 400, 800, 1600, 3200 }, { 300, 600, 1200, 2400 },
            { 0, 700, 1400, 2800 } };

    // Purchase items from id 24: kind (0 money, 1 upgrade, 2 stage), target stage, price, category, amount.
    private static final int FIRST_ITEM = 24;

    /**
     * The row is the item id minus FIRST_ITEM, so only ids 24 to 27 index a row.
     */
    private static final int[][] ITEMS = { { 0, 0, 99, 0, 20000 }, { 1, 0, 149, 1, 0 }, { 2, 1, 199, 2, 0 }, { 2, 2, 199, 2, 0 } };

    // State and title text pairs; other states show the game's name.
    private static final int[] TITLES = { 7, 27, 9, 152, 10, 6, 11, 78, 22, 35, 23, 85, 24, 86, 25, 87, 29, 88, 31, 89, 35, 90,
            36, 130, 37, 131, 38, 132, 40, 64, 43, 130, 44, 131, 45, 132 };

    private static final int START_MONEY = 6500;

    /**
     * Static so the static getters can read them without an instance; the constructor overwrites
     * them from the settings record.
     */
    private static boolean soundEnabled = true, musicEnabled = true, vibrationEnabled = true;

    /**
     * hints is a bit set in which bit n marks hint n as shown. It is saved as one byte, so only
     * hints 0 to 7 outlast a restart.
     */
    private static int language, hints;

    // The career.
    static int money, owned, achieved, unlocked, level, score, totalScore, bestScore, rewardCount;

    /**
     * -1 means no car is chosen; save treats that as no career and deletes the save record.
     */
    static byte currentModel = -1;

    /**
     * levels holds four upgrade slots per car at model * 4 + slot. rewards is a queue of reward
     * ids with rewardCount entries in use at the front.
     */
    static byte[] levels = new byte[MODELS.length * 4], rewards = new byte[8];

    /**
     * values holds one number per achievement: 24, which is three stages of eight.
     */
    static int[] stageScores = new int[3], values = new int[24];

    /**
     * True when a career record was read at start or the last save had a car chosen.
     */
    private static boolean saved;

    final ResourceSet resources = new ResourceSet();

    final ScreenState screenState = new ScreenState();

    private final Input input = new Input();

    private final RenderCtx renderCtx = new RenderCtx();

    private final Effects effects = new Effects();

    final Model3DScreen screen;

    /**
     * True when no settings record existed; it makes state 0 the first menu state instead of 2.
     */
    private final boolean firstRun;

    /**
     * changed marks settings that are not yet written, and quit writes them only then. shown makes
     * onShow fire on the first frame.
     */
    private boolean active, shown, changed, inGame;

    private Thread thread;

    private Player music, sound;

    private int track;

    private Group scene;

    private final Vector messages = new Vector();

    /**
     * returnState -1 means no state is pending.
     */
    private int returnState = -1, purchaseModel, purchaseTarget, purchasePrice;

    private byte purchaseCategory;

    GameCore(GameMIDlet midlet) {
        GameCore.midlet = midlet;
        // A missing record gives the defaults below: sound, music and vibration on, language 0, no
        // hints shown.
        byte[] settings = read("settings");
        this.firstRun = settings == null;
        if (settings == null)
            settings = new byte[] { 1, 1, 1, 0, 0 };
        soundEnabled = settings[0] != 0;
        musicEnabled = settings[1] != 0;
        vibrationEnabled = settings[2] != 0;
        language = settings[3];
        // The & 0xFF stops sign extension, so a set bit 7 stays bit 7 instead of spreading into
        // the upper bits.
        hints = settings[4] & 0xFF;
        // The language is selected before anything reads text, so ResourceSet loads the matching
        // file on first use.
        Palette.select(language);
        // The reset comes first, so a missing or short save record leaves defaults in every field
        // that load does not reach.
        resetProgress();
        resetModels();
        load();
        this.screen = new Model3DScreen(this, this.resources, this.screenState, this.input);
        this.screenState.setState(this.firstRun ? 0 : 2);
    }

    // Frames and keys.

    public void run() {
        // Gives the first frame a delta close to 0.
        long last = System.currentTimeMillis();
        while (this.active) {
            long now = System.currentTimeMillis();
            // The lock is this canvas, the same one that paint and keyPressed hold, so an update
            // never runs between them.
            synchronized (this) {
                if (!this.shown) {
                    this.shown = true;
                    this.screen.onShow();
                }
                this.screen.update((int) (now - last));
            }
            last = now;
            repaint();
            // serviceRepaints blocks until the pending paint has run, so each frame is drawn
            // before the sleep.
            serviceRepaints();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        // Clearing the field lets a later setActive(true) start a new thread.
        this.thread = null;
    }

    protected synchronized void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        this.screen.paint(g);
    }

    protected void keyPressed(int key) {
        int action = getGameAction(key);
        // Maps the game action to a slot in input.keys: up 0, down 1, left 2, right 3, fire 4. Any
        // other key is dropped.
        int index = action == UP ? 0 : action == DOWN ? 1 : action == LEFT ? 2 : action == RIGHT ? 3 : action == FIRE ? 4 : -1;
        if (index >= 0) {
            synchronized (this) {
                // The slot stays 1 until Input.clear runs; the screen gets the raw key code as
                // well as the whole array.
                this.input.keys[index] = 1;
                this.screen.onInput(key, this.input.keys);
            }
        }
    }

    protected void showNotify() {
        this.screen.onResume();
    }

    protected void hideNotify() {
        this.screen.onHide();
    }

    /**
     * false makes run leave its loop after the current frame; true starts a new thread only while
     * the field is null.
     */
    void setActive(boolean active) {
        this.active = active;
        if (active && this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * The career is saved here even if nothing changed; save deletes the record when no car is
     * chosen.
     */
    void quit() {
        save();
        if (this.changed)
            saveSettings();
        this.screen.onDestroy();
    }

    // Event 0 ends the MIDlet.
    static void scheduleEvent(long delayMs, final int event) {
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (event == 0)
                    midlet.notifyDestroyed();
            }
        }, delayMs);
    }

    void setScreenMode(int mode) {
        // Mode 8 turns full-screen mode on; any other mode turns it off.
        setFullScreenMode(mode == 8);
    }

    void setChanged(boolean changed) {
        this.changed = changed;
    }

    RenderCtx getRenderCtx() {
        return this.renderCtx;
    }

    Effects getEffects() {
        return this.effects;
    }

    Graphics3D getGraphics3D() {
        return Graphics3D.getInstance();
    }

    // Sound and settings.

    void playMusic(int track) {
        // The track is kept so setMusicEnabled can replay it. Any playing music is closed first,
        // and with music off the field stays null.
        this.track = track;
        if (this.music != null)
            this.music.close();
        // A loop count of -1 repeats the track until it is closed; a failed load leaves music
        // null.
        this.music = musicEnabled ? play("/m" + track + ".wav", -1) : null;
    }

    /**
     * Only one effect plays at a time because the previous one is closed. Vibration runs even
     * while sound is off.
     */
    void playSound(int id) {
        if (soundEnabled) {
            if (this.sound != null)
                this.sound.close();
            this.sound = play("/s" + id + ".wav", 1);
        }
        if (vibrationEnabled)
            Display.getDisplay(midlet).vibrate(100);
    }

    /**
     * Any failure, a missing resource included, gives null, so callers go on without sound.
     */
    private Player play(String name, int loops) {
        try {
            Player player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/x-wav");
            player.setLoopCount(loops);
            player.start();
            return player;
        } catch (Exception e) {
            return null;
        }
    }

    void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        this.changed = true;
    }

    void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
        this.changed = true;
        // Replaying the kept track starts it when music is now on, and only closes it when music
        // is off.
        playMusic(this.track);
    }

    void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        this.changed = true;
    }

    static boolean isSoundEnabled() {
        return soundEnabled;
    }

    static boolean isMusicEnabled() {
        return musicEnabled;
    }

    static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    void setLanguage(int language) {
        // Only stores the index that saveSettings writes; Palette keeps its current selection.
        GameCore.language = language;
    }

    void saveSettings() {
        // Five bytes in the order the constructor reads them: sound, music, vibration, language,
        // hints.
        write("settings", new byte[] { (byte) (soundEnabled ? 1 : 0), (byte) (musicEnabled ? 1 : 0),
                (byte) (vibrationEnabled ? 1 : 0), (byte) language, (byte) hints });
        this.changed = false;
    }

    boolean isFirstRun() {
        return this.firstRun;
    }

    /**
     * Reads record 1. Any failure, including a store that does not exist, gives null.
     */
    private static byte[] read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates the store if needed. An empty store gets the data as a new record, otherwise record
     * 1 is overwritten. Failures are ignored.
     */
    private static void write(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // The scene.

    void release(int group) {
        // Drops every cached object tagged with that group, so RenderCtx loads it again on next
        // use.
        this.renderCtx.unload(group);
    }

    /**
     * Walks Groups depth first and gives each Mesh's first appearance a new Texture2D made from
     * the image. Other node types are skipped.
     */
    static void applyTexture(Node node, Image2D image) {
        if (node instanceof Mesh) {
            ((Mesh) node).getAppearance(0).setTexture(0, new Texture2D(image));
        } else if (node instanceof Group) {
            for (int n = 0; n < ((Group) node).getChildCount(); n++)
                applyTexture(((Group) node).getChild(n), image);
        }
    }

    /**
     * Arguments are 16.16 fixed point; for example, a fovy of 60 << 16 gives 60 degrees. The near
     * plane is fixed at 0.1.
     */
    static void setupCamera(Camera camera, int fovy, int aspect, int far) {
        camera.setPerspective(fovy / 65536F, aspect / 65536F, 0.1F, far / 65536F);
    }

    // The camera at the eye, looking at the target, y up.
    static void setLookAt(Transform transform, int eyeX, int eyeY, int eyeZ, int targetX, int targetY, int targetZ) {
        // f is the unit vector from eye to target, after the 16.16 inputs are turned into floats.
        float[] f = unit((targetX - eyeX) / 65536F, (targetY - eyeY) / 65536F, (targetZ - eyeZ) / 65536F);
        // s is f crossed with up (0, 1, 0), which gives (-fz, 0, fx): the camera's right.
        float[] s = unit(-f[2], 0, f[0]);
        // u is s crossed with f, the camera's up. It is already unit length because s and f are
        // unit and at right angles.
        float[] u = { s[1] * f[2] - s[2] * f[1], s[2] * f[0] - s[0] * f[2], s[0] * f[1] - s[1] * f[0] };
        // A row-major matrix whose columns are right, up and minus forward, with the eye as the
        // translation. M3G cameras look down their own -z axis, so this aims the camera at the
        // target.
        transform.set(new float[] { s[0], u[0], -f[0], eyeX / 65536F, s[1], u[1], -f[1], eyeY / 65536F, s[2], u[2], -f[2],
                eyeZ / 65536F, 0, 0, 0, 1 });
    }

    private static float[] unit(float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero vector maps to (0, 0, 1) rather than dividing by zero, as when the eye equals the
        // target or the view is straight up or down.
        return length == 0 ? new float[] { 0, 0, 1 } : new float[] { x / length, y / length, z / length };
    }

    // A car's nodes: [0] its root, [1] the car group, [4] body, [7] detail, [6] base, [12] ground; the parts given are hung on the car.
    Node[] buildModel(int model, Node body, Node detail, Node ground, Node part2, Node part3, Node part5, Node part8,
            Node base, boolean race) {
        // Slots 9 to 11 stay null. Slot 6, the base, hangs on the root rather than on the car.
        Node[] nodes = { new Group(), new Group(), part2, part3, body, part5, base, detail, part8, null, null, null, ground };
        Group root = (Group) nodes[0];
        Group car = (Group) nodes[1];
        // ground and base are required here, since Group.addChild rejects null; the parts in slots
        // 2 to 8 are added only when present.
        root.addChild(car);
        root.addChild(ground);
        root.addChild(base);
        for (int n = 2; n < 9; n++) {
            if (nodes[n] != null && n != 6)
                car.addChild(nodes[n]);
        }
        return nodes;
    }

    /**
     * Builds a new scene from four nodes cached in group 0. release(0) then drops them from the
     * cache but not from this scene.
     */
    void initScene() {
        this.scene = new Group();
        this.scene.addChild(this.renderCtx.loadNode(2));
        this.scene.addChild(this.renderCtx.loadNode(3));
        this.scene.addChild(this.renderCtx.loadNode(63));
        this.scene.addChild(this.renderCtx.loadNode(64));
    }

    void renderScene(Graphics3D g3d) {
        // A null transform renders the scene in its own coordinates.
        g3d.render(this.scene, null);
    }

    void drawBackground(Graphics g, boolean full) {
        g.setColor(0x102040);
        // With full false, only the upper half of the screen is filled.
        g.fillRect(0, 0, getWidth(), full ? getHeight() : getHeight() / 2);
    }

    void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x303030);
        g.fillRect(x, y, width, height);
        g.setColor(0xFFFFFF);
        // width - 1 and height - 1 keep the outline inside the filled rectangle.
        g.drawRect(x, y, width - 1, height - 1);
    }

    // Models.

    int getModelCount() {
        return MODELS.length;
    }

    boolean hasModel(int model) {
        return model >= 0 && model < MODELS.length;
    }

    /**
     * These getters read one column of MODELS. model must pass hasModel, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    int getModelTextureId(int model) {
        return MODELS[model][0];
    }

    int getBodyMeshId(int model) {
        return MODELS[model][1];
    }

    int getDetailMeshId(int model) {
        return MODELS[model][2];
    }

    int getGroundMeshId(int model) {
        return MODELS[model][3];
    }

    int getModelNameId(int model) {
        return MODELS[model][4];
    }

    int getModelPrice(int model) {
        return MODELS[model][5];
    }

    int getSellValue(int model) {
        return MODELS[model][6];
    }

    // The career.

    void startGame() {
        this.inGame = true;
    }

    boolean isInGame() {
        return this.inGame;
    }

    static boolean hasSaveGame() {
        return saved;
    }

    /**
     * New arrays are allocated rather than cleared, so references taken before the reset keep the
     * old values.
     */
    void resetProgress() {
        money = START_MONEY;
        currentModel = -1;
        achieved = unlocked = level = score = totalScore = bestScore = rewardCount = 0;
        stageScores = new int[3];
        values = new int[24];
        this.inGame = false;
    }

    void resetModels() {
        owned = 0;
        levels = new byte[MODELS.length * 4];
    }

    void acquireModel(byte model) {
        owned |= 1 << model;
        money -= MODELS[model][5];
    }

    void sellModel(byte model) {
        owned &= ~(1 << model);
        money += MODELS[model][6];
        // If the sold car was current and other cars remain, the lowest-numbered owned car becomes
        // current. Selling the last car leaves currentModel unchanged.
        if (currentModel == model && owned != 0)
            currentModel = getOwnedModels()[0];
    }

    void setCurrentModel(byte model) {
        currentModel = model;
    }

    static byte getCurrentModel() {
        return currentModel;
    }

    int getSavedModel() {
        return saved ? currentModel : -1;
    }

    /**
     * Lists the car indices whose bit is set in mask, in ascending order; it counts first to size
     * the array. For example, mask 0b1010 gives {1, 3}. Bits above the car count are not read, so
     * ~owned and -1 work.
     */
    private static byte[] models(int mask) {
        int count = 0;
        for (int n = 0; n < MODELS.length; n++)
            count += mask >> n & 1;
        byte[] models = new byte[count];
        for (int n = 0, at = 0; n < MODELS.length; n++) {
            if ((mask >> n & 1) != 0)
                models[at++] = (byte) n;
        }
        return models;
    }

    static byte[] getOwnedModels() {
        return models(owned);
    }

    static int getOwnedModelCount() {
        return getOwnedModels().length;
    }

    static byte[] getShopModels() {
        return models(~owned);
    }

    int getShopModelCount() {
        return getShopModels().length;
    }

    byte[] getAvailableModels() {
        return models(-1);
    }

    static int getMoney() {
        return money;
    }

    void save() {
        // A career without a chosen car counts as no save, so the record store is deleted.
        saved = currentModel != -1;
        if (!saved) {
            try {
                RecordStore.deleteRecordStore("save");
            } catch (Exception e) {
            }
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // load must read in exactly this order: ten ints, 3 stage scores, 24 values, then the
            // 16 level bytes and the 8 reward bytes.
            int[] ints = { money, currentModel, owned, achieved, unlocked, level, score, totalScore, bestScore, rewardCount };
            for (int n = 0; n < ints.length; n++)
                out.writeInt(ints[n]);
            for (int n = 0; n < 3; n++)
                out.writeInt(stageScores[n]);
            for (int n = 0; n < 24; n++)
                out.writeInt(values[n]);
            out.write(levels);
            out.write(rewards);
        } catch (IOException e) {
        }
        write("save", bytes.toByteArray());
    }

    /**
     * If the record is cut short, reading stops at the failing field. Earlier fields keep the
     * loaded values and later ones keep the reset defaults, while saved stays true.
     */
    private static void load() {
        byte[] data = read("save");
        saved = data != null;
        if (!saved)
            return;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            money = in.readInt();
            // Stored as an int but read back as a byte, so -1 and the car indices 0 to 3
            // round-trip.
            currentModel = (byte) in.readInt();
            owned = in.readInt();
            achieved = in.readInt();
            unlocked = in.readInt();
            level = in.readInt();
            score = in.readInt();
            totalScore = in.readInt();
            bestScore = in.readInt();
            rewardCount = in.readInt();
            for (int n = 0; n < 3; n++)
                stageScores[n] = in.readInt();
            for (int n = 0; n < 24; n++)
                values[n] = in.readInt();
            in.readFully(levels);
            in.readFully(rewards);
        } catch (IOException e) {
        }
    }

    // Upgrades: four slots of four levels.

    static byte getUpgradeLevel(int model, int slot) {
        // slot must be 0 to 3, because slot 4 of one car would read the next car's slot 0.
        return levels[model * 4 + slot];
    }

    static int[][] getUpgradeTable() {
        return UPGRADES;
    }

    int getUpgradeCost(int model, int slot, int level) {
        // level is 1-based, and the multiply comes before the divide so odd factors are kept. For
        // example, model 2, slot 0, level 3 gives 2000 * 4 / 2 = 4000; model 1 pays 1.5 times the
        // table price.
        return UPGRADES[slot][level - 1] * (model + 2) / 2;
    }

    void upgrade(int model, int slot) {
        byte level = getUpgradeLevel(model, slot);
        // Charges the next level's cost and then raises the level; at level 4 nothing changes.
        if (level < 4) {
            money -= getUpgradeCost(model, slot, level + 1);
            levels[model * 4 + slot]++;
        }
    }

    /**
     * For example, level 2, max 4 and selected gives ">##--<".
     */
    void formatLevel(int level, int max, boolean selected, Sprite out) {
        out.append(selected ? '>' : ' ');
        for (int n = 0; n < max; n++)
            out.append(n < level ? '#' : '-');
        out.append(selected ? '<' : ' ');
    }

    // Stages and achievements: eight achievements a stage, the last one ends it.

    boolean isUnlocked(int stage) {
        // Stage 0 is always open. Another stage opens when it has been bought or when the last
        // achievement of the stage before it, number stage * 8 - 1, is earned; stage 2 needs
        // achievement 15.
        return stage == 0 || (unlocked >> stage & 1) != 0 || isAchieved(stage * 8 - 1);
    }

    int getMedal(int stage) {
        int score = stageScores[stage];
        // For example, a score of 35 reaches the 32 threshold and gives medal 2.
        return score >= 40 ? 3 : score >= 32 ? 2 : score >= 24 ? 1 : 0;
    }

    boolean hasAllMedals() {
        return getMedal(0) == 3 && getMedal(1) == 3 && getMedal(2) == 3;
    }

    boolean isStageComplete(int stage) {
        // Takes the stage's eight achievement bits; stage 1 reads bits 8 to 15, and all of them
        // must be set.
        return (achieved >>> stage * 8 & 0xFF) == 0xFF;
    }

    int getStageScore(int stage) {
        return stageScores[stage];
    }

    int getCurrentLevel() {
        return level;
    }

    int getTargetScore(int level) {
        // For example, level 2 needs 2000.
        return 1000 + 500 * level;
    }

    int getScore() {
        return score;
    }

    static int getTotalScore() {
        return totalScore;
    }

    static int getBestScore() {
        return bestScore;
    }

    boolean isAchieved(int achievement) {
        return (achieved >> achievement & 1) != 0;
    }

    static int getAchievementValue(int achievement) {
        return values[achievement];
    }

    int getAchievementName(int achievement) {
        // Names repeat by position within a stage, so achievements 3, 11 and 19 all give text 13.
        return 10 + achievement % 8;
    }

    // Rewards, messages and hints.

    boolean hasPendingReward() {
        return rewardCount > 0;
    }

    /**
     * Pops the oldest reward by shifting the queue down one, then saves. It returns 0 when the
     * queue is empty.
     */
    int takeReward() {
        if (rewardCount == 0)
            return 0;
        int reward = rewards[0];
        System.arraycopy(rewards, 1, rewards, 0, rewards.length - 1);
        rewardCount--;
        save();
        return reward;
    }

    Sprite getRewardText(int reward) {
        return this.resources.getText(21 + reward);
    }

    boolean hasPendingEvent() {
        return this.returnState != -1;
    }

    // The state a purchase returns to, else the menu.
    int getNextState() {
        // Reading clears the pending state, so a second call falls back to 7 during a game and 8
        // otherwise.
        int state = this.returnState;
        this.returnState = -1;
        return state != -1 ? state : this.inGame ? 7 : 8;
    }

    void setReturnState(int state) {
        this.returnState = state;
    }

    /**
     * Messages come out in the order processed queued them; null means none are waiting.
     */
    Sprite pollMessage() {
        if (this.messages.isEmpty())
            return null;
        Sprite message = (Sprite) this.messages.elementAt(0);
        this.messages.removeElementAt(0);
        return message;
    }

    static boolean isHintShown(int hint) {
        return (hints >> hint & 1) != 0;
    }

    void markHintShown(int hint) {
        // Settings are saved at once, so the hint stays marked after a restart.
        hints |= 1 << hint;
        saveSettings();
    }

    // Purchases through the payment module.

    int getItemKind(int item) {
        // Each item getter indexes ITEMS by item - FIRST_ITEM.
        return ITEMS[item - FIRST_ITEM][0];
    }

    int getItemTarget(int item) {
        return ITEMS[item - FIRST_ITEM][1];
    }

    int getItemPrice(int item) {
        return ITEMS[item - FIRST_ITEM][2];
    }

    byte getItemCategory(int item) {
        return (byte) ITEMS[item - FIRST_ITEM][3];
    }

    int getUpgradeItem() {
        // The upgrade item is ITEMS row 1.
        return FIRST_ITEM + 1;
    }

    void selectTarget(int stage) {
        this.purchaseTarget = stage;
    }

    void setPurchaseModel(int model) {
        this.purchaseModel = model;
    }

    void setPurchasePrice(int price) {
        this.purchasePrice = price;
    }

    void setPurchaseCategory(byte category) {
        this.purchaseCategory = category;
    }

    void beginPurchase(int type, int item) {
        // Each purchase gets a new module with this canvas as listener. The feature id is the item
        // id, which processed maps back to its row, and the title is the category's text from id
        // 32 on.
        TransactionModule module = new TransactionModule(midlet);
        module.setListener(this);
        module.process(item, this.resources.getText(32 + getItemCategory(item)).toString(), "");
    }

    // Paid: money, a level on the purchase car's first slot below the top, or the stage; else a message.
    public void processed(TransactionRecord record) {
        // Any state other than success queues text 26 for pollMessage and grants nothing.
        if (record.getState() != TransactionRecord.TRANSACTION_SUCCESSFUL) {
            this.messages.addElement(this.resources.getText(26));
            return;
        }
        int[] item = ITEMS[record.getFeatureID() - FIRST_ITEM];
        if (item[0] == 0) {
            money += item[4];
        } else if (item[0] == 1) {
            // Looks through slots 0 to 2 for one below level 4 and stops at 3. For example, with
            // levels 4, 4, 2 the third slot rises to 3; if all four slots are at 4, nothing is
            // granted.
            int slot = 0;
            while (slot < 3 && getUpgradeLevel(this.purchaseModel, slot) == 4)
                slot++;
            if (getUpgradeLevel(this.purchaseModel, slot) < 4)
                levels[this.purchaseModel * 4 + slot]++;
        } else {
            // Stage items open purchaseTarget, which selectTarget must set before the purchase.
            unlocked |= 1 << this.purchaseTarget;
        }
        save();
    }

    // Text.

    void formatMoney(int value, Sprite out) {
        out.append('$');
        formatNumber(value, true, out);
    }

    static void formatNumber(int value, boolean grouped, Sprite out) {
        // A comma goes before each digit that starts a group of three counted from the right, but
        // never right after the minus sign. For example, -1234567 becomes -1,234,567.
        String digits = String.valueOf(value);
        for (int n = 0; n < digits.length(); n++) {
            if (grouped && n > 0 && digits.charAt(n - 1) != '-' && (digits.length() - n) % 3 == 0)
                out.append(',');
            out.append(digits.charAt(n));
        }
    }

    static void formatValue(int value, Sprite out) {
        formatNumber(value, false, out);
    }

    static Sprite formatPercent(int value, Sprite out) {
        formatNumber(value, false, out);
        return out.append('%');
    }

    Sprite getStatusText() {
        Sprite text = this.resources.newText();
        // The level is shown 1-based.
        this.resources.format(text, this.resources.getText(31), new int[] { level + 1 });
        return text;
    }

    Sprite getStateTitle(int state) {
        // A linear search over state and text pairs; the first match wins.
        for (int n = 0; n < TITLES.length; n += 2) {
            if (TITLES[n] == state)
                return this.resources.getText(TITLES[n + 1]);
        }
        return this.resources.getText(0);
    }

    // Labels 100 and 101 show the purchase's price and category, 102-104 the sound, vibration and music settings.
    Sprite getDefaultText(int id, Sprite out) {
        switch (id) {
        case 100:
            // The price is put into the text's placeholder as a plain number, without commas.
            this.resources.format(out, this.resources.getText(100), new int[] { this.purchasePrice });
            return out;
        case 101:
            return this.resources.getText(32 + this.purchaseCategory);
        case 102:
        case 103:
        case 104: {
            // Text 105 fills the placeholder when the setting is on, and 106 when it is off.
            boolean on = id == 102 ? soundEnabled : id == 103 ? vibrationEnabled : musicEnabled;
            return this.resources.getText(id).format(new Sprite[] { this.resources.getText(on ? 105 : 106) });
        }
        default:
            return this.resources.getText(id);
        }
    }
}
