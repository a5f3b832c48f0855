/*
 * Shows an in-game shop where the player spends gold on hull repair, stat upgrades, secondary
 * weapons and a reinforcement, all read from and written to the activity's player object.
 * onCreateView inflates the layout and binds every row's views. show() fills each row from the
 * player's current values and fades the fragment in. onShop handles a purchase click by view id:
 * it charges gold, changes the player and redraws the affected rows. The init methods and show()
 * use the views bound in onCreateView, so they must not run before the view exists. Each price
 * formula appears twice, once for display and once for charging, and both copies must match.
 */
package com.priberix.fearfighterlite.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberix.fearfighterlite.R;
import com.priberix.fearfighterlite.game.entities.Player;

import java.util.Map;

public class ShopFragment extends Fragment {
    /**
     * Owning activity; set by getInstance and read again from getActivity() in onCreateView and
     * onResume, so the view code uses the activity the fragment is attached to.
     */
    GameActivity game;
    /**
     * Device height in pixels, used only to size the top margin in onResume.
     */
    int devHeight;

    public Button continueButton;
    Button finishGameButton;
    public TextView remainingIndicatorText;

    /**
     * Gold per health point repaired; every repair price is (target health - current health) times
     * this.
     */
    final int REPAIR_UNIT_PRICE = 1;

    /**
     * Shield price is SHIELD_BASE plus SHIELD_BASE * SHIELD_MULTIPLIER for each full SHIELD_STEP
     * of max health above 100.
     */
    final int SHIELD_BASE = 45;
    final int SHIELD_STEP = 20;
    final float SHIELD_MULTIPLIER = 0.6f;

    /**
     * Speed price is SPEED_BASE plus SPEED_BASE * SPEED_MULTIPLIER for each SPEED_STEP the
     * multiplier already has beyond one step.
     */
    final int SPEED_BASE = 20;
    final float SPEED_STEP = 0.2f;
    final float SPEED_MULTIPLIER = 0.5f;

    /**
     * Strength costs STRENGTH_BASE_PRICE at STRENGTH_BASE_VALUE and rises by a fixed 5 gold per
     * step bought above it.
     */
    final int STRENGTH_BASE_VALUE = 10;
    final int STRENGTH_STEP = 1;
    final int STRENGTH_BASE_PRICE = 20;
    final float STRENGTH_MULTIPLIER = 0.5f;

    /**
     * Agility costs AGILITY_BASE_PRICE at AGILITY_BASE_VALUE and rises by a fixed 25 gold per full
     * AGILITY_STEP above it.
     */
    final int AGILITY_BASE_VALUE = 50;
    final int AGILITY_STEP = 50;
    final int AGILITY_BASE_PRICE = 40;
    final float AGILITY_MULTIPLIER = 0.5f;

    /**
     * Multi-shot price works out to MULTI_SHOT_BASE times the current shot count.
     */
    final int MULTI_SHOT_BASE = 150;
    final float MULTI_SHOT_MULTIPLIER = 1f;

    /**
     * Critical price rises by a fixed 5 gold per full CRITICAL_STEP percent already owned.
     */
    final int CRITICAL_STEP = 5;
    final int CRITICAL_BASE_PRICE = 25;
    final float CRITICAL_MULTIPLIER = 1f;

    /**
     * One-off prices for the secondary weapons; a weapon already in the player's map is shown as
     * equipped instead.
     */
    final int ROCKET_PRICE = 150;
    final int LASER_PRICE = 130;
    final int BOMB_PRICE = 140;
    final int A_BOMB_PRICE = 300;

    final int REINFORCEMENT_PRICE = 350;

    /**
     * Caps at which a stat row is disabled; each check is an exact equality against the player's
     * current value.
     */
    final int SHIELD_MAX = 200;
    final float SPEED_MAX = 1f;
    final int STRENGTH_MAX = 100;
    final int AGILITY_MAX = 400;
    final int MULTI_SHOT_MAX = 3;
    final int CRITICAL_MAX = 50;

    Button repairButton;
    TextView repairPrice;
    TextView repairCurrent;
    TextView repairNext;
    SeekBar repairSeekbar;

    Button shieldButton;
    TextView shieldPrice;
    TextView shieldCurrent;
    TextView shieldNext;

    Button speedButton;
    TextView speedPrice;
    TextView speedCurrent;
    TextView speedNext;

    Button strengthButton;
    TextView strengthPrice;
    TextView strengthCurrent;
    TextView strengthNext;

    Button agilityButton;
    TextView agilityPrice;
    TextView agilityCurrent;
    TextView agilityNext;

    Button multiShotButton;
    TextView multiShotPrice;
    TextView multiShotCurrent;
    TextView multiShotNext;

    Button criticalButton;
    TextView criticalPrice;
    TextView criticalCurrent;
    TextView criticalNext;


    Button rocketButton;
    TextView rocketPrice;
    Button laserButton;
    TextView laserPrice;
    Button bombButton;
    TextView bombPrice;
    Button aBombButton;
    TextView aBombPrice;

    Button reinforcementButton;
    TextView reinforcementPrice;


    /**
     * Factory that takes the activity directly, since onCreateView and the init methods need it.
     */
    public static ShopFragment getInstance(GameActivity game) {
        ShopFragment fragment = new ShopFragment();
        fragment.game = game;
        fragment.devHeight = game.getDeviceHeight();
        return fragment;
    }

    @Override
    public void onResume(){
        super.onResume();
        View v = this.getView();

        // Fields set by getInstance are not kept when Android recreates a fragment, so they are
        // taken again from the attached activity.
        game = (GameActivity) this.getActivity();
        devHeight = game.getDeviceHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.setMargins(20, (int) (devHeight*0.16), 20, 20);
        v.setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_shop_fragment, container, false);
        game = (GameActivity) this.getActivity();


        continueButton = v.findViewById(R.id.btn_continue_shop);
        finishGameButton = v.findViewById(R.id.btn_finish_game);
        remainingIndicatorText = v.findViewById(R.id.textview_remaining_indicator);
        // Outside a tournament there is no remaining count to show and no finish action, so both
        // views are removed from the layout.
        if(game.tournament == null){
            finishGameButton.setVisibility(View.GONE);
            remainingIndicatorText.setVisibility(View.GONE);
        }

        repairButton = v.findViewById(R.id.repair_button);
        repairPrice = v.findViewById(R.id.repair_price);
        repairCurrent = v.findViewById(R.id.repair_current);
        repairNext = v.findViewById(R.id.repair_next);
        repairSeekbar = v.findViewById(R.id.repair_seekbar);
        // Keeps the repair level between the current health and what the player's gold can pay for
        repairSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // setProgress calls made inside this method fire it again with fromUser false, so the
            // guard ignores those calls. Worked case, health 80, gold 15, max 100: dragging to 70
            // snaps back to 80 at x0; dragging to 99 snaps to 95 at x15; dragging to 90 stays at
            // x10.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int currentGolds = game.player.gold;
                    int health = (int) game.player.health;
                    int max = game.player.maxHealth;
                    int price = (progress - health) * REPAIR_UNIT_PRICE;
                    if (progress < health) {
                        seekBar.setProgress(health);
                        repairSeekbar.setSecondaryProgress(health);
                        repairNext.setText("Fixed: " + String.valueOf(health));
                        repairPrice.setText("x0");
                    } else if (progress > health + (currentGolds / REPAIR_UNIT_PRICE)) {
                        repairSeekbar.setProgress(health + (currentGolds / REPAIR_UNIT_PRICE));
                        int nxt = health + (currentGolds / REPAIR_UNIT_PRICE);
                        if (nxt > max){
                            nxt = max;
                        }
                        price = (nxt - health) * REPAIR_UNIT_PRICE;
                        repairNext.setText("Fixed: " + String.valueOf(nxt));
                        repairPrice.setText("x" + (price ));
                    } else {
                        // Inside the allowed range the drag position is the target, and the
                        // secondary progress marks the current health so the repaired span is
                        // visible.
                        seekBar.setProgress(progress);
                        repairSeekbar.setSecondaryProgress(health);
                        repairNext.setText("Fixed: " + String.valueOf(progress));
                        repairPrice.setText("x" + (price));
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        shieldButton = v.findViewById(R.id.shield_button);
        shieldCurrent = v.findViewById(R.id.shield_current);
        shieldNext = v.findViewById(R.id.shield_next);
        shieldPrice = v.findViewById(R.id.shield_price);

        speedButton = v.findViewById(R.id.speed_button);
        speedCurrent = v.findViewById(R.id.speed_current);
        speedNext = v.findViewById(R.id.speed_next);
        speedPrice = v.findViewById(R.id.speed_price);

        strengthButton = v.findViewById(R.id.strength_button);
        strengthCurrent = v.findViewById(R.id.strength_current);
        strengthNext = v.findViewById(R.id.strength_next);
        strengthPrice = v.findViewById(R.id.strength_price);

        agilityButton = v.findViewById(R.id.agility_button);
        agilityCurrent = v.findViewById(R.id.agility_current);
        agilityNext = v.findViewById(R.id.agility_next);
        agilityPrice = v.findViewById(R.id.agility_price);

        multiShotButton = v.findViewById(R.id.multi_shot_button);
        multiShotCurrent = v.findViewById(R.id.multi_shot_current);
        multiShotNext = v.findViewById(R.id.multi_shot_next);
        multiShotPrice = v.findViewById(R.id.multi_shot_price);

        criticalButton = v.findViewById(R.id.critical_button);
        criticalCurrent = v.findViewById(R.id.critical_current);
        criticalNext = v.findViewById(R.id.critical_next);
        criticalPrice = v.findViewById(R.id.critical_price);



        rocketButton = v.findViewById(R.id.rocket_button);
        rocketPrice = v.findViewById(R.id.rocket_price);
        laserButton = v.findViewById(R.id.laser_button);
        laserPrice = v.findViewById(R.id.laser_price);
        bombButton = v.findViewById(R.id.bomb_button);
        bombPrice = v.findViewById(R.id.bomb_price);
        aBombButton = v.findViewById(R.id.abomb_button);
        aBombPrice = v.findViewById(R.id.abomb_price);

        reinforcementButton = v.findViewById(R.id.reinforcement_button);
        reinforcementPrice = v.findViewById(R.id.reinforcement_price);

        return v;
    }

    /**
     * Shows the best repair the player can afford as the default. With max 100, health 60 and gold
     * 25, next is 85 at x25; with gold 50, next is capped to 100 at x40.
     */
    private void initRepair() {
        int max = game.player.maxHealth;
        int current = (int) game.player.health;
        int golds = game.player.gold;
        int next = current + (golds / REPAIR_UNIT_PRICE);
        if (next > max) {
            next = max;
        }
        repairCurrent.setText("Current: " + String.valueOf(current));
        repairNext.setText("Fixed: " + String.valueOf(next));
        repairPrice.setText("x" + (next - current) * REPAIR_UNIT_PRICE);
        // setMax comes before the final setProgress because SeekBar clamps progress to its current
        // max. After a shield upgrade raises max health from 100 to 120, a target of 115 would
        // otherwise be cut to 100.
        repairSeekbar.setSecondaryProgress(0);
        repairSeekbar.setProgress(0);
        repairSeekbar.setMax(max);
        repairSeekbar.setSecondaryProgress(current);
        repairSeekbar.setProgress(next);
    }

    private void initShield() {
        // The shield upgrade raises max health, so max health is the stat this row shows.
        int currentVal = game.player.maxHealth;
        // The division is between ints, so only full steps count. Max health 140 gives (40 / 20) =
        // 2, so the price is 45 + 27 * 2 = 99.
        int price = (int) (SHIELD_BASE + SHIELD_BASE * SHIELD_MULTIPLIER * ((currentVal - 100) / SHIELD_STEP));
        shieldCurrent.setText("Current: " + currentVal);
        shieldNext.setText("Next: " + (currentVal + SHIELD_STEP));
        shieldPrice.setText("x" + price);
        // Once at the cap the button is disabled and the next label is blanked, so onShop cannot
        // be reached from this row.
        if (currentVal == SHIELD_MAX) {
            shieldButton.setEnabled(false);
            shieldButton.setText("Max");
            shieldPrice.setText("x0");
            shieldNext.setText("");
        }
    }

    private void initSpeed() {
        // The multiplier is a float in steps of 0.2, shown scaled by ten, so 0.4 is shown as 4.
        float currentVal = game.player.speedMultiplier;
        // Float division, truncated only by the final int cast. A multiplier of 0.4 gives (0.4 -
        // 0.2) / 0.2, about 1, so roughly 20 + 10 = 30.
        int price = (int) (SPEED_BASE + SPEED_BASE * SPEED_MULTIPLIER * ((currentVal - SPEED_STEP) / SPEED_STEP));
        speedCurrent.setText("Current: " + (int) (currentVal * 10));
        speedNext.setText("Next: " + (int) (10 * (currentVal + SPEED_STEP)));
        speedPrice.setText("x" + price);
        if (currentVal == SPEED_MAX) {
            speedButton.setEnabled(false);
            speedButton.setText("Max");
            speedPrice.setText("x0");
            speedNext.setText("");
        }
    }

    private void initStrength() {
        int currentVal = game.player.strength;
        // Each strength step adds 5 gold, so strength 14 costs 20 + 5 * 4 = 40.
        int price = (int) (STRENGTH_BASE_PRICE + 5f * ((currentVal - STRENGTH_BASE_VALUE) / STRENGTH_STEP));
        strengthCurrent.setText("Current: " + currentVal);
        strengthNext.setText("Next: " + (currentVal + STRENGTH_STEP));
        strengthPrice.setText("x" + price);
        if (currentVal == STRENGTH_MAX) {
            strengthButton.setEnabled(false);
            strengthButton.setText("Max");
            strengthPrice.setText("x0");
            strengthNext.setText("");
        }
    }

    private void initAgility() {
        int currentVal = game.player.agility;
        // (agility - 50) / 50 is integer division. Agility 150 gives 2 full steps and a price of
        // 40 + 25 * 2 = 90.
        int price = (int) (AGILITY_BASE_PRICE + 25f * ((currentVal - AGILITY_BASE_VALUE) / AGILITY_STEP));
        agilityCurrent.setText("Current: " + currentVal);
        agilityNext.setText("Next: " + (currentVal + AGILITY_STEP));
        agilityPrice.setText("x" + price);
        if (currentVal == AGILITY_MAX) {
            agilityButton.setEnabled(false);
            agilityButton.setText("Max");
            agilityPrice.setText("x0");
            agilityNext.setText("");
        }
    }

    private void initMultiShot() {
        int currentVal = game.player.shootCount;
        // The price is 150 times the current shot count: 150 for one shot and 300 for two. At
        // three the row is disabled.
        int price = (int) (MULTI_SHOT_BASE + (MULTI_SHOT_MULTIPLIER) * ((currentVal - 1)*MULTI_SHOT_BASE));
        multiShotCurrent.setText("Current: " + currentVal);
        multiShotNext.setText("Next: " + (currentVal + 1) );
        multiShotPrice.setText("x" + price);
        if (currentVal == MULTI_SHOT_MAX) {
            multiShotButton.setEnabled(false);
            multiShotButton.setText("Max");
            multiShotPrice.setText("x0");
            multiShotNext.setText("");
        }
    }

    private void initCritical() {
        int currentVal = game.player.criticalChance;
        // Critical chance 15% gives 15 / 5 = 3 steps and a price of 25 + 15 = 40.
        int price = (int) (CRITICAL_BASE_PRICE + 5f * (currentVal / CRITICAL_STEP));
        criticalCurrent.setText("Current: " + currentVal + "%");
        criticalNext.setText("Next: " + (currentVal + CRITICAL_STEP) + "%");
        criticalPrice.setText("x" + price);
        if (currentVal == CRITICAL_MAX) {
            criticalButton.setEnabled(false);
            criticalButton.setText("Max");
            criticalPrice.setText("x0");
            criticalNext.setText("");
        }
    }

    private void initRocket() {
        // Owning a weapon means having a key in the secondaryWeapons map, whatever ammo count is
        // stored.
        boolean hasRocket = game.player.secondaryWeapons.containsKey(Player.SecondaryWeaponTypes.rocket);
        if (!hasRocket) {
            rocketPrice.setText("x" + ROCKET_PRICE);
        } else {
            rocketPrice.setText("x0");
            rocketButton.setEnabled(false);
            rocketButton.setText("Equipped");
        }

    }

    private void initLaser() {
        boolean hasLaser = game.player.secondaryWeapons.containsKey(Player.SecondaryWeaponTypes.laser);
        if (!hasLaser) {
            laserPrice.setText("x" + LASER_PRICE);
        } else {
            laserPrice.setText("x0");
            laserButton.setEnabled(false);
            laserButton.setText("Equipped");
        }
    }

    private void initBomb() {
        boolean hasBomb = game.player.secondaryWeapons.containsKey(Player.SecondaryWeaponTypes.bomb);
        if (!hasBomb) {
            bombPrice.setText("x" + BOMB_PRICE);
        } else {
            bombPrice.setText("x0");
            bombButton.setEnabled(false);
            bombButton.setText("Equipped");
        }
    }

    private void initABomb() {
        boolean hasABomb = game.player.secondaryWeapons.containsKey(Player.SecondaryWeaponTypes.abomb);
        if (!hasABomb) {
            aBombPrice.setText("x" + A_BOMB_PRICE);
        } else {
            aBombPrice.setText("x0");
            aBombButton.setEnabled(false);
            aBombButton.setText("Equipped");
        }
    }

    /**
     * The reinforcement is a single flag-based unlock; once set, the row stays disabled.
     */
    private void initReinforcement() {
        if (!game.player.hasReinforcement) {
            reinforcementPrice.setText("x" + REINFORCEMENT_PRICE);
        } else {
            reinforcementPrice.setText("x0");
            reinforcementButton.setEnabled(false);
            reinforcementButton.setText("Unlocked");
        }
    }

    /**
     * Dispatches by the clicked view's id. Every branch but repair checks gold first and does
     * nothing, with no sound, when the player can't pay.
     */
    public void onShop(View v) {
        int price;
        switch (v.getId()) {
            case R.id.repair_button:
                game.playSound(Assets.coinSound);
                // No gold check is needed here because the seekbar listener and initRepair already
                // limit the target to what gold covers. Health is a float, so the charge is
                // computed in floating point and cast back.
                int nextVal = repairSeekbar.getProgress();
                // The charge is the gap between the chosen target and the current health times the
                // unit price, matching the x label the seekbar shows.
                game.player.gold = (int) (game.player.gold - (nextVal - game.player.health) * REPAIR_UNIT_PRICE);
                game.player.health = nextVal;
                initRepair();
                break;
            case R.id.shield_button:
                int currentVal = game.player.maxHealth;
                // The same formula as initShield; the two must stay in step or the charged price
                // will differ from the shown one.
                price = (int) (SHIELD_BASE + SHIELD_BASE * SHIELD_MULTIPLIER * ((currentVal - 100) / SHIELD_STEP));
                if (game.player.gold >= price) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= price;
                    // Current health rises together with the maximum, so a shield purchase also
                    // heals by one step, and the repair row is rebuilt for the new range.
                    game.player.maxHealth += SHIELD_STEP;
                    game.player.health += SHIELD_STEP;
                    initRepair();
                    initShield();
                }
                break;
            case R.id.speed_button:
                // Same float formula as initSpeed, so the charged price matches the label after
                // truncation.
                price = (int) (SPEED_BASE + SPEED_BASE * SPEED_MULTIPLIER * ((game.player.speedMultiplier - SPEED_STEP) / SPEED_STEP));
                if (game.player.gold >= price) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= price;
                    game.player.speedMultiplier += SPEED_STEP;
                    initSpeed();
                }
                break;
            case R.id.strength_button:
                currentVal = game.player.strength;
                price = (int) (STRENGTH_BASE_PRICE + 5f * ((currentVal - STRENGTH_BASE_VALUE) / STRENGTH_STEP));
                if (game.player.gold >= price) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= price;
                    game.player.strength += STRENGTH_STEP;
                    initStrength();
                }
                break;
            case R.id.agility_button:
                currentVal = game.player.agility;
                price = (int) (AGILITY_BASE_PRICE + 25f * ((currentVal - AGILITY_BASE_VALUE) / AGILITY_STEP));
                if (game.player.gold >= price) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= price;
                    game.player.agility += AGILITY_STEP;
                    initAgility();
                }
                break;
            case R.id.multi_shot_button:
                currentVal = game.player.shootCount;
                // The factors evaluate left to right in float, giving the same value as
                // initMultiShot's form, 150 times the shot count.
                price = (int) (MULTI_SHOT_BASE + MULTI_SHOT_MULTIPLIER * (currentVal  - 1)*MULTI_SHOT_BASE);
                if (game.player.gold >= price) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= price;
                    game.player.shootCount++;
                    initMultiShot();
                }
                break;
            case R.id.critical_button:
                currentVal = game.player.criticalChance;
                price = (int) (CRITICAL_BASE_PRICE + 5f * (currentVal / CRITICAL_STEP));
                if (game.player.gold >= price) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= price;
                    game.player.criticalChance += CRITICAL_STEP;
                    initCritical();
                }
                break;
            case R.id.rocket_button:
                if (game.player.gold >= ROCKET_PRICE) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= ROCKET_PRICE;
                    // Buying fills the weapon to its maximum ammo and makes it the selected
                    // secondary weapon at once.
                    game.player.secondaryWeapons.put(Player.SecondaryWeaponTypes.rocket, Player.MAX_AMMOS.get(Player.SecondaryWeaponTypes.rocket));
                    game.player.currentSecondaryWeaponType = Player.SecondaryWeaponTypes.rocket;
                    initRocket();
                }

                break;
            case R.id.laser_button:
                if (game.player.gold >= LASER_PRICE) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= LASER_PRICE;
                    game.player.secondaryWeapons.put(Player.SecondaryWeaponTypes.laser, Player.MAX_AMMOS.get(Player.SecondaryWeaponTypes.laser));
                    game.player.currentSecondaryWeaponType = Player.SecondaryWeaponTypes.laser;
                    initLaser();
                }

                break;
            case R.id.bomb_button:
                if (game.player.gold >= BOMB_PRICE) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= BOMB_PRICE;
                    game.player.secondaryWeapons.put(Player.SecondaryWeaponTypes.bomb, Player.MAX_AMMOS.get(Player.SecondaryWeaponTypes.bomb));
                    game.player.currentSecondaryWeaponType = Player.SecondaryWeaponTypes.bomb;
                    initBomb();
                }
                break;
            case R.id.abomb_button:
                if (game.player.gold >= A_BOMB_PRICE) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= A_BOMB_PRICE;
                    game.player.secondaryWeapons.put(Player.SecondaryWeaponTypes.abomb, Player.MAX_AMMOS.get(Player.SecondaryWeaponTypes.abomb));
                    game.player.currentSecondaryWeaponType = Player.SecondaryWeaponTypes.abomb;
                    initABomb();
                }
                break;
            case R.id.reinforcement_button:
                if (game.player.gold >= REINFORCEMENT_PRICE) {
                    game.playSound(Assets.coinSound);
                    game.player.gold -= REINFORCEMENT_PRICE;
                    game.player.hasReinforcement = true;
                    // Unlocking also grants one reinforcement charge for the coming round.
                    game.player.reinforcementCount = 1;
                    initReinforcement();
                }
                break;
        }
        // Every purchase changes gold, and that changes how much repair is affordable, so the
        // repair row is always rebuilt last.
        initRepair();
    }

    /**
     * Rebuilds every row from the player's state before fading the fragment in, so rows reflect
     * changes made during play since the last visit.
     */
    public void show() {
        initRepair();
        initShield();
        initSpeed();
        initStrength();
        initAgility();
        initMultiShot();
        initCritical();
        initRocket();
        initLaser();
        initBomb();
        initABomb();
        initReinforcement();

        // Refill every owned secondary weapon to its maximum ammo
        Map<Player.SecondaryWeaponTypes, Integer> secondaries = game.player.secondaryWeapons;
        Map<Player.SecondaryWeaponTypes, Integer> maxAmmos = Player.MAX_AMMOS;
        for (Player.SecondaryWeaponTypes type : secondaries.keySet()) {
            secondaries.put(type, maxAmmos.get(type));
        }
        // The reinforcement count is reset to one on every visit, whether or not the reinforcement
        // has been unlocked.
        game.player.reinforcementCount = 1;

        FragmentTransaction fragmentTransaction = game.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.show(this);
        fragmentTransaction.commit();
    }

    /**
     * Calls onDestroy directly, then hides the fragment without an animation; the fragment stays
     * attached so show() can reuse its views.
     */
    public void hide() {
        this.onDestroy();
        FragmentTransaction fragmentTransaction = game.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(this);
        fragmentTransaction.commit();
    }
}
