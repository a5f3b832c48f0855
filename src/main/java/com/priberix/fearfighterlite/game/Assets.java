/*
 * Loads and holds, in static fields, every texture region, font and sound the game draws or plays,
 * and saves and restores a running game to a file in the app's private files directory. load
 * builds each Texture once and cuts named TextureRegions out of shared atlas images. It picks the
 * background images by game.currentStage, loads a saved game when game.isSavedGame is set, and
 * brackets all this work with assetsLoading and assetsLoaded callbacks on the UI thread. reload
 * re-runs reload on the same Texture objects, so it needs an earlier load. saveGame and loadGame
 * agree on one list layout and one file name scheme.
 */
package com.priberix.fearfighterlite.game;

import android.util.Log;
import android.view.View;

import com.priberix.fearfighterlite.Utils;
import com.priberix.fearfighterlite.framework.Sound;
import com.priberix.fearfighterlite.framework.gl.Font;
import com.priberix.fearfighterlite.framework.gl.Texture;
import com.priberix.fearfighterlite.framework.gl.TextureRegion;
import com.priberix.fearfighterlite.game.entities.Cloud;
import com.priberix.fearfighterlite.game.entities.Coin;
import com.priberix.fearfighterlite.game.entities.Enemy;
import com.priberix.fearfighterlite.game.entities.Island;
import com.priberix.fearfighterlite.game.entities.Player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class Assets {
    /**
     * All of these static fields stay null until load runs, and they keep their last values for as
     * long as the class stays loaded, so every drawing path depends on load having finished first.
     */
    public static Texture fonts;
    public static Font font;
    /**
     * In stage 2 the two background textures are different images; in every other stage
     * background2 and backgroundRegion2 point to the same objects as background1 and
     * backgroundRegion1.
     */
    public static Texture background1;
    public static Texture background2;
    public static TextureRegion backgroundRegion1;
    public static TextureRegion backgroundRegion2;
    public static Texture shields;
    public static TextureRegion raptorShield;

    /**
     * Only the stage 0 branch of load assigns the islands texture and its regions. In any other
     * stage they keep whatever an earlier load left, which is null if stage 0 was never loaded.
     */
    public static Texture islands;
    public static TextureRegion island1;
    public static TextureRegion island2;
    public static TextureRegion island3;
    
    public static Texture clouds;
    public static TextureRegion cloud1;
    public static TextureRegion cloud2;
    public static TextureRegion cloud3;
    
    /**
     * One atlas image feeds every aircraft region below, and also the fighterExplosion and
     * afterFire frames, so reloading fighters refreshes all of them at once.
     */
    public static Texture fighters;
    public static TextureRegion raptor;
    public static TextureRegion raptorRight;
    public static TextureRegion raptorLeft;
    public static TextureRegion mig29;
    public static TextureRegion su27;
    public static TextureRegion su27Left;
    public static TextureRegion su27Right;
    public static TextureRegion grippen;
    public static TextureRegion grippenRight;
    public static TextureRegion grippenLeft;
    public static TextureRegion f35;
    public static TextureRegion f35Right;
    public static TextureRegion f35Left;
    public static TextureRegion su34;
    public static TextureRegion su34Left;
    public static TextureRegion su34Right;
    public static TextureRegion tu22;
    public static TextureRegion tu22Right;
    public static TextureRegion tu22Left;
    public static TextureRegion t4;
    public static TextureRegion t4Right;
    public static TextureRegion t4Left;
    public static TextureRegion mi24;
    public static TextureRegion mig21;
    public static TextureRegion mig21Right;
    public static TextureRegion mig21Left;
    public static TextureRegion rotor;
    public static TextureRegion yak141;
    public static TextureRegion ka32;
    public static TextureRegion mig29sea;
    public static TextureRegion mig29seaLeft;
    public static TextureRegion mig29seaRight;
    public static TextureRegion pakfat50;
    public static TextureRegion pakfat50Left;
    public static TextureRegion pakfat50Right;
    public static TextureRegion su35;
    public static TextureRegion su35Right;
    public static TextureRegion su35Left;
    public static TextureRegion su47;
    public static TextureRegion su47Left;
    public static TextureRegion su47Right;
    public static TextureRegion wz10;
    public static TextureRegion l39Albatros;
    public static TextureRegion Mig31;
    public static TextureRegion Mig31Left;
    public static TextureRegion Mig31Right;
    public static TextureRegion t160;
    public static TextureRegion t160Left;
    public static TextureRegion t160Right;
    public static TextureRegion efa2000;
    public static TextureRegion efa2000Left;
    public static TextureRegion efa2000Right;
    public static TextureRegion mig39;
    public static TextureRegion mig23;
    public static TextureRegion mig23Left;
    public static TextureRegion mig23Right;
    
    public static Texture mainPanel;
    public static TextureRegion topPanelRegion;
    public static TextureRegion bottomPanelRegion;
    public static TextureRegion practiceLabelRegion;
    public static TextureRegion gameOverLabelRegion;
    public static TextureRegion weaponPanelTop;
    public static TextureRegion weaponPanelMiddle;
    public static TextureRegion weaponPanelBottom;
    public static TextureRegion coinRegion;
    public static TextureRegion accuracyRegion;
    public static TextureRegion energyTubeRegion;
    public static TextureRegion energyBarRegion;
    
    public static Texture fireButtons;
    public static TextureRegion primaryWeaponOff;
    public static TextureRegion primaryWeaponOn;
    public static TextureRegion bombWeaponOn;
    public static TextureRegion bombWeaponOff;
    public static TextureRegion rocketWeaponOn;
    public static TextureRegion rocketWeaponOff;
    public static TextureRegion aBombWeaponOn;
    public static TextureRegion aBombWeaponOff;
    public static TextureRegion laserWeaponOff;
    public static TextureRegion laserWeaponOn;
    public static TextureRegion moreWeaponsButton;
    public static TextureRegion reinforcementButton;

    public static Texture bullets;
    public static TextureRegion primaryBullet;
    public static TextureRegion criticalIndicator;
    public static TextureRegion rocket;
    public static TextureRegion enemyRocket;
    public static TextureRegion rocketDust;
    public static TextureRegion rocketExplosion1;
    public static TextureRegion rocketExplosion2;
    public static TextureRegion rocketExplosion3;
    public static TextureRegion rocketExplosion4;
    public static TextureRegion rocketExplosion5;
    public static TextureRegion rocketExplosion6;
    public static TextureRegion laser;
    public static TextureRegion laserHead;
    public static TextureRegion enemyLaser;
    public static TextureRegion enemyLaserHead;
    public static TextureRegion bomb;
    public static TextureRegion aBomb;
    public static TextureRegion migBullet;
    
    /**
     * These explosion and afterburner frames come from the fighters texture, not from a texture of
     * their own.
     */
    public static TextureRegion fighterExplosion1;
    public static TextureRegion fighterExplosion2;
    public static TextureRegion fighterExplosion3;
    public static TextureRegion fighterExplosion4;
    public static TextureRegion fighterExplosion5;
    public static TextureRegion fighterExplosion6;
    public static TextureRegion afterFireShort1;
    public static TextureRegion afterFireShort2;
    public static TextureRegion afterFireLong1;
    public static TextureRegion afterFireLong2;
    
    /**
     * This is the only explosion sequence with its own texture; its ten frames are cut from
     * abombexplosion.png.
     */
    public static Texture aBombExplosion;
    public static TextureRegion aBombExplosion1;
    public static TextureRegion aBombExplosion2;
    public static TextureRegion aBombExplosion3;
    public static TextureRegion aBombExplosion4;
    public static TextureRegion aBombExplosion5;
    public static TextureRegion aBombExplosion6;
    public static TextureRegion aBombExplosion7;
    public static TextureRegion aBombExplosion8;
    public static TextureRegion aBombExplosion9;
    public static TextureRegion aBombExplosion10;
    
    /**
     * The coin animation frames are cut from the bullets texture.
     */
    public static TextureRegion coin1;
    public static TextureRegion coin2;
    public static TextureRegion coin3;
    public static TextureRegion coin4;
    public static TextureRegion coin5;
    
    public static Texture flash;
    public static TextureRegion flashRegion;
    
    /**
     * Each sound comes from the activity's audio object in load; reload does not touch the sounds.
     */
    public static Sound machineGunFireSound;
    public static Sound explosionSound;
    public static Sound coinSound;
    public static Sound missileSound;
    
    public static boolean loaded = false;
    
    /**
     * Runs the whole asset setup in a fixed order: signal loading, build the font, the stage
     * backgrounds and the atlases with their regions, then the sounds, then restore a saved game
     * if there is one, and finally signal loaded. The activity's currentStage, isSavedGame and
     * tournament must already be set, because they choose the files to read.
     */
    public static void load(GameActivity game) {
        // runOnUiThread runs the callback on the UI thread whichever thread calls load, so the
        // activity can update its views from it.
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                game.assetsLoading();
            }
        });
        
        // The font reads its glyphs from the fonts texture, so that texture has to exist before
        // the Font is built.
        fonts = new Texture(game, "fonts.png");
        font = new Font(fonts, 0, 0, 16, 32, 40);

        // currentStage picks the background images. Stage 2 loads two images, stage 0 loads one
        // image plus the islands atlas, and any other value, for example 1, falls to the else
        // branch and loads stage3.png.
        if (game.currentStage == 2) {
            background1 = new Texture(game, "stage1-1.png");
            backgroundRegion1 = new TextureRegion(background1, 0, 1120, 480, 800);
            
            background2 = new Texture(game, "stage1-2.png");
            backgroundRegion2 = new TextureRegion(background2, 0, 1120, 480, 800);
        } else if (game.currentStage == 0) {
            background1 = new Texture(game, "stage2.png");
            backgroundRegion1 = new TextureRegion(background1, 0, 1120, 480, 800);
            
            // Aliasing the second background to the first means that in this stage reload calls
            // reload on one texture object twice, through background1 and through background2.
            background2 = background1;
            backgroundRegion2 = backgroundRegion1;
            
            // Islands exist only in stage 0, and reload uses the same currentStage == 0 test, so
            // it never touches an islands texture that this branch did not create.
            islands = new Texture(game, "islands.png");
            island1 = new TextureRegion(islands, 0, 0, 512, 639);
            island2 = new TextureRegion(islands, 512, 0, 437, 291);
            island3 = new TextureRegion(islands, 0, 639, 880, 329);
        } else {
            background1 = new Texture(game, "stage3.png");
            backgroundRegion1 = new TextureRegion(background1, 0, 1120, 480, 800);
            
            background2 = background1;
            backgroundRegion2 = backgroundRegion1;
        }
        
        // Each stage gets all three cloud regions, cut one below another from clouds.png.
        clouds = new Texture(game, "clouds.png");
        cloud1 = new TextureRegion(clouds, 0, 0, 512, 300);
        cloud2 = new TextureRegion(clouds, 0, 300, 512, 300);
        cloud3 = new TextureRegion(clouds, 0, 600, 512, 300);

        shields = new Texture(game, "shields.png");
        raptorShield = new TextureRegion(shields, 0, 0, 87, 126);
        
        // All aircraft regions, including the left and right variants, share this single texture;
        // the four integers in each call give that region's place in the atlas.
        fighters = new Texture(game, "fighters.png");
        raptor = new TextureRegion(fighters, 0, 0, 87, 126);
        raptorRight = new TextureRegion(fighters, 0, 234, 87, 126);
        raptorLeft = new TextureRegion(fighters, 87, 234, 87, 126);
        mig29 = new TextureRegion(fighters, 88, 0, 91, 126);
        su27 = new TextureRegion(fighters, 178, 0, 84, 126);
        su27Left = new TextureRegion(fighters, 517, 487, 86, 126);
        su27Right = new TextureRegion(fighters, 604, 487, 86, 126);
        grippen = new TextureRegion(fighters, 265, 0, 84, 126);
        grippenRight = new TextureRegion(fighters, 970, 365, 86, 126);
        grippenLeft = new TextureRegion(fighters, 1056, 365, 86, 126);
        f35 = new TextureRegion(fighters, 348, 0, 87, 126);
        f35Right = new TextureRegion(fighters, 174, 234, 87, 126);
        f35Left = new TextureRegion(fighters, 261, 234, 87, 126);
        su34 = new TextureRegion(fighters, 435, 0, 77, 126);
        su34Left = new TextureRegion(fighters, 726, 360, 77, 126);
        su34Right = new TextureRegion(fighters, 803, 360, 77, 126);
        tu22 = new TextureRegion(fighters, 513, 0, 162, 200);
        tu22Right = new TextureRegion(fighters, 0, 612, 162, 200);
        tu22Left = new TextureRegion(fighters, 162, 612, 162, 200);
        t4 = new TextureRegion(fighters, 324, 612, 121, 250);
        t4Right = new TextureRegion(fighters, 445, 612, 121, 250);
        t4Left = new TextureRegion(fighters, 566, 612, 121, 250);
        mi24 = new TextureRegion(fighters, 675, 0, 40, 126);

        mig21 = new TextureRegion(fighters, 348, 230, 60, 130);
        mig21Right = new TextureRegion(fighters, 408, 230, 60, 130);
        mig21Left = new TextureRegion(fighters, 468, 230, 60, 130);
        rotor = new TextureRegion(fighters, 675, 126, 100, 100);

        yak141 = new TextureRegion(fighters, 0, 360, 80, 126);
        ka32 = new TextureRegion(fighters, 80, 360, 80, 126);
        mig29sea = new TextureRegion(fighters, 160, 360, 80, 126);
        mig29seaLeft = new TextureRegion(fighters, 566, 360, 80, 126);
        mig29seaRight = new TextureRegion(fighters, 646, 360, 80, 126);
        pakfat50 = new TextureRegion(fighters, 240, 360, 80, 126);
        pakfat50Left = new TextureRegion(fighters, 406, 360, 80, 126);
        pakfat50Right = new TextureRegion(fighters, 486, 360, 80, 126);
        su35 = new TextureRegion(fighters, 320, 360, 86, 126);
        su35Right = new TextureRegion(fighters, 0, 486, 86, 126);
        su35Left = new TextureRegion(fighters, 86, 486, 86, 126);
        
        su47 = new TextureRegion(fighters, 171, 486, 85, 125);
        su47Left = new TextureRegion(fighters, 256, 486, 85, 125);
        su47Right = new TextureRegion(fighters, 341, 486, 85, 125);
        
        wz10 = new TextureRegion(fighters, 892, 317, 61, 170);
        
        l39Albatros = new TextureRegion(fighters, 427, 486, 90, 125);
        Mig31 = new TextureRegion(fighters, 690, 487, 80, 125);
        Mig31Right = new TextureRegion(fighters, 770, 487, 80, 125);
        Mig31Left = new TextureRegion(fighters, 845, 487, 80, 125);
        t160 = new TextureRegion(fighters, 687, 612, 262, 250);
        t160Right = new TextureRegion(fighters, 949, 612, 262, 250);
        t160Left = new TextureRegion(fighters, 1211, 612, 262, 250);
        efa2000 = new TextureRegion(fighters, 927, 492, 78, 120);
        efa2000Right = new TextureRegion(fighters, 1005, 492, 78, 120);
        efa2000Left = new TextureRegion(fighters, 1083, 492, 78, 120);
        mig39 = new TextureRegion(fighters, 1161, 492, 101, 120);
        mig23 = new TextureRegion(fighters, 1262, 492, 90, 120);
        mig23Right = new TextureRegion(fighters, 1352, 492, 90, 120);
        mig23Left = new TextureRegion(fighters, 1442, 492, 90, 120);
        
        // The offset steps by 48 for each frame, the same 48 as the size arguments: frame 2 starts
        // at 48, frame 3 at 96 and frame 6 at 240. This lays six frames side by side in one row.
        fighterExplosion1 = new TextureRegion(fighters, 0, 127, 48, 48);
        fighterExplosion2 = new TextureRegion(fighters, 48, 127, 48, 48);
        fighterExplosion3 = new TextureRegion(fighters, 96, 127, 48, 48);
        fighterExplosion4 = new TextureRegion(fighters, 144, 127, 48, 48);
        fighterExplosion5 = new TextureRegion(fighters, 192, 127, 48, 48);
        fighterExplosion6 = new TextureRegion(fighters, 240, 127, 48, 48);
        
        // There are two short and two long afterburner frames, each 10 wide, placed next to each
        // other at offsets 0, 10, 20 and 30.
        afterFireShort1 = new TextureRegion(fighters, 0, 175, 10, 59);
        afterFireShort2 = new TextureRegion(fighters, 10, 175, 10, 59);
        afterFireLong1 = new TextureRegion(fighters, 20, 175, 10, 59);
        afterFireLong2 = new TextureRegion(fighters, 30, 175, 10, 59);
        
        // Every HUD piece, including the panels, labels, coin and accuracy icons and the energy
        // tube and bar, comes from main_panel.png.
        mainPanel = new Texture(game, "main_panel.png");
        topPanelRegion = new TextureRegion(mainPanel, 0, 944, 480, 80);
        bottomPanelRegion = new TextureRegion(mainPanel, 0, 0, 480, 720);
        practiceLabelRegion = new TextureRegion(mainPanel, 1, 721, 308, 71);
        gameOverLabelRegion = new TextureRegion(mainPanel, 204, 836, 308, 71);
        // The weapon panel is cut into a top slice, a middle slice only 1 high and a bottom slice,
        // all 123 wide.
        weaponPanelTop = new TextureRegion(mainPanel, 0, 887, 123, 6);
        weaponPanelMiddle = new TextureRegion(mainPanel, 0, 893, 123, 1);
        weaponPanelBottom = new TextureRegion(mainPanel, 0, 895, 123, 6);
        coinRegion = new TextureRegion(mainPanel, 0, 793, 32, 32);
        accuracyRegion = new TextureRegion(mainPanel, 0, 826, 32, 32);
        energyTubeRegion = new TextureRegion(mainPanel, 0, 857, 200, 15);
        energyBarRegion = new TextureRegion(mainPanel, 0, 872, 200, 15);

        // Each weapon button has an off and an on region of equal size. Off sits at offset 0 and
        // on at 71 in the same row: for example the bomb button uses 0 and 71 on row 70.
        fireButtons = new Texture(game, "weapons.png");
        primaryWeaponOff = new TextureRegion(fireButtons, 0, 0, 70, 70);
        primaryWeaponOn = new TextureRegion(fireButtons, 71, 0, 70, 70);
        bombWeaponOff = new TextureRegion(fireButtons, 0, 70, 70, 70);
        bombWeaponOn = new TextureRegion(fireButtons, 71, 70, 70, 70);
        rocketWeaponOff = new TextureRegion(fireButtons, 0, 140, 70, 70);
        rocketWeaponOn = new TextureRegion(fireButtons, 71, 140, 70, 70);
        aBombWeaponOff = new TextureRegion(fireButtons, 0, 210, 70, 70);
        aBombWeaponOn = new TextureRegion(fireButtons, 71, 210, 70, 70);
        laserWeaponOff = new TextureRegion(fireButtons, 0, 280, 70, 70);
        laserWeaponOn = new TextureRegion(fireButtons, 71, 280, 70, 70);
        moreWeaponsButton = new TextureRegion(fireButtons, 140, 0, 70, 70);
        reinforcementButton = new TextureRegion(fireButtons, 140, 70, 70, 70);

        // bullets.png holds the projectiles, the rocket dust, the rocket explosion frames, the
        // bombs, the critical indicator and the coin frames.
        bullets = new Texture(game, "bullets.png");
        primaryBullet = new TextureRegion(bullets, 0, 0, 5, 20);
        criticalIndicator = new TextureRegion(bullets, 60, 0, 112, 30);
        enemyRocket = new TextureRegion(bullets, 0, 194, 10, 47);
        rocket = new TextureRegion(bullets, 0, 20, 20, 40);
        rocketDust = new TextureRegion(bullets, 20, 0, 40, 40);
        // Five rocket explosion frames step by 50 along one row (0, 50, 100, 150, 200). The sixth
        // frame is cut from a different spot, at 191, 0.
        rocketExplosion1 = new TextureRegion(bullets, 0, 78, 50, 50);
        rocketExplosion2 = new TextureRegion(bullets, 50, 78, 50, 50);
        rocketExplosion3 = new TextureRegion(bullets, 100, 78, 50, 50);
        rocketExplosion4 = new TextureRegion(bullets, 150, 78, 50, 50);
        rocketExplosion5 = new TextureRegion(bullets, 200, 78, 50, 50);
        rocketExplosion6 = new TextureRegion(bullets, 191, 0, 50, 50);
        // The laser body is a 1-high slice with a separate 16-high head region, which lets the
        // beam and its tip be drawn as two regions.
        laser = new TextureRegion(bullets, 0, 60, 20, 1);
        laserHead = new TextureRegion(bullets, 0, 61, 20, 16);
        enemyLaser = new TextureRegion(bullets, 10, 194, 20, 1);
        enemyLaserHead = new TextureRegion(bullets, 10, 194, 20, 16);
        
        bomb = new TextureRegion(bullets, 241, 0, 15, 68);
        aBomb = new TextureRegion(bullets, 0, 128, 33, 66);
        // The atomic bomb explosion frames step by the size of the frame before them. Frame 2
        // starts at 62, which is frame 1's size, and frame 3 starts at 212 = 62 + 150.
        aBombExplosion = new Texture(game, "abombexplosion.png");
        aBombExplosion1 = new TextureRegion(aBombExplosion, 0, 0, 62, 62);
        aBombExplosion2 = new TextureRegion(aBombExplosion, 62, 0, 150, 150);
        aBombExplosion3 = new TextureRegion(aBombExplosion, 212, 0, 195, 195);
        aBombExplosion4 = new TextureRegion(aBombExplosion, 407, 0, 235, 235);
        aBombExplosion5 = new TextureRegion(aBombExplosion, 642, 0, 198, 198);
        aBombExplosion6 = new TextureRegion(aBombExplosion, 840, 0, 176, 176);
        aBombExplosion7 = new TextureRegion(aBombExplosion, 1016, 0, 200, 200);
        aBombExplosion8 = new TextureRegion(aBombExplosion, 1216, 0, 290, 290);
        aBombExplosion9 = new TextureRegion(aBombExplosion, 1506, 0, 271, 271);
        aBombExplosion10 = new TextureRegion(aBombExplosion, 1777, 0, 271, 271);

        migBullet = new TextureRegion(bullets, 0, 77, 5, 20);

        // The five coin frames are 27 square and step by 27 from offset 22 (22, 49, 76, 103, 130).
        coin1 = new TextureRegion(bullets, 22, 42, 27, 27);
        coin2 = new TextureRegion(bullets, 49, 42, 27, 27);
        coin3 = new TextureRegion(bullets, 76, 42, 27, 27);
        coin4 = new TextureRegion(bullets, 103, 42, 27, 27);
        coin5 = new TextureRegion(bullets, 130, 42, 27, 27);
        
        // The flash region is 480 by 800, the same size as each background region.
        flash = new Texture(game, "flash.png");
        flashRegion = new TextureRegion(flash, 0, 0, 480, 800);

        // Sound files are read from the sounds folder through the activity's audio object, after
        // all textures are created.
        machineGunFireSound = game.getAudio().newSound("sounds/machine_gun_fire.ogg");
        explosionSound = game.getAudio().newSound("sounds/explosion.ogg");
        coinSound = game.getAudio().newSound("sounds/coin.ogg");
        missileSound = game.getAudio().newSound("sounds/missile.ogg");
        
        // A saved game is restored before assetsLoaded is posted. So the loaded callback is queued
        // only after the state has been restored, or after loadGame has queued its failure dialog.
        if (game.isSavedGame) {
            loadGame(game);
        }
        
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                game.assetsLoaded();
            }
        });
    }

    /**
     * Calls reload on each Texture object that load already created, between the same loading and
     * loaded callbacks. If load has not run, the static fields are null and the first reload call
     * throws.
     */
    public static void reload(GameActivity game) {
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                game.assetsLoading();
            }
        });

        // The sounds and the TextureRegion objects are left alone here; the regions keep pointing
        // at the same Texture objects that are reloaded below.
        fonts.reload();
        background1.reload();
        background2.reload();
        clouds.reload();
        fighters.reload();
        mainPanel.reload();
        fireButtons.reload();
        bullets.reload();
        flash.reload();
        aBombExplosion.reload();
        shields.reload();
        // The islands texture exists only after a stage 0 load, so this guard keeps reload from
        // touching a null field in the other stages.
        if (game.currentStage == 0) {
            islands.reload();
        }

        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                game.assetsLoaded();
            }
        });
    }

    /**
     * Writes the game's state as one list of 16 objects with ObjectOutputStream. Every object in
     * the list, and everything it references, must be serializable, or writeObject throws and the
     * catch shows an error dialog.
     */
    @SuppressWarnings("unchecked")
    public static void saveGame(GameActivity game) {
        // The order of these adds is the index layout that loadGame reads back with state.get, so
        // adding or reordering an entry here needs the same change there.
        ArrayList<Object> state = new ArrayList<>();
        state.add(game.sectionLength);
        state.add(game.runningFor);
        state.add(game.bullets);
        state.add(game.clouds);
        state.add(game.islands);
        state.add(game.enemies);
        state.add(game.reinforcementFighters);
        state.add(game.coins);
        state.add(game.background);
        state.add(game.player);
        state.add(game.isSectionFinished);
        state.add(game.sectionCount);
        state.add(game.enemyManager);
        state.add(game.phase);
        state.add(game.isBossAdded);
        state.add(game.sectionLength);
        // Practice games save to a file named "practice" plus the stage number, for example
        // practice0, and tournament games to "tour" plus the tournament id. loadGame rebuilds the
        // same name, so one save slot exists per stage or tournament, and each save overwrites the
        // last one.
        File gameSaveFile = null;
        if (game.tournament == null) {
            gameSaveFile = new File(game.getFilesDir(), "practice" + game.currentStage);
        } else {
            gameSaveFile = new File(game.getFilesDir(), "tour" + game.tournament.getId());
        }
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        // FileOutputStream creates or truncates the file, then the whole list is written as a
        // single object and flushed.
        try {
            fos = new FileOutputStream(gameSaveFile);
            oos = new ObjectOutputStream( fos);
            oos.writeObject(state);
            oos.flush();
            Log.d("TAG", "Game saved persisted! " + gameSaveFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e("TAG", "", e);
            Utils.displayDialog(game, "Ooops!", "Could not save game state");
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e2) {
                // ignore
            }
        }
    }
    
    @SuppressWarnings({"unchecked"})
    public static void loadGame(final GameActivity game) {
        ArrayList<Object> state = new ArrayList<>();
        // This is the same naming as in saveGame, for example practice2 for stage 2 practice, or
        // "tour" plus the tournament id.
        File gameSaveFile = null;
        if (game.tournament == null) {
            gameSaveFile = new File(game.getFilesDir(), "practice" + game.currentStage);
        } else {
            gameSaveFile = new File(game.getFilesDir(), "tour" + game.tournament.getId());
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream( gameSaveFile);
            ois = new ObjectInputStream( fis);
            // readObject rebuilds the whole saved list in one call. A missing file, a stream error
            // or a wrong type in any cast below sends control to the catch.
            state = (ArrayList<Object>) ois.readObject();
            
            game.sectionCount = (Integer) state.get(0);
            game.runningFor = (Float) state.get(1);
            // Each list is swapped in as a whole, and then every element gets restore(game) called
            // on it with the current activity.
            game.bullets = (ArrayList<Entity>) state.get(2);
            for (Entity bullet : game.bullets) {
                bullet.restore(game);
            }
            
            game.clouds = (ArrayList<Cloud>) state.get(3);
            for (Cloud cloud : game.clouds) {
                cloud.restore(game);
            }
            
            // The islands list is cast without a type parameter, and each element is cast to
            // Island inside the loop, so a non-Island entry throws and lands in the catch.
            game.islands = (ArrayList) state.get(4);
            for (Entity island : game.islands) {
                ((Island) island).restore(game);
            }
            
            game.enemies = (ArrayList<Enemy>) state.get(5);
            for (Entity enemy : game.enemies) {
                enemy.restore(game);
            }

            game.reinforcementFighters = (ArrayList<Entity>) state.get(6);
            for (Entity reinforcementFighter : game.reinforcementFighters) {
                reinforcementFighter.restore(game);
            }
            
            game.coins = (ArrayList<Coin>) state.get(7);
            for (Entity coin : game.coins) {
                coin.restore(game);
            }
            
            // The background and the player are single objects, so each is restored directly
            // instead of in a loop.
            game.background = (Background) state.get(8);
            game.background.restore(game);
            
            game.player = (Player) state.get(9);
            // restore sets the fighter's sprites from the saved fighterType.
            game.player.restore(game);
            
            // From here on, the values come from indexes 10 to 15 in the order saveGame added
            // them.
            game.isSectionFinished = (Boolean) state.get(10);
            game.sectionCount = (Integer) state.get(11);
            game.enemyManager = (EnemyManager) state.get(12);
            game.enemyManager.restore(game);
            game.phase = (GameActivity.Phase) state.get(13);
            game.isBossAdded = (Boolean) state.get(14);
            game.sectionLength = (Integer) state.get(15);
            
            // initEnemies runs only after every field above has been assigned, including the
            // restored enemyManager and phase.
            EnemyManager.initEnemies(game);
        } catch (Exception e) {
            Log.d("TAG", "", e);
            game.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.displayDialog(game, "Ooops!", "Unable to load previous game state!", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            game.finish();
                        }
                    });
                }
            });
        } finally {
            // The file stream is closed first and the object stream second. Errors from closing
            // are dropped.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e2) {
                //ignore
            }
        }
    }
}
