/*
 * Runs a 3D menu screen: it loads resources and builds a scene graph for each model over many
 * update calls while reporting a percentage, then sets up the camera and chooses the first menu
 * state. After loading, update moves the camera in the model-viewing states, either blending
 * between presets or orbiting, and paintItem draws the current model with M3G in one or two
 * passes. showModel moves three shared nodes onto whichever model is shown, and onAction turns
 * menu actions into model cycling, buying, selling, upgrades, purchases and settings changes
 * through GameCore and ScreenState. The model states depend on loading having finished, because
 * showModel reads modelNodes and the camera code uses arrays created when loading completes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * Most methods switch on numeric states, items, label ids or actions handed in by the screen
 * framework, so these numbers have to match the menu definitions that drive ScreenState.
 */
final class Model3DScreen extends BaseScreen {
    /**
     * Item id stored by startPurchase and read back by finishPurchase and by action 34; it is -1
     * until the first purchase starts.
     */
    private int pendingItem = -1;

    /**
     * Index of the next resourceTable entry that loading phase two will try.
     */
    private int loadIndex;

    /**
     * Number of flagged resources loaded so far; it is the numerator of the phase-two progress.
     */
    private int loadedCount;

    /**
     * Percent shown by label 67, which also selects the loading phase: 0 or less starts over, 10
     * to 29 loads resources, 30 to 96 builds models, 97 to 99 releases, and 100 finishes.
     */
    private int loadProgress;

    /**
     * Number of resourceTable entries that have flag bit 2 set, counted in phase one.
     */
    private int loadTotal;

    /**
     * Phase-three step count: eight fixed setup steps plus one step per model.
     */
    private int loadSteps;

    private int loadStep;

    /**
     * Countdown in the units of delta; while it is positive, phase two loads nothing.
     */
    private int timer = 0;

    /**
     * Model whose nodes are shown. The starting value of -1 makes the first showModel call build
     * the scene.
     */
    private byte currentModel = -1;

    /**
     * Selected upgrade slot, with -1 for none. The same number is used as a camera preset index,
     * so slots 0 to 3 map to presets 0 to 3.
     */
    private byte selectedSlot = -1;

    /**
     * Once set, this stays true for the life of the screen and turns on the second render pass in
     * paintItem.
     */
    private boolean overlayFlag = false;

    private Camera camera;

    private Transform cameraTransform;

    private Background background;

    /**
     * Node array of the shown model, taken from modelNodes. Index 0 is the root that gets
     * rendered, index 1 is the Group that holds the shared nodes, and 4, 6, 7 and 12 are switched
     * on and off while drawing.
     */
    private Node[] currentNodes;

    /**
     * Mesh 77, shrunk to a tenth of its size; it is drawn in the upgrade states when the camera is
     * not at preset 0.
     */
    private Node scaledNode;

    /**
     * Mesh 78; it is drawn in the upgrade states only at preset 0.
     */
    private Node sideNode;

    /**
     * Node animated by effect; it is drawn alongside sideNode.
     */
    private Node effectNode;

    /**
     * Scales x and y by -1, which is a half turn about the z axis; it is used for the mirrored
     * model pass.
     */
    private Transform mirrorTransform;

    private Effect effect;

    /**
     * Orbit angle, wrapped by MathUtil.wrapAngle and reset to 0 whenever a preset is applied or a
     * blend starts.
     */
    private int cameraAngle;

    /**
     * Live camera values, eye x y z then target x y z, in preset units; they are multiplied by 8
     * before setLookAt.
     */
    private int[] cameraPosCur;

    /**
     * Start point of a preset blend, copied from cameraPosCur when the blend begins.
     */
    private int[] cameraPosFrom;

    /**
     * End point of a preset blend, copied from CAMERA_POSITIONS.
     */
    private int[] cameraPosTo;

    private boolean cameraMoving;

    /**
     * Preset index last requested; a non-immediate request for the same index leaves the camera as
     * it is.
     */
    private int cameraPosIndex;

    private static int viewWidth;

    private static int viewHeight;

    /**
     * Width over height of the view, computed with MathUtil.div on values shifted left by 16;
     * paintItem passes it to setupCamera on every frame.
     */
    private static int viewAspect;

    /**
     * Node built in loading step 6 and passed to buildModel for every model.
     */
    private Node baseNode;

    /**
     * One node array per model number, filled in phase three; a model for which hasModel is false
     * gets a null entry.
     */
    private Node[][] modelNodes;

    // Camera presets: eye x, y, z and target x, y, z. Entry 4 is the orbit view.
    private static final int[][] CAMERA_POSITIONS = new int[][] { { 72089, 6553, 0, 0, 6553, 0 },
            { 34078, 7864, 38010, 0, 3276, -6553 }, { -19005, 7864, 26214, 16384, -3932, -19660 },
            { -29491, 6553, -42598, -6553, 4587, -30801 }, { -29491, 16384, 45875, 0, 6553, 0 } };

    /**
     * Set on the first camera update that finds overlayFlag false; the next update turns
     * overlayFlag on.
     */
    private boolean overlayPending = false;

    /**
     * Time since the current blend started; the blend ends at 400.
     */
    private int cameraMoveTime;

    /**
     * Shared scratch output for MathUtil.rotate; it is static, so every instance writes to the
     * same two ints.
     */
    private static final int[] rotatedXZ = new int[2];

    /**
     * Reused text buffer returned for labels 98 and 99; showPendingMessage and showHint refill it.
     */
    private Sprite messageText = new Sprite(256);

    /**
     * True while message state 46 is on the stack, so that the next message replaces it instead of
     * pushing another; action 29 clears it when no message is left.
     */
    private boolean messageShowing;

    /**
     * Result of game.takeReward; a nonzero value opens state 48 and selects the icons for items 9
     * and 10 and the text for label 129.
     */
    private int rewardLevel;

    /**
     * Countdown started at 600 by setBlink; while it is positive, item 22 flashes.
     */
    private int blinkTimer;

    /**
     * When the blink countdown runs out with this set, update calls screenState.refresh once.
     */
    private boolean blinkPending;

    /**
     * Model chosen by selectNext and shown by onTransitionDone; -1 means no swap is pending.
     */
    private int pendingModel = -1;

    /**
     * Sign of the last cycle step, which picks the direction of the second transition.
     */
    private int pendingDirection = 0;

    public Model3DScreen(GameCore game, ResourceSet resources,
            ScreenState screenState, Input input) {
        super(game, resources, screenState, input);

        this.game.getWidth();
    }

    /**
     * Setting progress to 0 makes the next update in a loading state start again from phase one.
     */
    public final void onShow() {
        this.loadProgress = 0;
    }

    public final void onHide() {
    }

    /**
     * Returning to loading state 4 or 6 restarts loading from scratch; in other states the
     * progress is kept.
     */
    public final void onResume() {
        switch (this.screenState.getState()) {
        case 4:
        case 6:
            this.loadProgress = 0;
            break;
        default:
            break;
        }
    }

    public final void onDestroy() {
        game.getRenderCtx().unload(5);
        GameCore.scheduleEvent(2L, 0);
        game.setActive(false);
    }

    /**
     * Updates screenState and the blink countdown first, then does the work for the current state:
     * one loading phase per call in states 4 and 6, camera motion in the model states, and
     * quitting in state 20.
     */
    public final void update(int delta) {
        this.screenState.update(delta);
        if (this.blinkTimer > 0) {
            this.blinkTimer -= delta;
            // The refresh happens only on the tick that takes the timer to zero or below, and only
            // when setBlink was called with true.
            if (this.blinkTimer <= 0 && this.blinkPending) {
                this.screenState.refresh();
                this.blinkPending = false;
            }
        }
        switch (this.screenState.getState()) {
        case 4:
        case 6: {
            RenderCtx renderCtx = game.getRenderCtx();

            // Each loading frame sleeps 10 ms and then yields, so other threads get the CPU; an
            // interruption is ignored.
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
            Thread.yield();

            // Loading runs in phases: count resources, load them, build the models, then set up the scene.
            if (this.loadProgress <= 0) {
                // Phase one resets the counters, counts the flagged resources and allocates the
                // model table, all in one call.
                this.loadedCount = 0;
                this.loadTotal = 0;
                this.loadIndex = 0;
                this.loadStep = 0;

                // resourceTable stores two longs per resource, id then flags, so resource n sits
                // at 2n and 2n + 1; for example, n = 3 reads entries 6 and 7.
                for (int n = 0; n < game.resourceCount; n++) {
                    if ((GameCore.resourceTable[(n << 1) + 1] & 2L) != 0L) {
                        this.loadTotal++;
                    }
                }
                int modelCount = game.getModelCount();

                // The table is allocated again on every load, so nodes built by an earlier load
                // are dropped.
                this.modelNodes = new Node[modelCount][];

                // For example, with 5 models there are 13 steps: steps 0 to 7 are fixed and steps
                // 8 to 12 build models 0 to 4.
                this.loadSteps = modelCount + 8;

                this.loadProgress = 10;
            } else if (this.loadProgress < 30) {
                // Phase two loads at most one flagged resource per call.
                if (this.timer > 0) {
                    this.timer -= delta;
                } else {
                    int loaded = 0;
                    // Unflagged entries are skipped within the same call; the loop stops after one
                    // successful load or at the end of the table.
                    while (loaded <= 0 && this.loadIndex < game.resourceCount) {
                        int index = this.loadIndex << 1;
                        int id = (int) GameCore.resourceTable[index];
                        long flags = GameCore.resourceTable[index + 1];
                        boolean failed = false;
                        if ((flags & 2L) != 0L) {
                            if (Hud.loadResource(renderCtx, id)) {
                                loaded++;
                                this.loadedCount++;
                            } else {
                                // The break leaves loadIndex where it is, so this entry is tried
                                // again on the next call.
                                failed = true;
                                break;
                            }
                        }
                        // A resource that failed to load is tried again.
                        if (!failed) {
                            this.loadIndex++;
                            this.timer = 0;
                        }
                    }

                    // For example, 4 of 8 resources loaded gives 10 + 80 / 8 = 20. Reaching
                    // loadTotal gives 30 and moves on to phase three, and a table with no flagged
                    // entries skips straight to 30 without dividing by zero.
                    if (this.loadTotal > 0)
                        this.loadProgress = 10 + 20 * this.loadedCount / this.loadTotal;
                    else
                        this.loadProgress = 30;
                }
            } else if (this.loadProgress < 97) {
                // Phase three does one step per call: steps 0 to 5 fetch or preload assets, step 6
                // builds baseNode, step 7 builds the shared nodes, the effect and the transforms,
                // and later steps build one model each.
                switch (this.loadStep) {
                case 0:
                    renderCtx.getImage(66);
                    break;
                case 1:
                    renderCtx.getImage(70);
                    break;
                case 2:
                    renderCtx.preload(63, 2);
                    break;
                case 3:
                    renderCtx.preload(64, 2);
                    break;
                case 4:
                    renderCtx.preload(3, 1);
                    break;
                case 5:
                    renderCtx.preload(2, 1);
                    break;
                case 6: {
                    // Step 6 textures base node 1548 with image 66, the same image used as the
                    // ground texture of every model.
                    Image2D image = renderCtx.getImage(66);
                    Node node = renderCtx.loadNode(1548);
                    GameCore.applyTexture(node, image);
                    this.baseNode = node;
                    break;
                }
                case 7: {
                    Image2D image = renderCtx.getImage(67);

                    // Step 7 gives the three shared nodes image 67; showModel later hangs them
                    // under group 1 of the shown model.
                    this.scaledNode = renderCtx.loadMesh(77);
                    this.sideNode = renderCtx.loadMesh(78);
                    this.effectNode = renderCtx.loadNode(1554);

                    GameCore.applyTexture(this.scaledNode, image);
                    GameCore.applyTexture(this.sideNode, image);
                    GameCore.applyTexture(this.effectNode, image);

                    this.effect = game.getEffects().create();
                    this.effect.target = this.effectNode;
                    this.effect.start(37, true, true);

                    this.scaledNode.setScale(0.1F, 0.1F, 0.1F);

                    this.background = new Background();

                    this.mirrorTransform = new Transform();
                    this.mirrorTransform.postScale(-1.0F, -1.0F, 1.0F);
                    break;
                }
                default: {
                    // The model number is the step minus the eight fixed steps, so step 10 builds
                    // model 2.
                    int model = this.loadStep - 8;

                    Node[] nodes = null;
                    if (game.hasModel(model)) {
                        Image2D texture = renderCtx.getImage(game.getModelTextureId(model));
                        Image2D groundTexture = renderCtx.getImage(66);
                        Node body = renderCtx.loadNode(game.getBodyMeshId(model));
                        Node detail = renderCtx.loadNode(game.getDetailMeshId(model));
                        Node ground = renderCtx.loadNode(game.getGroundMeshId(model));
                        GameCore.applyTexture(body, texture);
                        GameCore.applyTexture(detail, texture);
                        GameCore.applyTexture(ground, groundTexture);
                        // The array returned here is what showModel and paintItem index: 0 is
                        // rendered, 1 must be a Group, and 4, 6, 7 and 12 are toggled.
                        nodes = game.buildModel(model, body, detail, ground, null, null, null, null, this.baseNode, false);
                    }
                    this.modelNodes[model] = nodes;
                    break;
                }
                }
                this.loadStep++;

                // For example, with 13 steps, after the sixth step loadStep is 6 and the progress
                // is 30 + 402 / 13 = 60; the last step gives 97.
                this.loadProgress = 30 + 67 * this.loadStep / this.loadSteps;
                if (this.loadStep == this.loadSteps)
                    this.loadProgress = 97;
            } else if (this.loadProgress < 100) {
                // Phase four releases three GameCore groups in a single call and then marks
                // loading done.
                game.release(4);
                game.release(5);
                game.release(6);

                this.loadProgress = 100;
            }

            // Runs in the same call that reaches 100 and ends by switching to another state.
            if (this.loadProgress >= 100) {
                int aspect = MathUtil.div(game.getWidth() << 16,
                        game.getHeight() << 16);

                viewWidth = game.getWidth();
                viewHeight = game.getHeight();
                viewAspect = MathUtil.div(viewWidth << 16, viewHeight << 16);
                this.camera = new Camera();

                // A second Camera replaces this one after initScene, and paintItem applies
                // setupCamera with viewAspect again on every frame.
                GameCore.setupCamera(this.camera, 3276800, viewAspect, 4915200);

                this.cameraAngle = 0;
                this.cameraTransform = new Transform();
                this.cameraPosCur = new int[6];
                this.cameraMoving = false;

                // The camera starts at orbit preset 4 and is not moving.
                System.arraycopy(CAMERA_POSITIONS[4], 0, this.cameraPosCur, 0,
                        this.cameraPosCur.length);

                this.cameraPosFrom = new int[6];
                this.cameraPosTo = new int[6];
                this.cameraMoveTime = 0;

                game.initScene();

                this.camera = new Camera();
                GameCore.setupCamera(this.camera, 3276800, aspect, 4915200);

                // The choice of next state goes in this order: a pending reward opens 48;
                // otherwise a pending reward or event goes to getNextState, or to 22 when that
                // returns -1; a first run goes to 5; anything else goes to menu state 7 or 8.
                if (game.hasPendingReward() || game.hasPendingEvent()) {
                    this.rewardLevel = this.game.takeReward();
                    if (this.rewardLevel != 0) {
                        this.screenState.setState(48);
                        return;
                    }
                    int next = this.game.getNextState();

                    this.screenState.setState(next != -1 ? next : 22);
                    return;
                }
                if (this.game.isFirstRun()) {
                    this.screenState.setState(5);
                    return;
                }
                this.screenState.setState(getMenuState());
            }
            return;
        }
        // Model-viewing states; the camera runs only once showModel has set currentNodes.
        case 9:
        case 23:
        case 24:
        case 25:
        case 29:
        case 31:
        case 48:
            if (this.currentNodes != null) {
                updateCamera(delta);
            }
            break;
        case 20:
            game.quit();
            return;
        default:
            break;
        }
    }

    public final void paint(Graphics graphics) {
        this.screenState.paint(graphics, 0, 0,
                this.game.getWidth(), this.game
                        .getHeight());
    }

    @Override
    public final void onStateEnter(int state) {
        this.resources.reset();
        switch (state) {
        case 4:
            game.setScreenMode(8);
            game.playMusic(2);
            return;
        case 6:
            game.startGame();
            return;
        // Model choice order: the saved model, then GameCore's current model when a save exists,
        // then model 0. The camera snaps to the orbit preset.
        case 9:
            if (game.getSavedModel() != -1)
                showModel(game.getSavedModel());
            else if (GameCore.hasSaveGame())
                showModel(GameCore.getCurrentModel());
            else
                showModel(0);
            setCameraPosition(4, true);
            return;
        case 10:
            this.screenState.setSelection(this.screenState.getItemAction(10));
            return;
        case 23:
            showModel(GameCore.getCurrentModel());
            return;
        case 24:
            showModel(GameCore.getCurrentModel());
            setCameraPosition(4, true);
            // With selectedSlot at -1, none of level labels 79 to 82 is marked as selected.
            this.selectedSlot = -1;
            return;
        case 25:
            showModel(GameCore.getShopModels()[0]);
            setCameraPosition(4, true);
            this.selectedSlot = -1;
            return;
        case 29:
            showModel(GameCore.getCurrentModel());
            setCameraPosition(4, true);
            this.selectedSlot = -1;
            return;
        case 31:
            showModel(GameCore.getCurrentModel());
            // The upgrade view starts on slot 0, and the camera snaps to preset 0 to match.
            this.selectedSlot = 0;
            setCameraPosition(this.selectedSlot, true);
            return;
        case 48:
            showModel(GameCore.getCurrentModel());
            break;
        default:
            break;
        }
    }

    public final void onStateLeave(int state) {
    }

    /**
     * State 19 first switches to the menu state; the second switch reads the state again, so the
     * hint comes from the state after that change. An item that has an action starts a blink that
     * does not refresh.
     */
    public final void onSelect(int item) {
        switch (this.screenState.getState()) {
        case 19:
            this.screenState.setState(getMenuState());
            this.game.setChanged(true);
            break;
        default:
            break;
        }
        switch (this.screenState.getState()) {
        case 22:
            showHint(4);
            break;
        case 23:
            showHint(6);
            break;
        case 35:
            showHint(5);
            break;
        case 36:
            showHint(0);
            break;
        case 37:
            showHint(1);
            break;
        case 38:
            showHint(2);
            break;
        case 40:
            showHint(7);
            break;
        default:
            break;
        }
        if (this.screenState.getItemAction(item) != -1)
            setBlink(false);
    }

    /**
     * On return from reward state 48, a further pending reward opens it again, so several rewards
     * are shown one after another.
     */
    public final void onStateReturn(int state) {
        if (state == 48) {
            this.rewardLevel = this.game.takeReward();
            if (this.rewardLevel != 0)
                this.screenState.setState(48);
        }
    }

    /**
     * Called when the outgoing transition (9 or 11) started by selectNext ends: the model is
     * swapped and the incoming transition 10 or 8 plays in the same direction. Clearing
     * pendingModel stops a later transition from swapping again.
     */
    public final void onTransitionDone() {
        if (this.pendingModel != -1) {
            showModel(this.pendingModel);
            if (this.pendingDirection > 0)
                this.screenState.startTransition(10);
            else {
                this.screenState.startTransition(8);
            }

            this.pendingModel = -1;
        }
    }

    public final int getLabelStyle(int item) {
        return -2;
    }

    /**
     * Any busy state gives -5 for every item; otherwise items 2, 3, 5, 67 and 68 give -1 and the
     * rest give -3.
     */
    public final int getItemMode(int item) {
        if (this.screenState.isBusy())
            return -5;
        switch (item) {
        case 2:
        case 3:
        case 5:
        case 67:
        case 68:
            return -1;
        default:
            return -3;
        }
    }

    public final boolean isBlinking() {
        return this.blinkPending;
    }

    public final void startBlink() {
        setBlink(true);
    }

    /**
     * With immediate set, the preset is copied at once and any blend stops; otherwise a 400-unit
     * blend starts from the current values, unless that preset index is already the active one.
     * Both paths reset the orbit angle and record the index, and both need the arrays created at
     * the end of loading.
     */
    private void setCameraPosition(int index, boolean immediate) {
        if (immediate) {
            this.cameraMoving = false;
            System.arraycopy(CAMERA_POSITIONS[index], 0, this.cameraPosCur, 0,
                    this.cameraPosCur.length);
            this.cameraAngle = 0;
        } else if (this.cameraPosIndex != index) {
            this.cameraMoving = true;
            this.cameraMoveTime = 0;
            System.arraycopy(CAMERA_POSITIONS[index], 0, this.cameraPosTo, 0,
                    this.cameraPosTo.length);

            System.arraycopy(this.cameraPosCur, 0, this.cameraPosFrom, 0,
                    this.cameraPosFrom.length);

            this.cameraAngle = 0;
        }

        this.cameraPosIndex = index;
    }

    private void updateCamera(int delta) {
        if (this.cameraMoving) {
            this.cameraMoveTime += delta;

            // Because rest is 65536 - weight, the two products below give a weighted mix of target
            // and start, with weight read as a 16.16 fraction.
            int weight = MathUtil.ramp(0, 400, this.cameraMoveTime);

            int rest = 65536 - weight;

            for (int n = 0; n < this.cameraPosCur.length; n++) {
                this.cameraPosCur[n] = MathUtil.mul(this.cameraPosTo[n], weight) + MathUtil
                        .mul(this.cameraPosFrom[n], rest);
            }

            // The blend is cleared once the time reaches 400, so the following frame either orbits
            // or, in state 31, holds the last blended values.
            if (this.cameraMoveTime >= 400) {
                this.cameraMoving = false;
            }
        }
        else if (this.screenState.getState() != 31)
        {
            // Orbit around the model using the orbit preset.
            this.cameraAngle = MathUtil.wrapAngle(this.cameraAngle + MathUtil.mul(19660, delta << 6));

            // In state 31 this branch is skipped and the camera holds its slot preset. The orbit
            // rotates preset 4 afresh each frame instead of adding to the previous result, so
            // rounding does not pile up.
            int[] orbit = CAMERA_POSITIONS[4];
            MathUtil.rotate(orbit[0], orbit[2], rotatedXZ, this.cameraAngle);

            this.cameraPosCur[0] = rotatedXZ[0];
            this.cameraPosCur[1] = orbit[1];
            this.cameraPosCur[2] = rotatedXZ[1];
            MathUtil.rotate(orbit[3], orbit[5], rotatedXZ, this.cameraAngle);

            this.cameraPosCur[3] = rotatedXZ[0];
            this.cameraPosCur[4] = orbit[4];
            this.cameraPosCur[5] = rotatedXZ[1];
        }

        // Every coordinate is shifted left by 3, so preset eye x 72089 becomes 576712.
        GameCore.setLookAt(this.cameraTransform, this.cameraPosCur[0] << 3, this.cameraPosCur[1] << 3, this.cameraPosCur[2] << 3, this.cameraPosCur[3] << 3, this.cameraPosCur[4] << 3, this.cameraPosCur[5] << 3);

        // The overlay is enabled one frame after the camera first updates.
        if (this.overlayPending) {
            // overlayFlag is never cleared in this class, so this two-step handoff happens once.
            this.overlayFlag = true;
            this.overlayPending = false;
        } else if (!this.overlayFlag) {
            this.overlayPending = true;
        }

        // The effect advances only here, so it animates only in the camera states while a model is
        // shown.
        this.effect.update(delta);
    }

    /**
     * Does nothing for the model already shown. Pending input is cleared so that keys from the
     * previous view do not carry over.
     */
    private void showModel(int model) {
        if (model != this.currentModel) {
            this.input.clear();
            // An argument of -1 looks up GameCore's current model, but the -1 itself is what gets
            // stored in currentModel.
            int index = model == -1 ? GameCore.getCurrentModel() : model;

            // An M3G node can have only one parent, so the shared nodes come off the old model's
            // group before they are added to the new one.
            if (this.currentNodes != null) {
                ((Group) this.currentNodes[1]).removeChild(this.scaledNode);
                ((Group) this.currentNodes[1]).removeChild(this.sideNode);
                ((Group) this.currentNodes[1]).removeChild(this.effectNode);
            }

            Node[] nodes = this.modelNodes[index];

            ((Group) nodes[1]).addChild(this.scaledNode);
            ((Group) nodes[1]).addChild(this.sideNode);
            ((Group) nodes[1]).addChild(this.effectNode);

            this.currentNodes = nodes;
            // Group 1 is reset to unit scale and node 6 is turned on each time a model becomes
            // current.
            nodes[1].setScale(1.0F, 1.0F, 1.0F);
            this.currentNodes[6].setRenderingEnable(true);

            this.currentModel = (byte) model;
        }
    }

    /**
     * Records the item; for items of kind 2 the item's target is selected before the purchase of
     * the given type begins.
     */
    private void startPurchase(int item, int type) {
        this.pendingItem = item;

        if (game.getItemKind(item) == 2)
            game.selectTarget(game.getItemTarget(item));
        game.beginPurchase(type, this.pendingItem);
    }

    /**
     * Copies the price and category of pendingItem into the game, then opens popup 1 with 49.
     */
    private void finishPurchase() {
        byte category = game.getItemCategory(this.pendingItem);

        game.setPurchasePrice(game.getItemPrice(this.pendingItem));
        game.setPurchaseCategory(category);
        this.screenState.showPopup(1, 49);
    }

    /**
     * Returns false when no message is waiting. The first message pushes state 46 and later ones
     * replace it, so the stack does not grow while messages are chained.
     */
    private boolean showPendingMessage() {
        Sprite message = this.game.pollMessage();

        if (message != null) {
            if (this.messageShowing)
                this.screenState.replaceState(46);
            else
                this.screenState.pushState(46);
            this.messageText.setLength(0);
            this.messageText.append(message);
            this.messageShowing = true;

            return true;
        }

        return false;
    }

    /**
     * A pending message takes priority over the hint. Each hint is shown only once, since it is
     * marked before state 47 is pushed. Hint numbers 0, 1, 2 and 4 to 7 map to texts; any other
     * number leaves textId at -1.
     */
    private void showHint(int hint) {
        if (showPendingMessage())
            return;
        if (!GameCore.isHintShown(hint)) {
            this.game.markHintShown(hint);
            this.screenState.pushState(47);

            int textId = -1;
            switch (hint) {
            case 0:
                textId = 146;
                break;
            case 1:
                textId = 147;
                break;
            case 2:
                textId = 148;
                break;
            case 4:
                textId = 108;
                break;
            case 5:
                textId = 111;
                break;
            case 6:
                textId = 109;
                break;
            case 7:
                textId = 110;
                break;
            default:
                break;
            }

            this.messageText.setLength(0);
            this.messageText.append(this.resources.getText(textId));
        }
    }

    public final void onInput(int key, int[] keys) {
        // Input is dropped while a transition runs; otherwise the key array goes to screenState
        // with 0 as its first argument.
        if (this.screenState.isTransitioning())
            return;
        this.screenState.handleInput(0, keys);
    }

    /**
     * Case 1 falls through into case 2: for level 1 with 1 locked and 2 unlocked, the result is
     * text 132. Level 0 gives 130, and any level whose check fails gives 133.
     */
    private Sprite getUpgradeLabel(int level) {
        switch (level) {
        case 0:
            return resources.getText(130);
        case 1:
            if (game.isUnlocked(1))
                return resources.getText(131);
        case 2:
            if (game.isUnlocked(2))
                return resources.getText(132);
            break;
        default:
            break;
        }
        return resources.getText(133);
    }

    public final Sprite getLabel(int id) {
        // Each call starts from a new text object from resources.newText, which ids that format
        // numbers or money fill.
        Sprite text = this.resources.newText();
        if (id == 4) {
            game.formatMoney(GameCore.getMoney(), text);
            return text;
        }
        if (id == 7) {
            // Label 7 uses states 36, 37 and 38 for stages 0, 1 and 2, with achievements 7, 15 and
            // 23; in any other state it returns the empty text.
            int level = game.getCurrentLevel();
            int stage;
            boolean achieved;
            switch (this.screenState.getState()) {
            case 36:
                stage = 0;
                achieved = game.isAchieved(7);
                break;
            case 37:
                stage = 1;
                achieved = game.isAchieved(15);
                break;
            case 38:
                stage = 2;
                achieved = game.isAchieved(23);
                break;
            default:
                return text;
            }
            if (game.isStageComplete(stage)) {
                Sprite number = resources.newText();
                resources.newText();
                Sprite template = resources.getText(137);
                int remaining;
                Sprite medal;
                // For a completed stage, the points to the next medal are 24, 32 or 40 minus the
                // stage score, for medal 0, 1 or 2. For example, medal 1 with score 27 gives 5,
                // which goes into template 137 with medal name 142. Other medal values give text
                // 138.
                if (game.getMedal(stage) == 0) {
                    remaining = 24 - game.getStageScore(stage);
                    medal = resources.getText(141);
                } else if (game.getMedal(stage) == 1) {
                    remaining = 32 - game.getStageScore(stage);
                    medal = resources.getText(142);
                } else {
                    if (game.getMedal(stage) != 2) {
                        return resources.getText(138);
                    }
                    remaining = 40 - game.getStageScore(stage);
                    medal = resources.getText(143);
                }
                game.formatNumber(remaining, true, number);
                text.append(template.format(new Sprite[] { medal, number }));
                return text;
            }
            if (achieved) {
                return resources.getText(136);
            }
            // For a stage neither complete nor achieved, the text shows the target score of the
            // current level minus the current score.
            int target = game.getTargetScore(level);
            resources.format(text, resources.getText(135),
                    new int[] { target - game.getScore() });
            return text;
        }
        // Ids 34 to 57 show achievement values 0 to 23, and ids 10 to 33 show achievement names 0
        // to 23 or locked text 134; for example, id 12 reads achievement 2.
        if (id >= 34 && id <= 57) {
            GameCore.formatValue(GameCore.getAchievementValue(id - 34), text);
            return text;
        }
        if (id >= 10 && id <= 33) {
            int index = id - 10;
            if (game.isAchieved(index)) {
                return resources.getText(game.getAchievementName(index));
            }
            return resources.getText(134);
        }
        switch (id) {
        case 5:
            game.formatMoney(game.getModelPrice(this.currentModel), text);
            return text;
        case 8:
            game.formatNumber(GameCore.getTotalScore(), true, text);
            return text;
        case 9:
            return game.getStatusText();
        case 58:
            game.formatNumber(GameCore.getBestScore(), true, text);
            return text;
        case 59:
            return getCountLabel(game.getStageScore(0));
        case 60:
            return getCountLabel(game.getStageScore(1));
        case 61:
            return getCountLabel(game.getStageScore(2));
        case 62:
            return getCountLabel(game.getScore());
        case 63:
        case 96:
            return game.getStateTitle(this.screenState.getState());
        case 65:
        case 66:
            return resources.fill(text);
        case 67:
            return GameCore.formatPercent(this.loadProgress, text);
        case 79: {
            // Labels 79 to 82 show the level of slots 0 to 3 out of 4, marked when that slot is
            // selected.
            byte level = GameCore.getUpgradeLevel(this.currentModel, 0);
            game.formatLevel(level, 4, this.selectedSlot == 0, text);
            return text;
        }
        case 80: {
            byte level = GameCore.getUpgradeLevel(this.currentModel, 1);
            game.formatLevel(level, 4, this.selectedSlot == 1, text);
            return text;
        }
        case 81: {
            byte level = GameCore.getUpgradeLevel(this.currentModel, 2);
            game.formatLevel(level, 4, this.selectedSlot == 2, text);
            return text;
        }
        case 82: {
            byte level = GameCore.getUpgradeLevel(this.currentModel, 3);
            game.formatLevel(level, 4, this.selectedSlot == 3, text);
            return text;
        }
        case 83: {
            // Label 83 shows the cost of the selected slot's next level, or text 28 once the level
            // has reached 4.
            byte level = GameCore.getUpgradeLevel(this.currentModel, this.selectedSlot);
            if (level < 4) {
                game.formatMoney(game.getUpgradeCost(this.currentModel, this.selectedSlot, level + 1), text);
            } else if (level >= 4) {
                return resources.getText(28);
            }
            return text;
        }
        case 95:
            game.formatMoney(game.getSellValue(this.currentModel), text);
            return text;
        case 98:
        case 99:
            return this.messageText;
        case 114:
            return resources.getText(game.getModelNameId(this.currentModel));
        case 117:
            return Palette.getName(0, 0, null);
        case 118:
            return Palette.getName(1, 0, null);
        case 119:
            return Palette.getName(2, 0, null);
        case 120:
            return Palette.getName(3, 0, null);
        case 121:
            return Palette.getName(4, 0, null);
        case 123:
            return getUpgradeLabel(0);
        case 124:
            return getUpgradeLabel(1);
        case 125:
            return getUpgradeLabel(2);
        case 129:
            return game.getRewardText(this.rewardLevel);
        default:
            return game.getDefaultText(id, text);
        }
    }

    private Sprite getCountLabel(int value) {
        return this.resources.getText(59).formatInt(value);
    }

    /**
     * Values 0 to 4 pass through unchanged, and any other value gives -1.
     */
    private static int toIconIndex(int value) {
        switch (value) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        }
        return -1;
    }

    /**
     * Trace with the /100 % 2 test in getItemState: item 22 is visible at 600, hidden from 599 to
     * 500, visible to 400, hidden to 300, visible to 200, hidden to 100 and visible to the end,
     * which gives three flashes.
     */
    private void setBlink(boolean notify) {
        this.blinkTimer = 600;
        this.blinkPending = notify;
    }

    /**
     * Menu state 7 while a game is in progress, 8 otherwise.
     */
    private short getMenuState()
    {
        if (this.game.isInGame())
            return 7;
        return 8;
    }

    @Override
    public final int getItemState(int item)
    {
        switch (item)
        {
        case 1:
            if (isEnabled(1))
                return -1;
            break;
        case 2:
            if (isEnabled(3))
                return -1;
            break;
        case 3:
            if (isEnabled(48))
                return -1;
            break;
        case 7:
            if (isEnabled(13))
                return -1;
            break;
        case 8:
            if (isEnabled(14))
                return -1;
            break;
        case 18:
            // The scroll arrows follow the scroll direction: item 18 needs room at -1 and item 19
            // needs room at +1.
            if (!this.resources.canScroll(-1))
                return -1;
            break;
        case 19:
            if (!this.resources.canScroll(1))
                return -1;
            break;
        case 20:
            // In states 43 and 44, item 20 depends on unlocks 1 and 2; in other states it is 0.
            switch (this.screenState.getState()) {
            case 43:
                if (!this.game.isUnlocked(1))
                    return -1;
                return 0;
            case 44:
                if (!this.game.isUnlocked(2))
                    return -1;
                return 0;
            default:
                return 0;
            }
        case 22: {
            // Hidden on alternate 100 ms periods while blinking.
            boolean visible;
            if (this.blinkTimer > 0) {
                visible = this.blinkTimer / 100 % 2 == 0;
            } else {
                // Outside a blink, item 22 is hidden while a transition runs if the current state
                // number has an item action.
                int state = this.screenState.getState();
                visible = !(this.screenState.getItemAction(state) != -1 && this.screenState.isTransitioning());
            }
            if (!visible)
                return -1;
            break;
        }
        case 23:
        case 24:
            // The cycle arrows need more than one model to step through in the current state.
            if (!canCycle())
                return -1;
            break;
        default:
            break;
        }
        return 0;
    }

    /**
     * Area 1 is drawn by the game with the given Graphics; areas 3 and 4 are drawn by resources
     * with frame styles 40 and 43.
     */
    public final void paintArea(Graphics graphics, int area, int x,
            int y, int width, int height) {
        switch (area)
        {
        case 1:
            this.game.drawPanel(graphics, x, y, width, height);
            return;
        case 3:
            this.resources.drawFrame(x, y, width, height, 40);
            return;
        case 4:
            this.resources.drawFrame(x, y, width, height, 43);
            break;
        default:
            break;
        }
    }

    public final void paintItem(Graphics graphics, int item, int x,
            int y) {
        switch (item) {
        case 2: {
            // bindTarget must be paired with releaseTarget; the finally block releases the target
            // even if rendering throws, because a Graphics3D that stays bound refuses the next
            // bind.
            Graphics3D g3d = game.getGraphics3D();
            try {
                g3d.bindTarget(graphics);
                g3d.setViewport(0, 0, viewWidth, viewHeight);
                this.background.setColorClearEnable(true);
                this.background.setDepthClearEnable(true);
                g3d.clear(this.background);
                // The camera projection is set again with viewAspect on every frame before the
                // camera is bound.
                GameCore.setupCamera(this.camera, 3276800, viewAspect, 4915200);

                g3d.setCamera(this.camera, this.cameraTransform);

                switch (this.screenState.getState()) {
                case 31:
                case 32:
                case 33:
                case 34: {
                    // Upgrade states 31 to 34: the first pass hides nodes 7, 4 and 12 and shows
                    // sideNode and effectNode at preset 0, or scaledNode at any other preset. The
                    // optional second pass hides the shared nodes, shows 7 and 4, and shows 12
                    // only at preset 0.
                    boolean firstSlot = this.cameraPosIndex == 0;

                    this.scaledNode.setRenderingEnable(!firstSlot);
                    this.sideNode.setRenderingEnable(firstSlot);
                    this.effectNode.setRenderingEnable(firstSlot);

                    this.currentNodes[7].setRenderingEnable(false);
                    this.currentNodes[4].setRenderingEnable(false);
                    this.currentNodes[12].setRenderingEnable(false);
                    g3d.render(this.currentNodes[0], null);

                    if (this.overlayFlag) {
                        this.scaledNode.setRenderingEnable(false);
                        this.sideNode.setRenderingEnable(false);
                        this.effectNode.setRenderingEnable(false);
                        this.currentNodes[7].setRenderingEnable(true);
                        this.currentNodes[4].setRenderingEnable(true);
                        this.currentNodes[12].setRenderingEnable(firstSlot);
                        g3d.render(this.currentNodes[0], null);
                    }
                    break;
                }
                default:
                    // Other states hide the shared nodes and draw in this order: game scene,
                    // mirrored model without node 12, game scene again, then the model with nodes
                    // 7, 4 and 12. The camera is bound again after each renderScene call, before
                    // the model is drawn.
                    this.scaledNode.setRenderingEnable(false);
                    this.sideNode.setRenderingEnable(false);
                    this.effectNode.setRenderingEnable(false);
                    game.renderScene(g3d);
                    g3d.setCamera(this.camera, this.cameraTransform);
                    if (this.overlayFlag) {
                        // Mirrored pass.
                        this.currentNodes[7].setRenderingEnable(true);
                        this.currentNodes[4].setRenderingEnable(true);
                        this.currentNodes[12].setRenderingEnable(false);
                        g3d.render(this.currentNodes[0], this.mirrorTransform);
                    }
                    game.renderScene(g3d);
                    g3d.setCamera(this.camera, this.cameraTransform);
                    if (this.overlayFlag) {
                        this.currentNodes[7].setRenderingEnable(true);
                        this.currentNodes[4].setRenderingEnable(true);
                        this.currentNodes[12].setRenderingEnable(true);
                        g3d.render(this.currentNodes[0], null);
                    }
                    break;
                }
            }
            finally
            {
                g3d.releaseTarget();
            }
            return;
        }
        case 3:
            game.drawBackground(graphics, true);
            return;
        case 9:
            // Items 9 and 10 draw the reward level from icon sets 13 and 14; items 11 to 13 draw
            // the medals of stages 0 to 2; item 14 draws icon 4 only when every medal is held.
            Hud.drawIcon(graphics, 13, toIconIndex(this.rewardLevel), x, y);
            return;
        case 10:
            Hud.drawIcon(graphics, 14, toIconIndex(this.rewardLevel), x, y);
            return;
        case 11:
            Hud.drawIcon(graphics, 13, toIconIndex(game.getMedal(0)), x, y);
            return;
        case 12:
            Hud.drawIcon(graphics, 13, toIconIndex(game.getMedal(1)), x, y);
            return;
        case 13:
            Hud.drawIcon(graphics, 13, toIconIndex(game.getMedal(2)), x, y);
            return;
        case 14:
            if (game.hasAllMedals()) {
                Hud.drawIcon(graphics, 13, toIconIndex(4), x, y);
                return;
            }
            Hud.drawIcon(graphics, 13, toIconIndex(0), x, y);
            return;
        default:
            return;
        }
    }

    /**
     * Ids 19 to 42 map to achievements 0 to 23 (id minus 19), so id 26 checks achievement 7. Ids
     * not listed are enabled.
     */
    public final boolean isEnabled(int item) {
        switch (item) {
        case 1:
            return GameCore.hasSaveGame();
        case 3:
            return game.isInGame();
        case 13:
            // Id 13 is true while some model is still not owned, and id 14 while more than one
            // model is owned.
            if (GameCore.getOwnedModelCount() < game.getModelCount())
                return true;
            return false;
        case 14:
            if (GameCore.getOwnedModelCount() > 1)
                return true;
            return false;
        case 17:
            return game.isUnlocked(1);
        case 18:
            return game.isUnlocked(2);
        case 19:
            return game.isAchieved(0);
        case 20:
            return game.isAchieved(1);
        case 21:
            return game.isAchieved(2);
        case 22:
            return game.isAchieved(3);
        case 23:
            return game.isAchieved(4);
        case 24:
            return game.isAchieved(5);
        case 25:
            return game.isAchieved(6);
        case 26:
            return game.isAchieved(7);
        case 27:
            return game.isAchieved(8);
        case 28:
            return game.isAchieved(9);
        case 29:
            return game.isAchieved(10);
        case 30:
            return game.isAchieved(11);
        case 31:
            return game.isAchieved(12);
        case 32:
            return game.isAchieved(13);
        case 33:
            return game.isAchieved(14);
        case 34:
            return game.isAchieved(15);
        case 35:
            return game.isAchieved(16);
        case 36:
            return game.isAchieved(17);
        case 37:
            return game.isAchieved(18);
        case 38:
            return game.isAchieved(19);
        case 39:
            return game.isAchieved(20);
        case 40:
            return game.isAchieved(21);
        case 41:
            return game.isAchieved(22);
        case 42:
            return game.isAchieved(23);
        default:
            return true;
        }
    }

    /**
     * Counts the models that can be cycled in the current state: available models in state 9,
     * owned models in 24, 29 and 31, and shop models in 25. Cycling needs more than one.
     */
    private boolean canCycle() {
        int count = 0;
        switch (this.screenState.getState()) {
        case 9:
            count = this.game.getAvailableModels().length;
            break;
        case 24:
        case 29:
        case 31:
            count = GameCore.getOwnedModelCount();
            break;
        case 25:
            count = this.game.getShopModelCount();
            break;
        default:
            break;
        }

        if (count > 1) {
            return true;
        }

        return false;
    }

    private void cycleModel(int direction) {
        switch (this.screenState.getState()) {
        case 9: {
            byte[] models = game.getAvailableModels();
            selectNext(models, models.length, direction);
            break;
        }
        case 24:
        case 29:
        case 31:
            selectNext(GameCore.getOwnedModels(), GameCore.getOwnedModelCount(), direction);
            break;
        case 25:
            selectNext(GameCore.getShopModels(), game.getShopModelCount(), direction);
            break;
        default:
            break;
        }

        // Sound 6 plays even in states with no model list.
        this.game.playSound(6);
    }

    /**
     * Finds the current model in the list and steps by direction with wraparound. For example,
     * with count 3, index 2 plus 1 gives 0 and index 0 minus 1 gives 2. A model that is not in the
     * list leaves i at count, so +1 gives 0 and -1 gives the last entry. The swap itself happens
     * in onTransitionDone.
     */
    private void selectNext(byte[] models, int count, int direction) {
        int i = 0;
        for (; i < count; i++) {
            if (models[i] == this.currentModel) {
                break;
            }
        }

        i += direction;
        if (i < 0)
            i = count - 1;
        else if (i >= count) {
            i = 0;
        }
        if (canCycle()) {
            this.pendingModel = models[i];
            this.pendingDirection = direction;
            if (direction > 0)
                this.screenState.startTransition(9);
            else
                this.screenState.startTransition(11);
        }
    }

    public final void onAction(int action, short value) {
        switch (action) {
        case 5:
            // Action 5: value 0 turns sound on and any other value turns it off, then state 2
            // opens.
            game.setSoundEnabled(value == 0);
            screenState.setState(2);
            return;
        case 6: {
            // Action 6 opens the state given in value; states 44 and 45 open only when unlock 1 or
            // 2 is held.
            boolean unlocked;
            switch (value) {
            case 44:
                unlocked = this.game.isUnlocked(1);
                break;
            case 45:
                unlocked = this.game.isUnlocked(2);
                break;
            default:
                unlocked = true;
                break;
            }
            if (unlocked) {
                this.screenState.setState(value);
                return;
            }
            break;
        }
        case 7:
            this.resources.scroll(1);
            this.game.playSound(6);
            return;
        case 8:
            this.resources.scroll(-1);
            this.game.playSound(6);
            return;
        case 9:
            this.screenState.setState(getMenuState());
            return;
        case 11: {
            // Buying: enough money opens 26. If only selling the current model would cover the
            // price, and it is the only one owned, 27 offers the trade-in; otherwise 28. For
            // example, money 300, price 500, sell value 250 and one owned model gives 27.
            int money = GameCore.getMoney();
            int price = game.getModelPrice(this.currentModel);
            int sellValue = game.getSellValue(GameCore.getCurrentModel());

            if (money >= price) {
                this.screenState.pushState(26);
                return;
            }
            if (money + sellValue >= price && GameCore.getOwnedModelCount() == 1) {
                this.screenState.pushState(27);
                return;
            }
            this.screenState.pushState(28);
            return;
        }
        case 12: {
            // Upgrading: a level equal to the length of the slot's table means maxed and opens 34;
            // not enough money for the next level opens 33; otherwise 32 asks for confirmation.
            byte slot = this.selectedSlot;
            byte model = this.currentModel;
            byte level = GameCore.getUpgradeLevel(model, slot);
            if (level == GameCore.getUpgradeTable()[slot].length) {
                this.screenState.pushState(34);
                return;
            }
            if (GameCore.getMoney() < game.getUpgradeCost(model, slot, level + 1)) {
                this.screenState.pushState(33);
                return;
            }
            this.screenState.pushState(32);
            return;
        }
        case 10:
            // With a saved game, state 14 asks before overwriting it.
            if (GameCore.hasSaveGame()) {
                screenState.pushState(14);
                return;
            }
            // No saved game: start a new one.
        case 13:
            // A new game resets progress and models, gives model 0 with one upgrade in slot 3,
            // makes it current and saves. Coming from state 14, that state is replaced by 15;
            // otherwise 15 is pushed.
            game.resetProgress();
            game.resetModels();
            game.acquireModel((byte) 0);
            game.upgrade(0, 3);
            game.setCurrentModel((byte) 0);
            game.setPurchaseModel(0);
            game.save();

            if (screenState.getState() == 14) {
                screenState.replaceState(15);
                return;
            }
            screenState.pushState(15);
            return;
        case 14:
            // Action 14 resets progress only, leaving models as they are, then saves and returns
            // to the menu.
            game.resetProgress();
            game.save();
            this.screenState.setState(getMenuState());
            return;
        case 15:
            game.quit();
            return;
        case 16:
            game.setSoundEnabled(!GameCore.isSoundEnabled());
            return;
        case 17:
            game.setVibrationEnabled(!GameCore.isVibrationEnabled());
            return;
        case 18:
            game.setMusicEnabled(!GameCore.isMusicEnabled());
            return;
        case 19:
            // Changing the language also saves the settings. From state 0 the flow goes on to
            // state 1; otherwise it returns to state 10.
            Palette.select(value);
            this.game.setLanguage(value);
            this.game.saveSettings();
            if (screenState.getState() == 0) {
                screenState.setState(1);
                return;
            }
            screenState.setState(10);
            return;
        case 20:
            cycleModel(1);
            return;
        case 21:
            cycleModel(-1);
            return;
        case 22:
            game.setCurrentModel(this.currentModel);
            screenState.setState(23);
            return;
        case 24: {
            // previous is read before acquireModel so that, in trade-in state 27, the old current
            // model is the one sold. An empty shop goes to 23; otherwise the first shop model is
            // shown and popCount is set to 3.
            byte previous = GameCore.getCurrentModel();

            game.acquireModel(this.currentModel);
            if (this.screenState.getState() == 27)
                game.sellModel(previous);
            if (game.getShopModelCount() == 0) {
                screenState.setState(23);
                return;
            }
            showModel(GameCore.getShopModels()[0]);
            screenState.popCount = 3;
            return;
        }
        case 25:
            // After a sale, if only one model is left, the flow goes to 23; otherwise the first
            // owned model is shown.
            game.sellModel(this.currentModel);
            if (GameCore.getOwnedModelCount() == 1) {
                screenState.setState(23);
                return;
            }
            showModel(GameCore.getOwnedModels()[0]);
            screenState.popCount = 3;
            return;
        case 27:
            // Choosing a slot moves the camera to the preset with the same index through a blend.
            this.selectedSlot = (byte) value;
            setCameraPosition(this.selectedSlot, false);
            return;
        case 28:
            this.game.upgrade(this.currentModel, this.selectedSlot);
            screenState.popCount = 3;
            return;
        case 29:
            // Dismissing a message shows the next pending one in its place; when none is left,
            // popCount is set to 3 and the flag is cleared.
            if (!showPendingMessage()) {
                this.screenState.popCount = 3;
                this.messageShowing = false;
            }
            return;
        case 30:
            this.screenState.setState(35);
            break;
        case 31: {
            // Purchase of item 24 with type 1. The return state is 10 when state 10 is anywhere on
            // the stack, and 22 otherwise.
            game.setPurchaseModel(0);
            startPurchase(24, 1);

            boolean found = false;
            for (int n = 0; n < this.screenState.stackSize; n++) {
                if (this.screenState.stack[n] == 10) {
                    found = true;
                    break;
                }
            }
            if (found)
                this.game.setReturnState(10);
            else {
                this.game.setReturnState(22);
            }
            finishPurchase();
            return;
        }
        case 32:
            // Buys the upgrade item for the shown model and comes back to the menu state.
            game.setPurchaseModel(this.currentModel);
            startPurchase(game.getUpgradeItem(), 2);
            this.game.setReturnState(getMenuState());
            finishPurchase();
            return;
        case 33:
            // Only starts the purchase and stores the current state as the return state; action 34
            // later finishes it using the same pendingItem.
            startPurchase(value, 3);
            this.game.setReturnState(screenState.getState());
            return;
        case 34:
            game.setPurchaseModel(GameCore.getCurrentModel());
            startPurchase(this.pendingItem, 3);
            finishPurchase();
            return;
        case 35:
            // Moves to whatever state the game reports as next.
            screenState.setState(game.getNextState());
            return;
        default:
            break;
        }
    }
}
